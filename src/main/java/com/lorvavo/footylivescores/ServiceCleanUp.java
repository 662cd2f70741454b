/*
 * Deletes match-history files from the app's internal files directory at most once per date, which
 * it tracks under KEY_LAST_DATE in the shared preferences. The stored date is updated before any
 * file is touched.
 */
package com.lorvavo.footylivescores;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class ServiceCleanUp extends IntentService {

    private static final String KEY_LAST_DATE = "clnpslastdate";

    public ServiceCleanUp()
    {
        super("ServiceCleanUp");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        //deleting big match history jsons from memory
        cleanFilesFromBigJson();

    }

    private void cleanFilesFromBigJson()
    {
        SharedPreferences file_prefs = getSharedPreferences("PREFERENCES",MODE_PRIVATE);
        String currDate = ApplicationFootballLiveScores.getCurrDate();

        if( !file_prefs.getString(KEY_LAST_DATE,"").equals(currDate)  )
        {
            file_prefs.edit().putString(KEY_LAST_DATE,currDate).apply();

            //Deleteting matches history jsons
            File f = new File(Environment.getDataDirectory()  + "/data/" + getPackageName()+ "/files");

            if(f.exists() && f.isDirectory()) {
                final File[] files = f.listFiles();
                for(File file : files ){

                    // The part of the name before the first dot is read as a date, so "X.json" is
                    // compared as "X". The file is deleted when compareTwoDates reports a value
                    // above 5.
                    String fname = file.getName().split("\\.")[0];

                    if(ApplicationFootballLiveScores.compareTwoDates(currDate,fname,false)>5)
                        file.delete() ;
                }
            }
        }
    }
}
