package app.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Frame layout that can hold a label view.
 */
public final class LabeledFrame extends FrameLayout {

    /** Label text view. */
    public TextView label = null;

    /**
     * Initializes the frame.
     *
     * @param context the parent Context
     */
    public LabeledFrame(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean performClick() {
        // Override kept so the click behaves as FrameLayout's own.
        return super.performClick();
    }
}
