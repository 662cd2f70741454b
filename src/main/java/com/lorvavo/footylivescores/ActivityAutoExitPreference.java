/*
 * Preference-screen counterpart of ActivityAutoExit: registers a ReceiverExit for the same
 * exit-all action in onCreate and unregisters it in onDestroy.
 */
package com.lorvavo.footylivescores;

import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ActivityAutoExitPreference extends PreferenceActivity {

	private ReceiverExit onExitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onExitReceiver = new ReceiverExit(this);
		this.registerReceiver(onExitReceiver, new IntentFilter("com.lorvavo.footylivescores.ACTION_EXIT_ALL"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onExitReceiver);
	}
}
