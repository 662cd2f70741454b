// Plain stand-in for the outside Adfonic SDK, not the real one.
// A grey placeholder banner with the word "Ad"; the settings map is ignored. Setting a listener
// reports a returned ad to it on the main thread (the app's code never asks this view to load);
// it earns nothing and contacts nothing.
package com.adfonic.android;

import adbanner.AdBanner;
import android.content.Context;

import java.util.Map;

public class AdfonicAdView extends AdBanner {

	private AdfonicAdListener listener;

	public AdfonicAdView(Context context, Map<String, String> values) {
		super(context, null);
	}

	public void setAdfonicAdListener(AdfonicAdListener listener) {
		this.listener = listener;
		report(new Runnable() {
			public void run() {
				if (AdfonicAdView.this.listener != null)
					AdfonicAdView.this.listener.AdfonicAdReturned();
			}
		});
	}
}
