// Plain stand-in for the outside AdMob SDK (com.google.ads), not the real one.
// A grey placeholder banner with the word "Ad". loadAd reports a received ad to the listener on
// the main thread; it earns nothing and contacts nothing.
package com.google.ads;

import adbanner.AdBanner;
import android.app.Activity;

public class AdView extends AdBanner implements Ad {

	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity, null);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		report(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onReceiveAd(AdView.this);
			}
		});
	}

	/**
	 * Only drops the listener; AdMob's destroy ends the view for good.
	 */
	public void destroy() {
		listener = null;
	}
}
