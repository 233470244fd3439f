/*
 * Stand-in for the ad service's banner view (not the real SDK): it shows nothing and sends
 * nothing, so the screens that hold a banner run without the ad service.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
