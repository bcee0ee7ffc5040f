// Stand-in for Google's User Messaging Platform entry point
// (com.google.android.ump.UserMessagingPlatform). No consent service is reached: the consent
// information reports that no privacy-options form is required, so the settings screen hides its
// privacy row, and the form, if asked for anyway, closes at once without an error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
	public static final ConsentInformation consentInformation = new ConsentInformation() {
		@Override
		public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
			return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
		}
	};

	public static ConsentInformation getConsentInformation(Context context) {
		return consentInformation;
	}

	public static void showPrivacyOptionsForm(Activity activity,
			ConsentForm.OnConsentFormDismissedListener listener) {
		// Unlike the real form, nothing is shown here; the listener gets null at once.
		listener.onConsentFormDismissed(null);
	}
}
