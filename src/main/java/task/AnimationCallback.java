package task;

import android.os.Build;
import android.view.View;

import app.anim.ActionTask;
import app.image.AppUtils;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * End callback of MainActivity's panel slides. Codes: 1/2 shape tool panel in/out, 3/4 eraser
 * size panel in/out, 5 loading cover faded, 6/7 twinkle settings panel in/out, 8/9 blur screen
 * opened/closed, 10/11 save-complete panel faded in/out. Each slide disabled the controls before
 * it started; the end gives them back, and a panel that closed leaves the screen here.
 */
public final class AnimationCallback extends ActionTask {
	public final MainActivity activity;
	public final int code;

	public AnimationCallback(MainActivity activity, int code) {
		super();
		this.activity = activity;
		this.code = code;
	}

	@Override
	public final void onFinished() {
		MainActivity a = activity;
		switch (code) {
			// Slides in: the panel stays attached, and only the controls come back.
			case 1:
			case 3:
			case 6:
				a.setControlsEnabled(true);
				break;

			case 2:
				// The shape tool was opened from the twinkle settings panel, which is still open
				// under it.
				AppUtils.detachFromParent(a.shapeToolView);
				a.shapeToolView = null;
				// State 4 rather than 0, since the panel below stays open. closed() is not called,
				// so no pending action runs.
				a.panelState = 4;
				a.setControlsEnabled(true);
				break;

			case 4:
				AppUtils.detachFromParent(a.sizeOffsetPanel);
				closed();
				break;

			case 5:
				// Code 5 only switches the view mode and does not give the controls back here.
				a.setViewMode(4);
				break;

			case 7:
				AppUtils.detachFromParent(a.toolPanel);
				closed();
				break;

			case 8:
				// The selection overlay was kept invisible while the bars slid in.
				if (a.selectionOverlay != null) {
					a.selectionOverlay.setVisibility(View.VISIBLE);
				}
				a.setControlsEnabled(true);
				break;

			case 9:
				AppUtils.detachFromParent(a.selectionOverlay);
				AppUtils.detachFromParent(a.blurTintOptionsBar);
				AppUtils.detachFromParent(a.adjustmentGroup);
				AppUtils.detachFromParent(a.buttonBar);
				AppUtils.detachFromParent(a.gradationScroller);
				closed();
				break;

			case 10:
				// The panel takes taps once it is fully in; its buttons disable it again.
				if (a.completePanel != null) {
					a.completePanel.setEnabled(true);
				}
				break;

			case 11:
				// Faded out (back to the editor, or a new photo loads): the panel goes, and the
				// next save builds a new one.
				if (a.completePanel != null) {
					AppUtils.detachFromParent(a.completePanel);
					// The dropped panel keeps no listener once the activity lets go of it.
					a.completePanel.listener = null;
					a.completePanel = null;
				}
				break;

			default:
				break;
		}
	}

	/**
	 * A panel closed: the editor is back in panel state 0 with its controls, then the action that
	 * restoreMode queued in pendingAction runs (2 back-to-top dialog, 3 blur screen, 4 twinkle
	 * settings, 5 finish editing, 6 eraser settings).
	 */
	public final void closed() {
		MainActivity a = activity;
		a.panelState = 0;
		a.setControlsEnabled(true);
		// Read and cleared before the switch, so the action runs once even if it queues another or
		// closes a panel again.
		int action = a.pendingAction;
		a.pendingAction = 0;
		switch (action) {
			case 2:
				a.showBackToTopDialog();
				break;

			case 3:
				a.openBlurScreen();
				break;

			case 4:
				a.openToolPanel();
				break;

			case 5:
				// As the toolbar's finish button does from panel state 0.
				if (Build.VERSION.SDK_INT >= 23) {
					a.checkPermissionAndDispatch(1005);
				} else {
					a.finishEditing();
				}
				break;

			case 6:
				// As bottom bar item 1 does for the eraser.
				a.setControlsEnabled(false);
				a.panelState = 6;
				a.enterEraserMode(false);
				break;

			default:
				break;
		}
	}
}
