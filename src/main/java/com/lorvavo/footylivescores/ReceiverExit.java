/*
 * Finishes the one activity given to its constructor whenever it receives a broadcast, whatever
 * the intent; ACTION_EXIT_ALL is a broadcast action string.
 */
package com.lorvavo.footylivescores;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverExit extends BroadcastReceiver
{
  public static final String ACTION_EXIT_ALL = "com.lorvavo.footylivescores.ACTION_EXIT_ALL";
  
  Activity activityToActOn;
  
  
  public ReceiverExit(Activity act)
  {
	  activityToActOn=act;
  }


@Override
public void onReceive(Context arg0, Intent arg1)
{
	activityToActOn.finish();
	
}

	

}
