package app.ui;

import android.widget.LinearLayout;

/**
 * Clickable linear layout.
 */
public final class ClickableLinearLayout extends LinearLayout {

    /**
     * Initializes the layout.
     */
    protected ClickableLinearLayout() {
        // Built with a null Context, which LinearLayout's constructor does not accept at run time.
        super(null);
    }

    /** {@inheritDoc} */
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
