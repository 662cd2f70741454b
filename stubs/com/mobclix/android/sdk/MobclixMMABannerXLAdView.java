// Plain stand-in for the outside Mobclix SDK, not the real one.
// The banner size the app's code creates; it is the plain placeholder of MobclixAdView.
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {

	public MobclixMMABannerXLAdView(Context context) {
		super(context);
	}
}
