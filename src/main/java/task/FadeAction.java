package task;

import app.anim.ActionTask;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * End callback of MainActivity.showEditPanel, whose edit bars have slid back in over the preview.
 * resumeEditing is showEditPanel's third argument: true when the editor is taken up again (after
 * the preview, or a stale preview on resume), false from reloadImage, which goes on to load a new
 * photo.
 */
public final class FadeAction extends ActionTask {
	public final MainActivity activity;
	public final boolean resumeEditing;

	public FadeAction(MainActivity activity, boolean resumeEditing) {
		super();
		this.activity = activity;
		this.resumeEditing = resumeEditing;
	}

	@Override
	public final void onFinished() {
		MainActivity a = activity;
		// releasePreview drops the preview panel and its bitmap, returns to panel state 0 and
		// gives the controls back.
		if (a.previewPanel != null) {
			a.releasePreview();
		} else {
			// Without a preview panel, the same state and controls are restored by hand.
			a.panelState = 0;
			a.setControlsEnabled(true);
		}
		// The photo load that follows keeps the controls off until it ends.
		if (!resumeEditing) {
			// This runs after either branch has re-enabled the controls, so they end up off.
			a.setControlsEnabled(false);
		}
	}
}
