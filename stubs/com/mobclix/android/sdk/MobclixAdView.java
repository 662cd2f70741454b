// Plain stand-in for the outside Mobclix SDK, not the real one.
// A grey placeholder banner with the word "Ad". Adding a listener reports a successful load to it
// on the main thread (the app's code never asks this view to load); it earns nothing and
// contacts nothing.
package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MobclixAdView extends TextView {

	private MobclixAdViewListener listener;

	public MobclixAdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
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
