package app.brush;

import android.view.View;

/**
 * Concrete {@link ItemAnimation} used for the entrance of {@link WheelLayout} items.
 */
public final class DelayedAnimation extends ItemAnimation {

    /**
     * The fifth argument is not used; the type is passed as kind and the flags as f.
     */
    public DelayedAnimation(WheelLayout holder, View t, int a, int b, int c) {
        super(holder, t, a, b);
    }

    @Override
    public final void onFinished() {
    }
}
