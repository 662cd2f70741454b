// Plain stand-in for the outside AdMob SDK (com.google.ads), not the real one.
// Only what the app's code uses: the type its AdListener callbacks receive.
package com.google.ads;

public interface Ad {
}
