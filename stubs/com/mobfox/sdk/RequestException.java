// Plain stand-in for the outside MobFox SDK, not the real one.
// Only named as a callback parameter type by the app's code.
package com.mobfox.sdk;

public class RequestException extends Exception {
}
