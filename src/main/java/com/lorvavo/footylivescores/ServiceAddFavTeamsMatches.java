/*
 * Refreshes favourite-team matches each half-day. It asks ServiceDatabaseFiller to load match data
 * for today and tomorrow, and a receiver flags each date as its broadcast arrives. The worker
 * thread waits up to a minute for both flags, then passes every favourite team to
 * SingletonFavTeams so its upcoming matches become favourites. One of two preference keys records
 * the date of the run for each half of the day, so each half does the work at most once per date.
 * A wake lock is held from onCreate to onDestroy, and each handled intent sets an alarm for the
 * next midnight that starts this service again.
 */
package com.lorvavo.footylivescores;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class ServiceAddFavTeamsMatches extends IntentService {

    /**
     * onHandleIntent acts only on TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS; any other value, or a
     * missing extra read as 0, does nothing.
     */
    public static final String EXTRA_TASK_ID = "INTENT_ACTION";
    public static final String EXTRA_NEW_TEAM_ID = "NEW_TEAM_ID";
    /**
     * These keys hold the date of the last completed run before noon (1) and from noon on (2).
     */
    public static final String KEY_OLDPUSH_LAST_DATE_1_TIME = "oldOSPushLastDate1";
    public static final String KEY_OLDPUSH_LAST_DATE_2_TIME = "oldOSPushLastDate2";

    PowerManager.WakeLock wl;
    public static final int TAKS_ID_CHECK_FOR_MATCHES_ONE_TEAM = 1;
    public static final int TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS = 2;

    /**
     * Team id read by downloadTeamImageTask when it builds the logo URL and file name.
     */
    int addTeamId;
    /**
     * date1 is today and date2 is the day after; the receiver compares each broadcast's date
     * against them.
     */
    String date1,date2;

    /**
     * These are volatile because the receiver sets them on the main thread while onHandleIntent
     * polls them on the worker thread.
     */
    volatile boolean isDate1Ready=false, isDate2Ready=false;

    JsonReadyReceiver readyReceiver = new JsonReadyReceiver();

    SharedPreferences filePreferences;

    public ServiceAddFavTeamsMatches() {
        super("ServicePush");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FootyLiveScore");
        wl.acquire();

        filePreferences = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

        //Makes this service to redeliver "onhandleIntent" in case it got interrupted(on exception) by the OS
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        switch (intent.getIntExtra(EXTRA_TASK_ID, 0)) {

            case TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS:
                // c1 is noon today. A run at 09:30 (or the midnight alarm run) uses key 1, and a
                // run at 15:00 uses key 2.
                Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.HOUR_OF_DAY, 12);
                c1.set(Calendar.MINUTE, 0);
                c1.set(Calendar.SECOND, 0);
                c1.set(Calendar.MILLISECOND, 0);

                String key;
                if(System.currentTimeMillis()<c1.getTimeInMillis() ) key = KEY_OLDPUSH_LAST_DATE_1_TIME;
                else key = KEY_OLDPUSH_LAST_DATE_2_TIME;

                String lastDate = filePreferences.getString(key,"0");
                //loading json file for two days

                if(!lastDate.equals(ApplicationFootballLiveScores.getCurrDate()))
                {
                    //Registering receiver
                    registerReceiver(readyReceiver,new IntentFilter("com.lorvavo.footylivescores.DBJC"));

                    //Calc dates to load
                    date1 = ApplicationFootballLiveScores.getCurrDate();
                    date2 = DateCalculator.addDaysToSpecificDate(1,ApplicationFootballLiveScores.getCurrDate());

                    //Starting the service to download json for date1
                    Intent intentdate1 = new Intent(this,ServiceDatabaseFiller.class);
                    // The receiver is registered before either load starts, so a quick broadcast
                    // for date1 cannot arrive before anything is listening.
                    intentdate1.putExtra("ACTION",ServiceDatabaseFiller.ACTION_LOAD_THIS_DATE_NEXT);
                    intentdate1.putExtra("date",date1);
                    startService(intentdate1);

                    //starting the service to download json for date2
                    Intent intentdate2 = new Intent(this,ServiceDatabaseFiller.class);
                    intentdate2.putExtra("ACTION",ServiceDatabaseFiller.ACTION_LOAD_THIS_DATE_NEXT);
                    intentdate2.putExtra("date",date2);
                    startService(intentdate2);

                    //Waiting for the service to get ready (all Jsons loaded, with timout of 60 seconds)
                    long start = System.currentTimeMillis();
                    // The loop polls once a second until both flags are set or 60000 ms pass. If
                    // only date1 arrives, it exits after about 61 s and the teams are still
                    // processed with whatever data is loaded.
                    while (System.currentTimeMillis()-start<=60000 && (!isDate1Ready || !isDate2Ready))
                    {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    //Un-registering receiver
                    try {
                        unregisterReceiver(readyReceiver);
                    }catch (Exception e)
                    {
                        // In debug mode the failure is rethrown; otherwise it is printed and the
                        // team scan still runs.
                        if(ApplicationFootballLiveScores.isDebugMode) throw new RuntimeException(e);
                        else e.printStackTrace();
                    }


                    //Running for all fav teams - add matches
                    ArrayList<Integer> favTeams = SingletonFavTeams.getFavTeamsIds(ServiceAddFavTeamsMatches.this);
                    // getFavTeamsIds loads the ids from file when they are not yet in memory. Each
                    // team is checked on this thread, unlike addFavTeam, which starts a new
                    // thread.
                    for (Integer teamId : favTeams) {
                        SingletonFavTeams.checkForMatchesOfOneTeam(teamId);
                    }
                    // The date is stored only after every team is processed, so a run that ends
                    // earlier leaves the key unchanged and the next run in that half-day loads
                    // again. commit writes before returning.
                    filePreferences.edit().putString(key, ApplicationFootballLiveScores.getCurrDate()).commit();
                }

                //Calling next alarm
                Intent oldPushAddTeamIntent = new Intent(this,ServiceAddFavTeamsMatches.class);
                // The alarm repeats this same task, and it is set whether or not the work ran on
                // this call.
                oldPushAddTeamIntent.putExtra(EXTRA_TASK_ID,TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS);
                // Request code 0 and an equal intent give back the same PendingIntent, so
                // AlarmManager.set replaces any alarm already pending for it.
                PendingIntent pOLDPUSHIntent = PendingIntent.getService(this,0,oldPushAddTeamIntent,0);

                // c is the start of the next day. For example, 14:20 becomes 00:00:00.000 of the
                // following day, and that run then falls under key 1.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DAY_OF_YEAR,1);

                mgr.set(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(),pOLDPUSHIntent);
                break;

            default:break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in onCreate once the service has finished its queued intents.
        wl.release();
    }

    /**
     * Broadcasts with no date, or with a date other than date1 or date2, change nothing.
     */
    class JsonReadyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String loadedDate = intent.getStringExtra("date");

            if(loadedDate!=null)
            {
                if(loadedDate.equals(date1)) isDate1Ready = true;
                else if(loadedDate.equals(date2)) isDate2Ready = true;
            }
        }
    }

    class downloadTeamImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int tID = addTeamId;

            //Negative ids are written with a leading underscore
            String num;
            // A negative id such as -42 becomes "_42", giving the URL ending
            // "/logos/80/biglogo_42.png" and the file name "biglogo_42" with no extension.
            if(tID<0) num = "_" + -tID;
            else num = "" + tID;

            Bitmap image = downloadImage(ApplicationFootballLiveScores.SERVER_URL + "/logos/80/biglogo" + num + ".png");
            if(image!=null) saveImage(image, "biglogo" + num);

            return null;
        }

        Bitmap downloadImage(String fileUrl)
        {
            // A malformed URL leaves myFileUrl null, so openConnection below throws and the catch
            // returns a null bitmap.
            URL myFileUrl = null;
            try {
                myFileUrl = new URL(fileUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bitmap bitmap;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the data is not an image; any connection error
                // also yields null. The connection is closed in every case.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            } finally {
                if(conn!=null) conn.disconnect();
            }

            return bitmap;
        }

        void saveImage(Bitmap image, String name)
        {
            try {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + "/Android/com.lorvavo.footylivescores/logos80");
                // mkdirs creates missing parent folders, and its result is ignored when the folder
                // already exists.
                dir.mkdirs();
                File file = new File(dir, name);
                OutputStream fOut = new FileOutputStream(file);
                // PNG is lossless, so the platform ignores the quality value of 85.
                image.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
