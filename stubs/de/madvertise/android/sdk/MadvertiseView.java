// Plain stand-in for the outside Madvertise SDK (de.madvertise.android.sdk), not the real one.
// Inflated from res/layout/madadview.xml; it reads none of the MADAD* attributes. A grey
// placeholder banner with the word "Ad". Setting a listener reports a loaded ad to it on the main
// thread (the app's code never asks this view to load); it earns nothing and contacts nothing.
package de.madvertise.android.sdk;

import adbanner.AdBanner;
import android.content.Context;
import android.util.AttributeSet;

public class MadvertiseView extends AdBanner {

	public interface MadvertiseViewCallbackListener {
		void onLoaded(boolean succeed, MadvertiseView madView);

		void onError(Exception exception);

		void onIllegalHttpStatusCode(int statusCode, String message);

		void onAdClicked();

		void onApplicationPause();

		void onApplicationResume();
	}

	private MadvertiseViewCallbackListener listener;

	public MadvertiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMadvertiseViewCallbackListener(MadvertiseViewCallbackListener listener) {
		this.listener = listener;
		report(new Runnable() {
			public void run() {
				if (MadvertiseView.this.listener != null)
					MadvertiseView.this.listener.onLoaded(true, MadvertiseView.this);
			}
		});
	}
}
