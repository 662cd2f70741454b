// Plain stand-in for the outside Mobclix SDK, not the real one.
// A grey placeholder banner with the word "Ad". Adding a listener reports a successful load to it
// on the main thread (the app's code never asks this view to load); it earns nothing and
// contacts nothing.
package com.mobclix.android.sdk;

import adbanner.AdBanner;
import android.content.Context;

public class MobclixAdView extends AdBanner {

	private MobclixAdViewListener listener;

	public MobclixAdView(Context context) {
		super(context, null);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		this.listener = listener;
		report(new Runnable() {
			public void run() {
				if (MobclixAdView.this.listener != null)
					MobclixAdView.this.listener.onSuccessfulLoad(MobclixAdView.this);
			}
		});
	}

	public void setTestMode(boolean testMode) {
	}

	public void setRefreshTime(long refreshTime) {
	}

	public void pause() {
	}
}
