/*
 * Base activity that connects each instance to the app's exit-all broadcast: both onCreate
 * variants register a ReceiverExit built with this activity, and onDestroy unregisters it.
 */
package com.lorvavo.footylivescores;

import android.content.IntentFilter;
import android.os.Bundle;

import com.ixribex.norbwhirl.AdEnabledActivity;

public class ActivityAutoExit extends AdEnabledActivity {

	private ReceiverExit onExitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onExitReceiver = new ReceiverExit(this);
		registerReceiver(onExitReceiver, new IntentFilter("com.lorvavo.footylivescores.ACTION_EXIT_ALL"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState, boolean isAdEnabled) {
		super.onCreate(savedInstanceState, isAdEnabled);
		onExitReceiver = new ReceiverExit(this);
		registerReceiver(onExitReceiver, new IntentFilter("com.lorvavo.footylivescores.ACTION_EXIT_ALL"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in whichever onCreate ran; without it the receiver
		// would stay registered to a destroyed activity.
		unregisterReceiver(onExitReceiver);
	}

}
