package app.task;

import app.core.EditCanvasView;
import app.core.GestureTracker;
import app.settings.AppSettings;
import app.settings.SettingsView;
import app.ui.FlingScrollView;
import app.ui.SnapScrollView;
import app.ui.StripLayout;

/**
 * A step posted to the main looper for the owner the code names: 12 EditCanvasView render, 14 a
 * canvas tap that got no second tap, 18 SettingsView colour pickers, 19 StripLayout drag end,
 * 20 SnapScrollView snap, 22 FlingScrollView scroll end. Each does what its caller's fallback
 * does when the post fails.
 */
public final class DeferredTask implements Runnable {
	public final Object owner;
	public final int code;

	public DeferredTask(Object owner, int code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public final void run() {
		// owner must be of the type the code names; a mismatched pair throws ClassCastException at
		// the cast. Codes outside the list do nothing.
		switch (code) {
			case 12: {
				EditCanvasView view = (EditCanvasView) owner;
				// dirty is set before the render request, so the frame that the request triggers
				// sees it.
				view.renderer.dirty = true;
				view.requestRender();
				break;
			}

			case 14: {
				// 500 ms passed without a second tap: the tap was a single one and is forgotten,
				// so the next tap starts a new count.
				GestureTracker gestures = (GestureTracker) owner;
				gestures.tapCount = 0;
				gestures.doubleTap = false;
				gestures.pendingTap = null;
				break;
			}

			case 18: {
				SettingsView view = (SettingsView) owner;
				AppSettings state = view.state;
				// The colour mode is set before the pickers scroll. The pickers jump to the saved
				// items without animation.
				view.setColorMode(state.toolColorBackgroundItem);
				view.backgroundColorPicker.scrollToIndex(state.toolColorBackgroundItem, false);
				view.normalColorPicker.scrollToIndex(state.toolColorNormalItem, false);
				view.selectColorPicker.scrollToIndex(state.toolColorSelectItem, false);
				break;
			}

			case 19: {
				StripLayout strip = (StripLayout) owner;
				strip.dragging = false;
				// Clearing the reference marks that no end-of-drag post is waiting.
				strip.pendingRunnable = null;
				break;
			}

			case 20: {
				// Scrolling has been still for 100 ms: the view is idle and reports where it
				// stopped.
				SnapScrollView view = (SnapScrollView) owner;
				view.scrollState = 0;
				view.snapTask = null;
				if (view.listener != null) {
					view.listener.onSnapped(view, view.getScrollX());
				}
				break;
			}

			case 22: {
				FlingScrollView view = (FlingScrollView) owner;
				view.scrollState = 0;
				// As in the strip case, clearing the reference marks that no scroll-end check is
				// waiting.
				view.pendingScrollCheck = null;
				break;
			}

			default:
				break;
		}
	}
}
