// Plain stand-in for the outside Madvertise SDK (de.madvertise.android.sdk), not the real one.
// Its reports go nowhere: nothing is recorded and nothing is contacted.
package de.madvertise.android.sdk;

import android.content.Context;

public class MadvertiseTracker {

	private static MadvertiseTracker instance;

	private MadvertiseTracker() {
	}

	public static synchronized MadvertiseTracker getInstance(Context context) {
		if (instance == null)
			instance = new MadvertiseTracker();
		return instance;
	}

	public void reportLaunch() {
	}

	public void reportInactive() {
	}

	public void reportStop() {
	}
}
