// Plain stand-in for the outside Adfonic SDK, not the real one.
// Only the callbacks the app's code implements.
package com.adfonic.android;

public interface AdfonicAdListener {
	void AdfonicAdReturned();

	void AdfonicAdFailed();
}
