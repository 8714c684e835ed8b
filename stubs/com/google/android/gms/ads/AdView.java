// Stand-in for the ad library's banner view: no network and no ad drawn, an empty view that takes the
// calls the app makes.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	// destroy
	public void a() {
	}

	// pause
	public void b() {
	}

	// resume
	public void c() {
	}
}
