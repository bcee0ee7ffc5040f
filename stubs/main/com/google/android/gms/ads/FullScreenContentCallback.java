// Stand-in for the Google Mobile Ads SDK's full-screen content callback
// (com.google.android.gms.ads.FullScreenContentCallback). The app only clears it
// (setFullScreenContentCallback(null)), and no interstitial is ever shown here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
}
