// Plain stand-in for the outside MobFox SDK, not the real one.
// Only the callbacks the app's code implements.
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException cause);

	void noAdFound();

	void adClicked();
}
