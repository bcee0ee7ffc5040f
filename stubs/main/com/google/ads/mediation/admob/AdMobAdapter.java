// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter). The app
// uses the class only as the key of its network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
