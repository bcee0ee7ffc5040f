package app.brush;

import android.view.View;

/**
 * Concrete {@link ItemAnimation} used for the entrance of {@link WheelLayout} items.
 */
public final class DelayedAnimation extends ItemAnimation {

    /**
     * The fifth argument is not used; kind and flags go to ItemAnimation as they are.
     */
    public DelayedAnimation(WheelLayout holder, View target, int kind, int flags, int unused) {
        super(holder, target, kind, flags);
    }

    @Override
    public final void onFinished() {
    }
}
