/*
 * Sets ApplicationFootballLiveScores.runningFavServ to true and starts ServiceFavMatches on any
 * broadcast it receives; the intent's contents are not read.
 */
package com.lorvavo.footylivescores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverOnMediaMounted extends BroadcastReceiver
{

	@Override
	public void onReceive(Context cnt, Intent arg1)
	{
		ApplicationFootballLiveScores.runningFavServ = true;
        Intent intent = new Intent(cnt, ServiceFavMatches.class);
		cnt.startService(intent);
		
	}

	

}
