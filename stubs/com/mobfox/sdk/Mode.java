// Plain stand-in for the outside MobFox SDK, not the real one.
package com.mobfox.sdk;

public enum Mode {
	LIVE, TEST
}
