// Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms.ads.AdRequest) and
// its Builder. It only keeps the network extras the app adds; no request is ever sent.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
	// Extras by adapter class name; a second bundle for the same adapter is merged into the first.
	public final Bundle networkExtras;

	public AdRequest(Builder builder) {
		networkExtras = builder.networkExtras;
	}

	public static final class Builder {
		public final Bundle networkExtras = new Bundle();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			Bundle current = networkExtras.getBundle(adapterClass.getName());
			if (current == null) {
				networkExtras.putBundle(adapterClass.getName(), new Bundle(extras));
			} else {
				current.putAll(extras);
			}
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
