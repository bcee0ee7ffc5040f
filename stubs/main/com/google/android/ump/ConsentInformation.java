// Stand-in for Google's User Messaging Platform consent information
// (com.google.android.ump.ConsentInformation): only the privacy-options status the settings screen
// asks for.
package com.google.android.ump;

/**
 * Unlike the real interface, this stub declares only this one method.
 */
public interface ConsentInformation {
	public enum PrivacyOptionsRequirementStatus {
		UNKNOWN,
		NOT_REQUIRED,
		REQUIRED
	}

	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
