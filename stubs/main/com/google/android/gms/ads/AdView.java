// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads.AdView). No ad
// service is reached from here: the view is a plain label that marks the banner slot.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here; the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {
	public AdListener adListener = null;
	public AdRequest request = null;
	public boolean paused = false;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
	}

	// The request is kept and nothing is fetched; the slot keeps its label.
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void destroy() {
		adListener = null;
		request = null;
	}
}
