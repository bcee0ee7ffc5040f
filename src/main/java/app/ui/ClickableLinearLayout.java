/*
 * LinearLayout subclass that adds no behaviour: its constructors only forward a context to the
 * base class, and its click handling is inherited.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Clickable linear layout.
 */
public final class ClickableLinearLayout extends LinearLayout {

    /**
     * Initializes the layout.
     */
    protected ClickableLinearLayout() {
        super(null);
    }

    public ClickableLinearLayout(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean performClick() {
        // Forwards unchanged, so click listeners and accessibility events fire as in LinearLayout.
        return super.performClick();
    }
}
