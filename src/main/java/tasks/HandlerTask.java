package tasks;

import app.anim.ActionTask;
import app.image.AppUtils;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Runs 300 ms after setupViews put the start menu under the editor's views (back to the top).
 * The panels of the finished edit that still lie over the menu go, and the banner takes the
 * width of its container.
 */
public final class HandlerTask extends ActionTask {
	public final MainActivity activity;
	public final float width;

	/**
	 * width is the banner container's width; it is cut to whole pixels when set.
	 */
	public HandlerTask(MainActivity activity, float width) {
		super();
		this.activity = activity;
		this.width = width;
	}

	@Override
	public final void onFinished() {
		MainActivity a = activity;
		// The save-complete panel (back to top from it) and the preview under it.
		if (a.completePanel != null) {
			AppUtils.detachFromParent(a.completePanel);
			// Cleared so the detached panel no longer holds a listener that reaches the activity.
			a.completePanel.listener = null;
			a.completePanel = null;
		}
		if (a.previewPanel != null) {
			a.releasePreview();
			// releasePreview gives the edit controls back; at the top the menu is the only one.
			a.setControlsEnabled(false);
		}
		// The cast drops the fraction; for example, 1079.6 becomes 1079.
		if (a.adView != null) {
			AppUtils.setWidth(a.adView, (int) width);
		}
	}
}
