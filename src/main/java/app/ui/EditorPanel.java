package app.ui;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.anim.ActionTask;
import brush.Brush;
import metrics.Dimens;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;
import app.task.ActivityTask;
import app.image.AppUtils;

/**
 * Preview panel with a gesture overlay, a header layer holding a brush
 * preview and labels, and a bottom row with the save button.
 */
public final class EditorPanel extends FrameLayout
        implements View.OnClickListener, View.OnTouchListener {

    /** Callback receiving panel user events. */
    public ActionListener host = null;

    /** Gesture overlay covering the area between the header and the button row. */
    public ImageView overlay = null;
    /** Button row at the bottom of the panel. */
    public LinearLayout buttonRow = null;
    /** Header layer containing the labels and the brush preview. */
    public FrameLayout dimLayer = null;
    /** Brush preview; clicking it reports tag 0. */
    public ShapeView swatch = null;
    /** Title label. */
    public TextView titleView = null;
    /** Subtitle label. */
    public TextView subtitleView = null;
    /** Save button; clicking it reports tag 1. */
    public Button saveButton = null;
    /** Color scheme of the save button. */
    public ColorScheme colors = new ColorScheme();

    /**
     * Initializes the panel and creates all subviews.
     *
     * @param context the parent Activity
     */
    public EditorPanel(MainActivity context) {
        // The panel starts at size zero; layoutChildren must run before anything is visible, since
        // every child is also created with zero or wrap sizes here.
        super(context);

        // Initialize view constant values
        int margin = Dimens.margin;
        int itemSize = Dimens.itemSize;
        int panelHeight = Dimens.panelHeight;
        int itemTextSize = 18;
        int labelTextSize = 14;

        LayoutParams layout;

        // Panel layer
        setLayoutParams(new LayoutParams(0, 0));

        overlay = new ImageView(context);
        overlay.setBackgroundColor(0);
        overlay.setLayoutParams(new LayoutParams(0, 0));

        dimLayer = new FrameLayout(context);
        dimLayer.setLayoutParams(new LayoutParams(0, 0));
        dimLayer.setBackgroundColor(0xFF000000);

        buttonRow = new LinearLayout(context);
        buttonRow.setLayoutParams(new LayoutParams(-1, -2));
        buttonRow.setBackgroundColor(0);

        // Save button
        saveButton = new Button(context);
        // Tag 1 routes clicks from this button to the save branch of onClick.
        saveButton.setTag(Integer.valueOf(1));
        saveButton.setTextColor(0xFF1B1B1B);
        saveButton.setBackgroundColor(0);
        saveButton.setTextSize(itemTextSize);
        saveButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        saveButton.setOnClickListener(this);
        saveButton.setSoundEffectsEnabled(false);
        // The touch listener only recolors the button; onClick still fires because onTouch
        // forwards the event to the button first.
        saveButton.setOnTouchListener(this);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));

        swatch = new ShapeView(context);
        // Tag 0 routes swatch clicks to the finishSaving branch of onClick.
        swatch.setTag(Integer.valueOf(0));
        swatch.setOnClickListener(this);
        swatch.setSoundEffectsEnabled(false);
        // Centers the swatch vertically in the header, for example a header of 100 and item size
        // 60 gives a top offset of 20.
        float yOffset = (panelHeight - itemSize) * 0.5f;
        layout = AppUtils.createFrameParams(margin, (int) yOffset, itemSize, itemSize);
        swatch.setLayoutParams(layout);
        // Default brush shown in the swatch until a caller replaces it with setShapeData.
        Brush brush = new Brush(
                1, 16, 0.7f, 0xFFFF7F7F, 0xFFFF7F7F, Dimens.iconStrokeWidth, 0f, 0.5f, 0f,
                2);
        swatch.setShapeData(brush);
        swatch.invalidate();

        // Labels
        titleView = new TextView(context);
        titleView.setTextColor(Dimens.defaultScheme.accentColor);
        titleView.setBackgroundColor(0);
        titleView.setTextSize(itemTextSize);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleView.setLayoutParams(
                new LayoutParams(itemSize, itemSize));

        subtitleView = new TextView(context);
        subtitleView.setLayoutParams(
                new LayoutParams(itemSize, itemSize));
        subtitleView.setTextColor(Dimens.defaultScheme.accentColor);
        subtitleView.setBackgroundColor(0);
        subtitleView.setTextSize(labelTextSize);
        subtitleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // Arrange views
        AppUtils.addChildView(buttonRow, saveButton);
        AppUtils.addChildView(dimLayer, titleView);
        AppUtils.addChildView(dimLayer, subtitleView);
        AppUtils.addChildView(dimLayer, swatch);
        // Children are added in this order, so dimLayer is drawn above buttonRow and the overlay,
        // and takes touches first where they overlap.
        AppUtils.addChildView(this, overlay);
        AppUtils.addChildView(this, buttonRow);
        AppUtils.addChildView(this, dimLayer);
    }

    /**
     * Animates the button row and the header layer in or out.
     *
     * @param visible true to show them, false to hide them
     */
    public void slideOverlay(boolean visible) {
        // The end position is the panel's current size, read at call time; if the panel has not
        // been laid out yet both values may be zero.
        Point endPos = new Point();
        endPos.x = AppUtils.getViewWidth(this);
        endPos.y = AppUtils.getViewHeight(this);
        if (!visible) {
            // The two arrays pair each view with an index, buttonRow with 0 and dimLayer with 1;
            // hiding passes them in the first slot pair, showing in the second.
            ActionTask.animate(this, null, endPos, true, 200L, new View[] {
                    buttonRow, dimLayer
            }, new int[] {
                    0, 1
            }, null, null, new NoOpAnimation(0));
        } else {
            ActionTask.animate(this, null, endPos, true, 200L, null, null,
                    new View[] {
                            buttonRow, dimLayer
                    },
                    new int[] {
                            0, 1
                    },
                    new NoOpAnimation(1));
        }
    }

    /**
     * Lays out all child views to fill the given dimensions.
     *
     * @param width  the available width in pixels
     * @param height the available height in pixels
     */
    public void layoutChildren(int width, int height) {
        // The subtitle takes the lower 40% of the header and the title the remaining 60%, for
        // example 40 and 60 with a header height of 100.
        int rowLabelHeight = (int) (Dimens.panelHeight * 0.4f);

        AppUtils.setSize(this, width, height);

        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) overlay.getLayoutParams();
        // The overlay fills the space between the header and the button row, so its height is the
        // full height minus two header heights; a height below twice panelHeight makes it
        // negative.
        AppUtils.setLayoutBox(overlay, layout.leftMargin, Dimens.panelHeight, width,
                height - Dimens.panelHeight * 2);
        AppUtils.setSize(dimLayer, width, Dimens.panelHeight);
        AppUtils.setSize(titleView, width, Dimens.panelHeight - rowLabelHeight);

        layout = (ViewGroup.MarginLayoutParams) subtitleView.getLayoutParams();
        AppUtils.setLayoutBox(subtitleView, layout.leftMargin, Dimens.panelHeight - rowLabelHeight, width,
                rowLabelHeight);

        layout = (ViewGroup.MarginLayoutParams) buttonRow.getLayoutParams();
        // The button row sits flush with the bottom edge and has the same height as the header.
        AppUtils.setLayoutBox(buttonRow, layout.leftMargin, height - Dimens.panelHeight, width, Dimens.panelHeight);
        AppUtils.setSize(saveButton, width, Dimens.panelHeight);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        if (host != null) {
            // Every view that uses this listener must carry an Integer tag, or the cast fails.
            int type = ((Integer) v.getTag()).intValue();
            // Assumes the host is the MainActivity; any other ActionListener implementation throws
            // ClassCastException here.
            MainActivity activity = (MainActivity) host;
            switch (type) {
                case 0:
                    activity.finishSaving(true, true);
                    break;
                case 1:
                    // isLoading blocks repeated saves while a save task is already running; it is
                    // set before the task starts so a second tap is ignored.
                    if (!activity.isLoading) {
                        activity.isLoading = true;
                        activity.showProgressView(activity.getString(R.string.msg_saving), false);
                        new ActivityTask(activity, ActivityTask.TASK_SAVE_PHOTO).execute(new Void[] {
                                null, null, null
                        });
                    }
                    break;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is forwarded by hand so the button still sees presses and clicks, because this
        // method returns true and consumes the event.
        v.onTouchEvent(event);
        switch (event.getAction()) {
            // Down shows the pressed colors, a move keeps them; up, cancel and every other action
            // restore the normal colors.
            case MotionEvent.ACTION_DOWN:
                saveButton.setTextColor(colors.pressedTextColor);
                saveButton.setBackgroundColor(colors.pressedBackgroundColor);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                saveButton.setTextColor(colors.normalTextColor);
                // The released background uses accentColor rather than backgroundColor.
                saveButton.setBackgroundColor(colors.accentColor);
                break;
        }
        return true;
    }
}
