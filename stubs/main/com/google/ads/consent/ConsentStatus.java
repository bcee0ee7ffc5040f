// Stand-in for the old Consent SDK's consent status (com.google.ads.consent.ConsentStatus), which
// the app reads to build its ad requests.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
