// Plain stand-in for the outside MobFox SDK, not the real one.
// A grey placeholder banner with the word "Ad". Setting a listener reports a loaded banner to it
// on the main thread (the app's code never asks this view to load); it earns nothing and
// contacts nothing.
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxView extends TextView {

	private BannerListener listener;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setInternalBrowser(boolean internalBrowser) {
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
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
