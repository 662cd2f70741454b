// Plain stand-in for the outside MobFox SDK, not the real one.
// A grey placeholder banner with the word "Ad". Setting a listener reports a loaded banner to it
// on the main thread (the app's code never asks this view to load); it earns nothing and
// contacts nothing.
package com.mobfox.sdk;

import adbanner.AdBanner;
import android.content.Context;

public class MobFoxView extends AdBanner {

	private BannerListener listener;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context, null);
	}

	public void setInternalBrowser(boolean internalBrowser) {
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
		report(new Runnable() {
			public void run() {
				if (MobFoxView.this.listener != null)
					MobFoxView.this.listener.bannerLoadSucceeded();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}
}
