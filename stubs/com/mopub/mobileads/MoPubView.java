// Plain stand-in for the outside MoPub SDK, not the real one.
// A grey placeholder banner with the word "Ad". loadAd reports a loaded ad to the loaded-listener
// on the main thread; it earns nothing and contacts nothing.
package com.mopub.mobileads;

import adbanner.AdBanner;
import android.content.Context;

public class MoPubView extends AdBanner {

	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView m);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView m);
	}

	private OnAdLoadedListener loadedListener;

	public MoPubView(Context context) {
		super(context, null);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	/**
	 * Drops the listener, so no failure is ever reported; MoPub's view keeps and calls it.
	 */
	public void setOnAdFailedListener(OnAdFailedListener listener) {
	}

	public void loadAd() {
		report(new Runnable() {
			public void run() {
				if (loadedListener != null)
					loadedListener.OnAdLoaded(MoPubView.this);
			}
		});
	}

	public void destroy() {
		loadedListener = null;
	}
}
