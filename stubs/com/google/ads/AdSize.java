// Plain stand-in for the outside AdMob SDK (com.google.ads), not the real one.
// Only the size the app's code asks for.
package com.google.ads;

public final class AdSize {

	/**
	 * Carries no width or height here; AdMob's BANNER is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
