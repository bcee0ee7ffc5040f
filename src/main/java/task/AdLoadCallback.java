package task;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Result of MainActivity.loadInterstitialAd. Either way the load is over, so adsLoading is
 * cleared and a later loadInterstitialAd may try again.
 */
public final class AdLoadCallback extends InterstitialAdLoadCallback {
	public final MainActivity activity;

	public AdLoadCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAdLoaded(InterstitialAd ad) {
		// The ad is stored before adsLoading clears, so a caller that sees false already finds it
		// set.
		activity.interstitialAd = ad;
		activity.adsLoading = false;
	}

	// With no interstitial held, the save flow goes on through continueAfterAd.
	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		// Drops any ad held from an earlier load, so a failed reload never leaves an old one in
		// place.
		activity.interstitialAd = null;
		activity.adsLoading = false;
	}
}
