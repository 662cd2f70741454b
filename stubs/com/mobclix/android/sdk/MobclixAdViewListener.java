// Plain stand-in for the outside Mobclix SDK, not the real one.
// Only the callbacks the app's code implements.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int errorCode);

	void onAdClick(MobclixAdView view);

	boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);

	void onCustomAdTouchThrough(MobclixAdView view, String string);

	String keywords();

	String query();
}
