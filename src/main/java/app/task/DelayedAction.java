package app.task;

import app.crop.HintOverlay;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * A step of MainActivity posted to the main looper after a delay. The code picks the step:
 * 0, 1 and 5 retry a render that found the render lock taken, 4 checks the root size after a
 * focus change, 6 to 9 go on with a hint tour after its panel change, 11 retries reloadImage,
 * and 12 follows the trim image once it is shown.
 */
public final class DelayedAction implements Runnable {
	public final MainActivity activity;
	public final int code;

	public DelayedAction(MainActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public final void run() {
		MainActivity a = activity;
		// Codes 2, 3 and 10 do nothing.
		switch (code) {
			// The retries clear retryPending first: the callers post only while it is false, so a
			// retry that still finds the lock taken can post the next one.
			case 0:
				a.retryPending = false;
				a.startEffectLayerTask();
				break;

			case 1:
				a.retryPending = false;
				a.startAdjustmentTask();
				break;

			case 4:
				// The same test as the fallback in onWindowFocusChanged.
				if (a.screenSize.x != a.rootLayout.getWidth() || a.screenSize.y != a.rootLayout.getHeight()) {
					// The comparison with screenSize means a focus change that left the size as it
					// was costs no relayout.
					a.updateViewSize();
				}
				break;

			case 5:
				// -1 matches no slider: the whitening layers were set on the first call.
				a.retryPending = false;
				a.scheduleRender(-1);
				break;

			case 6:
				// Hint step 6 chose the pen; steps 7 and 8 point into the twinkle settings panel,
				// so it is opened as bottom bar item 1 opens it.
				if (a.panelState == 0) {
					a.openToolPanel();
				}
				continueHint(7);
				break;

			case 7:
				// Hint step 9 pointed at the canvas; steps 10 and 11 point at the toolbar and the
				// bottom bar, so the settings panel closes as its close item does.
				if (a.panelState == 4) {
					a.restoreEffectState();
				}
				continueHint(10);
				break;

			case 8:
				// Hint step 12 chose the eraser; steps 13 to 16 show pages of the settings panel.
				if (a.panelState == 0) {
					a.openToolPanel();
				}
				continueHint(13);
				break;

			case 9:
				// Hint step 15 switched the settings panel back to page 3.
				continueHint(16);
				break;

			case 11:
				a.reloadImage();
				break;

			case 12:
				// The trim image is on screen: the load's progress view goes.
				a.showProgressView(null, true);
				break;

			default:
				break;
		}
	}

	/**
	 * Keeps the hint on top of a panel that was just opened, sets the step the next button shows
	 * and gives the hint its buttons back (the step disabled them before posting this action).
	 */
	public final void continueHint(int nextStep) {
		HintOverlay overlay = activity.hintOverlay;
		// The hint may have been closed while the post waited; the tour then stays where it was.
		if (overlay == null) {
			return;
		}
		overlay.bringToFront();
		// The step is set before the buttons come back, so a tap on next reads the new step.
		activity.hintStep = nextStep;
		overlay.setControlsVisible(true);
	}
}
