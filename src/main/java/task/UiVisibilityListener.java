package task;

import android.view.View;

import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Keeps the screen full while bit 2 of the fullscreen setting is on: when the system bars come
 * back (a swipe from the edge, a dialog), they are hidden again.
 */
public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	public static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public final MainActivity activity;

	public UiVisibilityListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		MainActivity a = activity;
		// Before the settings are loaded, or while bit 2 is off, the bars stay as the system shows
		// them.
		if (a.appSettings == null || (a.appSettings.fullscreenKinds & 2) == 0) {
			return;
		}
		// Only a change that shows the status bar again hides the bars; other changes leave the
		// flags alone.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			a.rootLayout.setSystemUiVisibility(FULLSCREEN_FLAGS);
		}
	}
}
