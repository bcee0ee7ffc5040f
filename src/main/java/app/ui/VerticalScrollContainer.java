package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import app.image.AppUtils;

/**
 * Vertical ScrollView that holds child views with a LinearLayout.
 */
public final class VerticalScrollContainer extends FlingScrollView {

    /** Layout object that arranges child views. */
    public LinearLayout column = null;

    /**
     * Initializes the panel.
     * @param context the parent Context
     */
    public VerticalScrollContainer(Context context) {
        super(context);

        // Create a vertical linear layout and add to the scroll view
        column = new LinearLayout(context);
        // The scroll view holds this one column; callers add their rows to column, not to the
        // scroll view itself.
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        AppUtils.addChildView(this, column);
    }
}
