package app.consent;

import android.widget.Toast;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import app.settings.SettingsView;

/**
 * Called when a User Messaging Platform form closes. Code 1 is the privacy-options form opened
 * from the settings screen (button tag 17).
 */
public final class ConsentCallback implements ConsentForm.OnConsentFormDismissedListener {
	public final SettingsView owner;
	/**
	 * Chooses what happens on close; only code 1 has a reaction.
	 */
	public final int code;

	public ConsentCallback(SettingsView owner, int code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public final void onConsentFormDismissed(FormError error) {
		switch (code) {
			case 1:
				// A form that could not be shown says why; a normal close needs nothing, since the
				// settings screen stays open as it was.
				if (error != null) {
					// The form error's message is shown briefly over the settings screen.
					Toast.makeText(owner.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
