// Stand-in for the Google Mobile Ads SDK's load error (com.google.android.gms.ads.LoadAdError),
// which the interstitial stand-in reports for every load.
package com.google.android.gms.ads;

public final class LoadAdError {
	public final int code;
	public final String message;

	public LoadAdError(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
