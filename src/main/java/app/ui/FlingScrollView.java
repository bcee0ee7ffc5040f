package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import app.task.DeferredTask;

/**
 * ScrollView that tracks whether it is being dragged or still scrolling
 * after release, and limits the vertical overscroll distance.
 */
public abstract class FlingScrollView extends ScrollView implements View.OnTouchListener {

    /** Scroll view state (idle). */
    public final static int IDLE_STATE = 0;

    /** Maximum overscroll distance. */
    public final int maxOverScroll = 50;

    /** Scroll view state: 1 while touched, 2 after release. */
    public int scrollState = 0;

    /** Handler that runs deferred operations. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Next deferred scroll-stop check. */
    public Runnable pendingScrollCheck = null;

    /**
     * Initializes the panel.
     * @param context the parent Context
     */
    public FlingScrollView(Context context) {
        super(context, null);

        setOnTouchListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollState == 2) {
            // Each scroll change restarts the 100 ms check, so it runs only once scrolling has
            // been quiet that long.
            if (pendingScrollCheck != null) {
                handler.removeCallbacks(pendingScrollCheck);
                pendingScrollCheck = null;
            }
            pendingScrollCheck = new DeferredTask(this, 22);
            handler.postDelayed(pendingScrollCheck, 100L);
        }
    }

    /**
     * Runs the touch event on the panel and tracks the scroll state.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The event is fed to the scroll logic here because this view is its own touch listener.
        boolean status = super.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any stop check left over from an earlier fling.
                if (pendingScrollCheck != null) {
                    handler.removeCallbacks(pendingScrollCheck);
                    pendingScrollCheck = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                if (pendingScrollCheck != null) {
                    handler.removeCallbacks(pendingScrollCheck);
                    pendingScrollCheck = null;
                }
                // Up, cancel and other actions mark the release state, so onScrollChanged keeps
                // deferring the check during a fling.
                scrollState = 2;
                pendingScrollCheck = new DeferredTask(this, 22);
                handler.postDelayed(pendingScrollCheck, 100L);
                return status;
        }
        // Down and move both mark the view as touched.
        scrollState = 1;
        return status;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollMaxX, int scrollMaxY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical overscroll limit is replaced, with 50; the horizontal limit passes
        // through.
        return super.overScrollBy(
                deltaX, deltaY, scrollX, scrollY, scrollMaxX, scrollMaxY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean performClick() {
        return super.performClick();
    }
}
