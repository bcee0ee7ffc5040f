// Stand-in for Google's User Messaging Platform consent form (com.google.android.ump.ConsentForm):
// only its dismissed listener, which the privacy-options form calls back.
package com.google.android.ump;

public interface ConsentForm {
	public interface OnConsentFormDismissedListener {
		// error is null when the form closed normally.
		public void onConsentFormDismissed(FormError error);
	}
}
