package task;

import java.util.TimerTask;

import jp.eltabex.android.glittereditor.MainActivity;

/**
 * The repeat step of a held undo (code 0) or redo (code 1) button, run by a Timer every 100 ms.
 * The Timer's thread may not touch the views, so each step runs on the UI thread.
 */
public final class RefreshTask extends TimerTask {
	public final MainActivity activity;
	public final int code;

	public RefreshTask(MainActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public final void run() {
		activity.runOnUiThread(this::step);
	}

	/**
	 * Runs on the UI thread. Code 0 undoes and code 1 redoes; any other code does nothing, so a
	 * stray task is harmless.
	 */
	public final void step() {
		switch (code) {
			case 0:
				activity.undoStep();
				break;

			case 1:
				activity.redoStep();
				break;

			default:
				break;
		}
	}
}
