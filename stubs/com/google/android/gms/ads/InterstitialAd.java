// Stand-in for the ad library's full-screen ad: no network, a load marks it loaded, a show counts.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public boolean loaded;
	public int shown;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	// is it loaded
	public boolean a() {
		return loaded;
	}

	// shows it
	public void b() {
		shown++;
	}
}
