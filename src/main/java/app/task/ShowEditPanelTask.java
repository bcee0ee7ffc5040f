package app.task;

import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Posted by MainActivity.finishSaving 200 ms after the layer bitmaps were copied back: slides the
 * edit bars in again (the same call finishSaving makes when the post fails).
 */
public final class ShowEditPanelTask implements Runnable {
	public final MainActivity activity;
	public final boolean isEnd;
	public final boolean isTransition;

	public ShowEditPanelTask(MainActivity activity, boolean isEnd, boolean isTransition) {
		this.activity = activity;
		this.isEnd = isEnd;
		this.isTransition = isTransition;
	}

	@Override
	public final void run() {
		activity.showEditPanel(isEnd, isTransition, true);
	}
}
