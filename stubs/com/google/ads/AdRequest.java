// Plain stand-in for the outside AdMob SDK (com.google.ads), not the real one.
// Only what the app's code uses; the test devices are ignored, nothing is requested from anywhere.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/** Only named as a callback parameter type by the app's code. */
	public enum ErrorCode {
	}

	public AdRequest() {
	}

	public void addTestDevice(String device) {
	}
}
