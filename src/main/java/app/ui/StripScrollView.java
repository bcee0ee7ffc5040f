/*
 * Gives a SnapScrollView, built with 0 as its second argument, a single LinearLayout child that
 * fills it and takes the scrolled content.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import app.image.AppUtils;

public final class StripScrollView extends SnapScrollView
{
    public LinearLayout contentLayout;
    
    public StripScrollView(final Context context) {
        super(context, 0);
        this.contentLayout = null;
        (this.contentLayout = new LinearLayout(context)).setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        AppUtils.addChildView(this, this.contentLayout);
    }
}
