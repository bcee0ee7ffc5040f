/*
 * HorizontalScrollView that records whether scrolling is driven by a touch and reports it to a
 * ScrollListener. scrollState is 0 before any touch, 1 while a finger is down or moving, and 2
 * once any other touch action arrives. In state 2 each scroll change replaces the pending
 * DeferredTask with a new one posted 100 ms later on the main looper, so it runs only after
 * scrolling has been still that long. Horizontal overscroll is capped at snapDistance.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.task.DeferredTask;

public class SnapScrollView extends HorizontalScrollView implements View.OnTouchListener {

	public ScrollListener listener;
	/**
	 * Horizontal overscroll limit in pixels, applied in overScrollBy.
	 */
	public int snapDistance;
	public final Handler handler;
	public Runnable snapTask;
	public int scrollState;

	public SnapScrollView(Context context) {
		super(context, null);

		listener = null;
		snapDistance = 100;

		snapTask = null;
		scrollState = 0;

		handler = new Handler(Looper.getMainLooper());

		setOnTouchListener(this);
	}

	@Override
	public final void onScrollChanged(int newX, int newY, int prevX, int prevY) {
		super.onScrollChanged(newX, newY, prevX, prevY);

		if (listener != null) {
			int state = scrollState;
			// Nothing is reported before the first touch, while state is 0.
			if (state != 0) {
				boolean byUser = state == 1;
				listener.onScrolled(this, newX, byUser);
			}
		}

		int state = scrollState;
		if (state == 2) {
			Runnable oldTask = snapTask;
			Handler h = handler;

			if (oldTask != null) {
				h.removeCallbacks(oldTask);
				snapTask = null;
			}

			Runnable newTask = new DeferredTask(this, 20);
			long delay = 100L;
			snapTask = newTask;
			h.postDelayed(newTask, delay);
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// HorizontalScrollView handles the touch first so normal scrolling continues; its result
		// is returned.
		boolean handled = super.onTouchEvent(event);

		// Masks off the pointer index.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		Runnable r = snapTask;
		Handler h = handler;

		// Down cancels a pending task; down and move both set state 1.
		if (action != MotionEvent.ACTION_DOWN) {
			if (action != MotionEvent.ACTION_MOVE) {
				// any action other than down or move switches to snap mode
				if ((r != null)) {
					h.removeCallbacks(r);

					snapTask = null;
				}

				scrollState = 2;
				Runnable newTask = new DeferredTask(this, 20);
				long delay = 100L;
				snapTask = newTask;
				h.postDelayed(newTask, delay);

				return handled;
			}
		} else {
			if ((r != null)) {
				h.removeCallbacks(r);

				snapTask = null;
			}
		}
		scrollState = 1;
		return handled;
	}

	@Override
	public final boolean overScrollBy
		(int _deltaX, int _deltaY, int _scrollX, int _scrollY,
		 int _scrollRangeX, int _scrollRangeY,
		 int _maxOverScrollX, int _maxOverScrollY,
		 boolean _isTouchEvent) {
		return super.overScrollBy
		   (_deltaX, _deltaY, _scrollX, _scrollY, _scrollRangeX, _scrollRangeY,
		   snapDistance, _maxOverScrollY, _isTouchEvent);
	}

	@Override
	public final boolean performClick() {
		return super.performClick();
	}

	/**
	 * Sets up the same state as the one-argument constructor.
	 */
	public SnapScrollView(Context context, int variant) {
		super(context, null);

		listener = null;
		snapDistance = 100;

		snapTask = null;
		scrollState = 0;

		handler = new Handler(Looper.getMainLooper());

		setOnTouchListener(this);
	}
}
