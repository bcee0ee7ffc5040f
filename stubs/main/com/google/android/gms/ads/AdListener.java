// Stand-in for the Google Mobile Ads SDK's banner listener (com.google.android.gms.ads.AdListener).
// The app only clears it (setAdListener(null)), so it has no callbacks here.
package com.google.android.gms.ads;

public abstract class AdListener {
}
