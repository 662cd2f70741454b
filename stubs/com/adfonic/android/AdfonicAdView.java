// Plain stand-in for the outside Adfonic SDK, not the real one.
// A grey placeholder banner with the word "Ad"; the settings map is ignored. Setting a listener
// reports a returned ad to it on the main thread (the app's code never asks this view to load);
// it earns nothing and contacts nothing.
package com.adfonic.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class AdfonicAdView extends TextView {

	private AdfonicAdListener listener;

	public AdfonicAdView(Context context, Map<String, String> values) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setAdfonicAdListener(AdfonicAdListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (AdfonicAdView.this.listener != null)
					AdfonicAdView.this.listener.AdfonicAdReturned();
			}
		});
	}
}
