package app.consent;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Holds the app's User Messaging Platform consent information. One instance is shared through
 * instance; SettingsView creates it on first use.
 */
public final class ConsentManager {
	/**
	 * Null until SettingsView creates it; read it only after that.
	 */
	public static ConsentManager instance = null;

	public final ConsentInformation consentInformation;

	public ConsentManager(Context context) {
		// The consent information comes from the User Messaging Platform for this context.
		consentInformation = UserMessagingPlatform.getConsentInformation(context);
	}
}
