/*
 * Starts both favourites services in turn for any broadcast it receives, without reading the
 * intent.
 */
package com.lorvavo.footylivescores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the favourite matches and favourite teams services.
 */
public class ForceFav extends BroadcastReceiver {

	@Override
	public void onReceive(Context cnt, Intent intent) {
		Intent favMatchesIntent = new Intent(cnt, ServiceFavMatches.class);
		cnt.startService(favMatchesIntent);
				
		Intent favTeamsIntent = new Intent(cnt, ServiceAddFavTeamsMatches.class);
		cnt.startService(favTeamsIntent);
	}
}
