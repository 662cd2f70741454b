// Plain stand-in for the outside Madvertise SDK (de.lanrovo.android.sdk), not the real one.
// Inflated from res/layout/madadview.xml; it reads none of the MADAD* attributes. A grey
// placeholder banner with the word "Ad". Setting a listener reports a loaded ad to it on the main
// thread (the app's code never asks this view to load); it earns nothing and contacts nothing.
package de.lanrovo.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MadvertiseView extends TextView {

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
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void setMadvertiseViewCallbackListener(MadvertiseViewCallbackListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (MadvertiseView.this.listener != null)
					MadvertiseView.this.listener.onLoaded(true, MadvertiseView.this);
			}
		});
	}
}
