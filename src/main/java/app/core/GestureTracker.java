package app.core;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Touch state of EditCanvasView between events: the pointers, the drag, the pinch and the taps
 * that may make a double tap. EditCanvasView.onTouchEvent reads and writes the fields.
 */
public final class GestureTracker {
	public CanvasHost host = null;
	// Off while the canvas must ignore touches.
	public boolean active = true;
	public int pointerCount = 0;
	// The single tap waiting to see whether a second tap follows.
	public Runnable pendingTap = null;
	public final Handler handler = new Handler(Looper.getMainLooper());
	public boolean dragging = false;
	public boolean multiTouch = false;
	public boolean doubleTap = false;
	public PointF lastPosition = new PointF();
	public final PointF downPosition = new PointF();
	public final PointF doubleTapPoint = new PointF();
	/**
	 * -1 means no pinch span has been measured yet; reset returns it to that.
	 */
	public double lastSpan = -1.0;
	// Movement under this many pixels (8 dp, the platform's slop) is still a tap.
	public final double touchSlop = 8.0 * Resources.getSystem().getDisplayMetrics().density;
	public int tapCount = 0;
	public long lastTapTime = 0L;
	public float movedDistance = 0.0f;

	/**
	 * Ends the current gesture: no drag, pinch or tap is in progress afterwards.
	 */
	public final void reset() {
		pointerCount = 0;
		dragging = false;
		multiTouch = false;
		doubleTap = false;
		tapCount = 0;
		lastSpan = -1.0;
		movedDistance = 0.0f;
	}

	public final void trackPosition(float x, float y) {
		lastPosition.set(x, y);
	}

	/**
	 * The finger that drew has lifted (or a second one came): the stroke ends (touch code 5,
	 * only if it really started drawing) and the cursor goes while the panels that the stroke
	 * hid come back (code 3).
	 */
	public final void endDrag(float x, float y) {
		EditCanvasView view = (EditCanvasView) host;
		MainActivity activity = (MainActivity) view.listener;
		if (view.drawing) {
			// Cleared before code 5 is sent, so a second endDrag cannot end the same stroke again.
			view.drawing = false;
			if (activity != null) {
				activity.onCanvasTouch(5, x, y);
			}
		}
		// Code 3 is sent even when no stroke started drawing.
		if (activity != null) {
			activity.onCanvasTouch(3, x, y);
		}
	}
}
