package app.task;

import android.view.View;

import java.util.ArrayList;

import app.anim.ActionTask;
import app.image.AppUtils;
import app.settings.SettingsView;
import app.ui.AnimatedItem;
import app.ui.SliderLayout;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * A delayed move by value px. Codes 0 and 1 (owner MainActivity, value the height of the area
 * under the settings screen): the settings screen slides up into it, or down out of it and goes.
 * Code 2 (owner SliderLayout, value the thumb's left offset): the thumb moves there and the
 * slider leaves its pressed colour.
 */
public final class ValueUpdateRunnable extends ActionTask {
	public final Object owner;
	public final int value;
	public final int code;

	public ValueUpdateRunnable(Object owner, int value, int code) {
		super();
		this.owner = owner;
		this.value = value;
		this.code = code;
		// The settings screen was just added; it waits below the area for its slide, so it does
		// not show before it moves.
		if (code == 0) {
			View view = ((MainActivity) owner).settingsView;
			if (view != null) {
				view.setTranslationY(value);
			}
		}
	}

	@Override
	public final void collectAnimators(ArrayList list) {
		switch (code) {
			case 0:
			case 1: {
				SettingsView view = ((MainActivity) owner).settingsView;
				if (view != null) {
					// Code 0 slides to 0 (in place) and code 1 slides to value (below the area),
					// both over 300 ms.
					addAnimator(list, view, "translationY", code == 0 ? 0.0f : (float) value, 300);
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public final void onFinished() {
		switch (code) {
			case 0: {
				// In place, whatever the animation did.
				SettingsView view = ((MainActivity) owner).settingsView;
				if (view != null) {
					view.setTranslationY(0.0f);
				}
				break;
			}

			case 1: {
				// The settings screen goes; the pivot and scale saved when it opened come back, and
				// the start menu takes taps again.
				MainActivity activity = (MainActivity) owner;
				AppUtils.detachFromParent(activity.settingsView);
				// The field is cleared after the detach, so later null checks on settingsView skip
				// the removed view.
				activity.settingsView = null;
				activity.appSettings.pivotX = activity.savedPivotX;
				activity.appSettings.pivotY = activity.savedPivotY;
				activity.appSettings.scale = activity.savedScale;
				if (activity.startMenu != null) {
					activity.startMenu.setEnabled(true);
				}
				break;
			}

			case 2: {
				// As setValue does without delay.
				SliderLayout slider = (SliderLayout) owner;
				int length = slider.thumbLength;
				slider.thumbView.setLayoutParams(AppUtils.createFrameParams(value, 0, length, length));
				slider.setAccentColor(slider.palette.accentColor);
				// The listener must be an AnimatedItem. Turning it on lets the slider report
				// again.
				if (slider.listener != null) {
					((AnimatedItem) slider.listener).active = true;
				}
				break;
			}

			default:
				break;
		}
	}
}
