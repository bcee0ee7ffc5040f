// Stand-in for the Google Mobile Ads SDK's interstitial ad
// (com.google.android.gms.ads.interstitial.InterstitialAd). No ad service is reached: every load
// reports that no ad was filled, so the app goes on as it does when no interstitial loaded.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
	// The SDK's code for "no fill".
	public static final int ERROR_CODE_NO_FILL = 3;

	/**
	 * Reports before returning; the SDK calls back later.
	 */
	public static void load(Context context, String adUnitId, AdRequest request,
			InterstitialAdLoadCallback callback) {
		callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad service in this build"));
	}

	public abstract void show(Activity activity);

	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
