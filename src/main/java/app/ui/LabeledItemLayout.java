package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import metrics.Dimens;
import app.image.AppUtils;

/**
 * Labeled tool button consisting of a preview view and a text label.
 */
public final class LabeledItemLayout extends LinearLayout {

    /** Preview view of the tool item. */
    public View content = null;
    /** Label text view. */
    public TextView label = null;

    /**
     * Initializes the button.
     *
     * @param context the parent Context
     */
    public LabeledItemLayout(Context context) {
        super(context);

        // The label is created here but only added in attachContent, which create calls after
        // setting layout params.
        setOrientation(LinearLayout.VERTICAL);
        label = new TextView(context);
        label.setTextColor(Dimens.defaultScheme.accentColor);
        label.setBackgroundColor(0);
        label.setTextSize(10);
        label.setGravity(Gravity.CENTER);
    }

    /**
     * Creates a vertical button with preview view and description label.
     *
     * @param context context to create the button with attributes
     * @param content content view of the button
     * @param label   label text of the button
     * @param width   the width of the button in pixels
     * @param height  the height of the button in pixels
     * @param left    the left position in pixels
     * @param top     the top position in pixels
     * @return the button properly placed
     */
    public static LabeledItemLayout create(Context context, View content, String label, int width, int height,
                                           int left, int top) {
        int margin = Dimens.labelMargin;
        LabeledItemLayout button = new LabeledItemLayout(context);
        LayoutParams layout = AppUtils.createLinearParams(left, top, width, height);
        button.setLayoutParams(layout);
        button.attachContent(content, label, margin);
        return button;
    }

    /**
     * Sets the color of the label text.
     *
     * @param color text color (0xAARRGGBB)
     */
    public void setLabelColor(int color) {
        label.setTextColor(color);
    }

    /**
     * Colours the backing of the label, so the label and the preview above it read as one framed
     * item.
     *
     * @param color frame color (0xAARRGGBB)
     */
    public void setFrameColor(int color) {
        label.setBackgroundColor(color);
    }

    /**
     * Attaches a content view as the button preview.
     *
     * @param content the view to place as preview
     * @param label   the text to display as label, or null for no label
     * @param height  the height of the label in pixels
     */
    public void attachContent(View content, String label, int height) {
        this.content = content;
        TextView labelView = this.label;
        labelView.setText(label);
        // getLayoutParams must already be MarginLayoutParams, so attachContent must follow
        // setLayoutParams.
        int w = ((ViewGroup.MarginLayoutParams) getLayoutParams()).width;
        // With a null label the text view gets zero height and the preview takes the full height.
        int labelHeight = label != null ? height : 0;
        int h = ((ViewGroup.MarginLayoutParams) getLayoutParams()).height - labelHeight;
        // The square preview is centered horizontally, for example width 80 and height 60 give a
        // left of 10; a preview wider than the button gives a negative left.
        int left = (int) ((w - h) * 0.5f);
        int top = 0;
        LayoutParams layout = AppUtils.createLinearParams(left, top, h, h);
        content.setLayoutParams(layout);
        AppUtils.addChildView(this, content);
        layout = new LayoutParams(w, labelHeight);
        labelView.setLayoutParams(layout);
        AppUtils.addChildView(this, labelView);
    }

    /** {@inheritDoc} */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Changes the orientation of the button dynamically.
     *
     * @param orientation new orientation (HORIZONTAL or VERTICAL)
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // The superclass constructor calls this before content exists, so the check skips that
        // first call.
        if (content != null && label != null && orientation == HORIZONTAL) {
            int width = AppUtils.getViewWidth(this);
            int height = AppUtils.getViewHeight(this);
            int top = 0;
            int left = 0;
            // The square preview is as tall as the button; the row puts the label after it.
            AppUtils.setLayoutBox(content, top, left, height, height);
            AppUtils.setLayoutBox(label, top, left, width, height);
            label.setGravity(Gravity.START | Gravity.TOP);
        }
    }
}
