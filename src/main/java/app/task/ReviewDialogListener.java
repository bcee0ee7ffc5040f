package app.task;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import files.FileNames;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

/**
 * The buttons of MainActivity's dialogs. Codes by dialog (button → code):
 * back to top (OK 0, cancel 1); review request (rate 2, later 3, no thanks 4); info (OK 5);
 * close app at the start menu (close 6, return 13); close app from the save-complete panel
 * (close 7, cancel 8); remove the saved session (remove 9, cancel 10); privacy policy (open 11,
 * cancel 12); reset photo from the settings (reset 14, cancel 15); permission needed (cancel 16,
 * open settings 17).
 */
public final class ReviewDialogListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final int code;

	public ReviewDialogListener(MainActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity a = activity;
		switch (code) {
			case 0:
				a.setupViews();
				break;

			case 2:
				// Answered: saves are no longer counted. The store page opens where one exists.
				a.appSettings.reviewEnabled = 1;
				a.appSettings.save(a, FileNames.names[0]);
				open(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
				break;

			case 4:
				// "No thanks" stops the requests just as "rate" does, but opens nothing.
				a.appSettings.reviewEnabled = 1;
				a.appSettings.save(a, FileNames.names[0]);
				break;

			case 6:
			case 7:
				a.finish();
				break;

			case 9:
				// The removal drops the session files; the menu's restore item goes and the popup,
				// disabled while the dialog was up, closes (its pick, 1, loads nothing).
				a.deleteTempFiles();
				// The null checks let this run when the start menu or the popup was never built.
				if (a.startMenu != null) {
					a.startMenu.setSessionItemHidden(1);
				}
				if (a.popupMenu != null) {
					a.popupMenu.animateToggle(false);
				}
				break;

			case 10:
				// The popup stays open for another pick.
				if (a.popupMenu != null) {
					a.popupMenu.setEnabled(true);
				}
				break;

			case 11:
				open(new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(R.string.privacypolicy))));
				break;

			case 14:
				// The edited photo and its session are dropped; the start menu has nothing to
				// restore then.
				a.resetState();
				if (a.startMenu != null) {
					a.startMenu.setSessionItemHidden(1);
				}
				break;

			case 16:
				// The action that asked for the permission is dropped: the start menu, disabled
				// when its item was tapped, takes taps again.
				if (a.startMenu != null) {
					a.startMenu.setEnabled(true);
				}
				break;

			case 17:
				// The start menu takes taps again before the app leaves for the system settings,
				// so it is usable on return.
				if (a.startMenu != null) {
					a.startMenu.setEnabled(true);
				}
				open(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", a.getPackageName(), null)));
				break;

			// 1, 3, 5, 8, 12, 13 and 15 only close the dialog: "later" leaves the review request
			// on, so the next counted save can ask again.
			default:
				dialog.dismiss();
				break;
		}
	}

	/**
	 * Starts another app's screen; with no app to take it, the dialog just closes.
	 */
	public final void open(Intent intent) {
		try {
			// Catching ActivityNotFoundException keeps a missing handler from ending the activity.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// nothing to open it with
		}
	}
}
