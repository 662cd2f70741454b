/*
 * Shows one favourite match in the home-screen widgets and moves through favMatches by position.
 * Each intent carries the last shown position and a direction: next wraps to 0, and previous wraps
 * to the end. The buttons and a self-scheduled alarm both start this service again with the new
 * position. After each draw, it schedules itself 5 s later with ACTION_NEXT_MATCH, so the widget
 * keeps cycling. If there is no match to show, it shows a message layout instead.
 */
package com.lorvavo.footylivescores;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetUpdateService extends IntentService {

    /**
     * The position extra is -1 when absent, so a first "next" shows index 0.
     */
    public static final String EXTRA_ACTION = "action", EXTRA_LAST_MATCH_POSITION_IN_ARRAY = "lastmid";
    public static final int ACTION_NEXT_MATCH = 1, ACTION_PREVIOUS_MATCH = 2;
    public static final int GREEN = 1, RED = 2;

    public WidgetUpdateService()
    {
        super("WidgetUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        int action = intent.getIntExtra(EXTRA_ACTION, ACTION_NEXT_MATCH); //1=btnDown(next), 2=btnUp(previous)

        int lastPos = intent.getIntExtra(EXTRA_LAST_MATCH_POSITION_IN_ARRAY, -1);

        // Loads the list on first use; if it is still null afterwards, currMatch stays null and
        // the message is shown.
        if (ApplicationFootballLiveScores.favMatches == null) ApplicationFootballLiveScores.loadFavMatches();

        Match currMatch = null;

        if (ApplicationFootballLiveScores.favMatches != null) {

            switch (action)
            {
                case ACTION_NEXT_MATCH:
                    //Moves "lastpos" forward / loads the correct match in the arraylist to an object
            synchronized(ApplicationFootballLiveScores.favMatches) {
                // With 3 matches and lastPos 2, the position becomes 3 and wraps to 0. With an
                // empty list it becomes 0, and the size check below leaves currMatch null.
                lastPos++;
                if (lastPos >= ApplicationFootballLiveScores.favMatches.size()) lastPos = 0;

                if (ApplicationFootballLiveScores.favMatches.size() > lastPos)
                    currMatch = ApplicationFootballLiveScores.favMatches.get(lastPos);
            }
                    break;
                case ACTION_PREVIOUS_MATCH:
                    //Moves "lastpos" backwards / loads the correct match in the arraylist to an object
            synchronized(ApplicationFootballLiveScores.favMatches) {
                // From lastPos 0 the position becomes -1 and wraps to size - 1. With an empty list
                // it stays -1, the check below leaves currMatch null, and a later "next" starts
                // again at 0.
                lastPos--;
                if (lastPos < 0) lastPos = ApplicationFootballLiveScores.favMatches.size()-1;

                if (lastPos >= 0 && ApplicationFootballLiveScores.favMatches.size() > lastPos)
                    currMatch = ApplicationFootballLiveScores.favMatches.get(lastPos);
            }
                    break;
            }
        }

        // The widget ids are passed on to every button and alarm intent, so later runs update the
        // same widgets.
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        viewMatch(currMatch,ids,lastPos);
        // Rescheduling happens even when no match was shown, so the widget picks up new favourites
        // within about 5 s.
        autoUpdateIntent(lastPos, ids);

    }

        //Schedules the next automatic widget update
    private void autoUpdateIntent(int lastPos,int[] ids)
    {
        Intent autoUpdateIntent = new Intent(this, WidgetUpdateService.class);
        autoUpdateIntent.setAction("autoupdate");
        autoUpdateIntent.putExtra(EXTRA_LAST_MATCH_POSITION_IN_ARRAY, lastPos);
        autoUpdateIntent.putExtra(EXTRA_ACTION, ACTION_NEXT_MATCH);
        autoUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        // The fixed action "autoupdate" and FLAG_UPDATE_CURRENT give the same PendingIntent on
        // each run with its extras replaced, so setting the alarm replaces the pending one.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0,autoUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();

        long nextUpdate = cal.getTimeInMillis() + 5000;

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdate,pendingIntent);
    }

    private void viewMatch(Match mch,int[] ids, int lastPos)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        RemoteViews mainLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout); //More fav matches exist

        //btnLogo
        Intent startAPpIntent = new Intent(this, ActivityLive.class);
        startAPpIntent.setAction("startAPpIntent");
        startAPpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startAPpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The logo opens ActivityLive in a new, cleared task; the same PendingIntent is reused by
        // the message text.
        PendingIntent actionLogoPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,startAPpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mainLayout.setOnClickPendingIntent(R.id.btnWidgetLogo, actionLogoPendingIntent);

        if(mch==null) //display no "fav matches"
        {
            ApplicationFootballLiveScores scoresme = (ApplicationFootballLiveScores) getApplication();

            RemoteViews noMatchesView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_nomatches_layout);
            noMatchesView.setTextViewText(R.id.appwidget_text,scoresme.getLocaledString("nomatchesMyGames")); //"No matches to show, please go to the app and choose your favorite teams"
            noMatchesView.setOnClickPendingIntent(R.id.appwidget_text, actionLogoPendingIntent); //Already created above
            // Hides the match views and shows the message view in widgetLayout.
            mainLayout.removeAllViews(R.id.widgetLayout);
            mainLayout.addView(R.id.widgetLayout, noMatchesView);
            // widgetMVL holds the match views and is hidden while the message is shown.
            mainLayout.setViewVisibility(R.id.widgetMVL, View.GONE);

        }
        else //display mch
        {
            // A launcher re-applies these views onto the widget it shows, which may hold the message.
            mainLayout.removeAllViews(R.id.widgetLayout);
            mainLayout.setViewVisibility(R.id.widgetMVL, View.VISIBLE);
            //imgLive
            if (!mch.isLive()) //not live
            {
                // INVISIBLE, unlike GONE, keeps the space of the live icon so the layout does not
                // shift.
                mainLayout.setViewVisibility(R.id.imgEventsLive, View.INVISIBLE);
            } else {
                mainLayout.setImageViewResource(R.id.imgEventsLive, R.drawable.blink);
                mainLayout.setViewVisibility(R.id.imgEventsLive, View.VISIBLE);
            }

            //Minutes
            mainLayout.setTextViewText(R.id.txtWidgetMinutes,mch.getStatus());

            //txtTeamNameRightTeam["Swansea"]
            mainLayout.setTextViewText(R.id.txtWidgetTeamNameRightTeam,mch.getrTeamName());

            //txtTeamNameLeftTeam["M.United"]
            mainLayout.setTextViewText(R.id.txtWidgetTeamNameLeftTeam,mch.getlTeamName());

            //txtResRightTeam
            mainLayout.setTextViewText(R.id.txtWidgetResRightTeam,mch.getrTeamRes());

            //txtResLeftTeam
            mainLayout.setTextViewText(R.id.txtWidgetResLeftTeam,mch.getlTeamRes());

            //btnUp(previous)
            Intent btnUpIntent = new Intent(this,WidgetUpdateService.class);
            // The distinct actions keep the up, down and auto-update intents from matching under
            // Intent.filterEquals. Otherwise they would share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would overwrite each one's extras.
            btnUpIntent.setAction("random1"); //this is to make it unique from the original intent with extras ( thus it will not find that "already exists")
            btnUpIntent.putExtra(EXTRA_ACTION,ACTION_PREVIOUS_MATCH);
            // The shown position is stored so that a button press steps from the match currently
            // displayed.
            btnUpIntent.putExtra(EXTRA_LAST_MATCH_POSITION_IN_ARRAY,lastPos);
            btnUpIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
            PendingIntent actionPendingIntent = PendingIntent.getService(getApplicationContext(),0,btnUpIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            mainLayout.setOnClickPendingIntent(R.id.btnUpWidget,actionPendingIntent);

            //btnDown(next)
            Intent btnDownIntent = new Intent(this,WidgetUpdateService.class);
            btnDownIntent.setAction("random2");
            btnDownIntent.putExtra(EXTRA_ACTION,ACTION_NEXT_MATCH);
            btnDownIntent.putExtra(EXTRA_LAST_MATCH_POSITION_IN_ARRAY,lastPos);
            btnDownIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
            PendingIntent nextPendingIntent = PendingIntent.getService(getApplicationContext(),0,btnDownIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            mainLayout.setOnClickPendingIntent(R.id.btnDownWidget,nextPendingIntent);


            //Goes to the specific game of currIndex
            Intent eventActIntent = new Intent(this,ActivityEvent.class);
            eventActIntent.setAction("random3");
            // The match id passed as "mid" lets ActivityEvent open this match.
            eventActIntent.putExtra("mid", mch.getId());
            eventActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            eventActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent gotoMatchPendingIntent = PendingIntent.getActivity(getApplicationContext(),0,eventActIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            mainLayout.setOnClickPendingIntent(R.id.widgetMVL,gotoMatchPendingIntent);
            //End of Goes to the specific game of currIndex

        }
        // Tell the AppWidgetManager to perform an update on the current app widget
        for(int id: ids)  //Real update
            appWidgetManager.updateAppWidget(id, mainLayout);
    }
}
