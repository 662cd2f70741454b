/*
 * Starts ServiceFavMatches and ServiceAddFavTeamsMatches whenever a broadcast arrives, without
 * reading the incoming intent. The second service gets an INTENT_ACTION extra holding
 * TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS.
 */
package com.lorvavo.footylivescores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverOnBoot extends BroadcastReceiver
{


	@Override
	public void onReceive(Context context, Intent arg1)
	{
		// Sets the flag before starting ServiceFavMatches, then starts ServiceAddFavTeamsMatches
		// with the task TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS.
		ApplicationFootballLiveScores.runningFavServ = true;
        Intent intent = new Intent(context, ServiceFavMatches.class);
		context.startService(intent);
		
		Intent intentAddFav = new Intent(context, ServiceAddFavTeamsMatches.class);
		intentAddFav.putExtra("INTENT_ACTION", ServiceAddFavTeamsMatches.TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS); 
		context.startService(intentAddFav);	 
		
	}

	

}
