/*
 * Drives the main scores screen: it shows one day's matches, up to five days either side of today,
 * as a list of league headers, matches, date headers and ad rows, and can switch between active
 * leagues, hidden leagues and the user's own games. Loading is asynchronous: tryLoadDate either
 * renders a date already in loadedDates, or sends ServiceDatabaseFiller a load request behind a
 * blocking progress dialog; JsonReadyReceiver later marks the date loaded and calls
 * viewLoadedDate, which builds the rows from ApplicationFootballLiveScores.cachedDates. Header
 * buttons, the options menu, swipe gestures and the calendar popup all lead into these same calls.
 * Before they leave a list, most of them save its scroll position in lvPos/lvTop so it can be
 * restored for that view and day. Long-pressing a row opens a match or league popup whose actions
 * open other screens, follow teams, or reorder leagues by editing the shared priority map and
 * moving rows inside FragmentListAdapter.
 */
package com.lorvavo.footylivescores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixribex.norbwhirl.NorbWhirlAdLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import peks.android.sql.SqlDataCon;

/**
 * Implements the gesture listener itself, so swipes on the gestureHolderLive overlay reach
 * onGesturePerformed. Several fields below are static and so outlive any single instance of this
 * screen.
 */
public class ActivityLive extends ActivityAutoExit implements OnGesturePerformedListener {
	
	/**
	 * Date string on screen, derived from currDate plus daysFromCur by DateCalculator. It is the
	 * key into cachedDates and loadedDates and is kept in the saved state. Being static, it is
	 * shared by every instance.
	 */
	private static String currVisualisedDate;
	/**
	 * Today's date as returned by ApplicationFootballLiveScores.getCurrDate when Init runs. Every
	 * day offset is applied to this value, and it also serves as the once-a-day marker for the
	 * update prompt.
	 */
	private String currDate;
	/**
	 * Broadcast action OnSmallJsonUpdatedReceiver is registered for; receiving it only redraws the
	 * current rows.
	 */
	public static final String INTENT_SMALLJSON_UPDATED="com.lorvavo.footylivescores.SJUPD";

	
	/**
	 * Preference flags read in onCreate; both default to true, so a missing key counts as not done
	 * yet.
	 */
	public static final String KEY_FIRST_TIME="first_time";
	public static final String KEY_IS_UPGRADE_FROM_1="isupgradefrom1";

	
	/**
	 * Shows how many leagues the list not on screen holds: hidden ones while viewing active, and
	 * the reverse. It is made invisible in My Games and live-only mode, where its text is not a
	 * count.
	 */
	private TextView leaguesCounter;

	/**
	 * Directions understood by FragmentListAdapter.moveLeague.
	 */
	public static final int LEAUGE_MOVEMENT_DIRECTION_UP=0;
	public static final int LEAUGE_MOVEMENT_DIRECTION_DOWN=1;
	public static final int LEAUGE_MOVEMENT_DIRECTION_TOP=2;
	public static final int LEAUGE_MOVEMENT_DIRECTION_BOTTOM=3;
	
	/**
	 * View ids that are also the first index of lvTop and lvPos, which have three rows, so they
	 * must stay within 0 to 2.
	 */
	public static final int FRAGMENT_ID_HIDDEN=0;
	public static final int FRAGMENT_ID_ACTIVE=1;
	public static final int FRAGMENT_ID_MY_GAMES=2;
	
	/**
	 * States passed to changeRefreshButton; only ENABLED leaves the button tappable.
	 */
	public static final int REFRESH_STATE_ENABLED=0;
	public static final int REFRESH_STATE_DISABLED=1;
	public static final int REFRESH_STATE_NONETWORK=2;
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in Init.
	 */
	public static final String SAVED_INSTANCE_CURR_VIS_DATE="CURRVISDATE";
	public static final String SAVED_INSTANCE_DAYS_FC="DAYSFC";
	
	/**
	 * Preference key holding the date on which the update prompt was last shown, which limits the
	 * prompt to once per day.
	 */
	private static final String PREFERENCE_UPDATE_NEED="NEED_CHECK_FOR0";
	
	/**
	 * Which of the three views is listed. It is set at the end of viewLoadedDate, so inside that
	 * method it still holds the previous view.
	 */
	public static int currFragmentID;
	
	/**
	 * Flipped each time Home is tapped while already highlighted; true selects the hidden-leagues
	 * list.
	 */
	private boolean isLastHidden;
	/**
	 * When true, viewLoadedDate keeps only live matches and drops the league headers this leaves
	 * without matches.
	 */
	private static boolean isOnlyLive;
	public static boolean isRefreshNeeded=false;
	
	
	/**
	 * Resource id of the highlighted header button, checked in onClick and reset to Home by the
	 * exit dialog.
	 */
	int headerLastActiveButton;
	
	/**
	 * Id and list position of the row last long-pressed; set before a quick action popup shows and
	 * read by its item handlers.
	 */
	private int mSelectedId;
	private int mSelectedPos;
	
	private String titleExtra;
	
	/**
	 * Days the calendar can move either side of today. Offsets -5 to 5 map to indices 0 to 10
	 * through daysFromCur+MAX_DAYS_FROM_CURR, so arrays indexed that way need 2*5+1 = 11 slots.
	 */
	private static final int MAX_DAYS_FROM_CURR=5;
	
	private GestureLibrary gestureLib;
	
	SharedPreferences file_preferences;
	
	ListView lv;
	
	private FragmentListAdapter mAdapter;
	
	public String query;
	
	private TextView calendarDate;
	/**
	 * Offset in days from currDate; the calendar popup and the gesture limits keep it between
	 * -MAX_DAYS_FROM_CURR and MAX_DAYS_FROM_CURR.
	 */
	private int daysFromCur;
	
	private QuickAction2 calendarQuickAction;
	/**
	 * Application object, set in Init. Being static lets the static DismissDialogRunnable read
	 * localized strings from it.
	 */
	public static ApplicationFootballLiveScores scoresme;
	
	/**
	 * Shown by the ListView when the adapter is empty; each viewLoadedDate call rewrites its texts
	 * and its click handler.
	 */
	private View lvEmptyView;
		
	HeaderButtonViewHolder headerBtnHolder;
	
	/**
	 * pdialogCreatingMatches is replaced each time a load starts, and any older one is dismissed
	 * first, so at most one is referenced.
	 */
	ProgressDialog pdialogCreatingMatches;
	ProgressDialog pdialogDownloadingDate;
	ProgressDialog pdialogFollowTeam;
	
	Runnable refreshBannerTask;
	ContentValues vals;
	
	/**
	 * Saved offset of the first visible row and its index, for each view and day, as [fragment
	 * id][daysFromCur+5]. For example, daysFromCur -2 in the active view is stored at [1][3].
	 */
	int [][]lvTop=new int[3][MAX_DAYS_FROM_CURR*2+1];
	int [][]lvPos=new int[3][MAX_DAYS_FROM_CURR*2+1];
	
	OnNetworkChanged networkReceiver = new OnNetworkChanged();
	JsonReadyReceiver onDateLoadedReceiver=new JsonReadyReceiver();
	OnSmallJsonUpdatedReceiver onSmallJsonUpdatedReceiver=new OnSmallJsonUpdatedReceiver();
	private boolean IS_DEBUG = ApplicationFootballLiveScores.isDebugMode;

	/**
	 * Dates known to be ready in the cache; tryLoadDate renders directly only for dates listed
	 * here. Init seeds it from cachedDates and JsonReadyReceiver adds to it.
	 */
	ArrayList<String> loadedDates=new ArrayList<String>();
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	
       super.onCreate(savedInstanceState,true);
       // Window features must be requested before setContentView; this one lets refreshes show the
       // title-bar spinner.
       requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
       setContentView(R.layout.live);
       
       
       file_preferences=getSharedPreferences("PREFERENCES",Context.MODE_PRIVATE);
       
       // This check comes first because onFirstTime also clears KEY_IS_UPGRADE_FROM_1, so on a
       // fresh install the upgrade step below is skipped.
       if(file_preferences.getBoolean(KEY_FIRST_TIME, true))
       {
    	   onFirstTime();
       }
       if(file_preferences.getBoolean(KEY_IS_UPGRADE_FROM_1, true))
       {
    	   onUpgradeFrom1_to2_();
       }
       
       
       // Three services start on every creation: the database filler, the favourite-team match
       // check and the clean-up service. Init runs after them and may send the filler its first
       // date request.
       Intent intent=new Intent(ActivityLive.this, ServiceDatabaseFiller.class);
       intent.putExtra("ACTION", ServiceDatabaseFiller.ACTION_START);
       startService(intent);
       
       // The receivers are unregistered in onDestroy. Registering them anywhere else would break
       // that pairing.
       registerReceiver(onDateLoadedReceiver, new IntentFilter("com.lorvavo.footylivescores.DBJC"));

       registerReceiver(onSmallJsonUpdatedReceiver, new IntentFilter(INTENT_SMALLJSON_UPDATED));
       registerReceiver(networkReceiver, new IntentFilter("CH_NETWORK"));
	       
	   intent=new Intent(ActivityLive.this, ServiceAddFavTeamsMatches.class);
       intent.putExtra("INTENT_ACTION", ServiceAddFavTeamsMatches.TAKS_ID_CHECK_FOR_MATCHES_ALL_TEAMS);
       startService(intent);
       
       intent=new Intent(ActivityLive.this,ServiceCleanUp.class);
       startService(intent);
       
       Init(savedInstanceState);
		   
       ArrayList<ArrayList<Integer>> defprio=NorbWhirlAdLoader.getDefaultPriority(3,7,2,1,1,
    		   2,9,9,1,2,
    		   7,2,1,7,1,2);
	   
       InitAds(null, 0, ApplicationFootballLiveScores.adsPrioUrl, ApplicationFootballLiveScores.adsIds, ApplicationFootballLiveScores.isAdsDebugMode,true,defprio);
       
        ApplicationFootballLiveScores.analyticsTracker.startNewSession("UA-XXXXXXX-X", this); 
    }
     
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // A time zone change invalidates every cached day. All caches, favourites and loadedDates
        // are dropped, a full preload is requested, the visible date is reloaded, and the flag is
        // cleared so this happens only once. Otherwise the current view is shown, from cache where
        // possible.
        if(ApplicationFootballLiveScores.isChangeTimeZone)
        {
        	ApplicationFootballLiveScores.saveAllThingsIfNeeded();
        	ApplicationFootballLiveScores.cachedDates.clear();
        	ApplicationFootballLiveScores.myGamesMatches.clear();
        	ApplicationFootballLiveScores.favMatches=null;
        	loadedDates.clear();
        	Intent intent=new Intent(ActivityLive.this, ServiceDatabaseFiller.class);
        	intent.putExtra("ACTION", ServiceDatabaseFiller.ACTION_PRELOAD_ALL);
        	startService(intent);
        	forceLoadDate(currVisualisedDate);
        	
        if(pdialogCreatingMatches!=null)
        {
           	 pdialogCreatingMatches.dismiss();
           	 pdialogCreatingMatches=null;
        }
        // Blocking dialog that JsonReadyReceiver dismisses once the visible date is reported
        // loaded; onPause also dismisses it.
        pdialogCreatingMatches=ProgressDialog.show(ActivityLive.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("creatingMatches"));
        pdialogCreatingMatches.setCancelable(false);
        
        ApplicationFootballLiveScores.isChangeTimeZone=false;
        }
        else 
        tryLoadDate(currFragmentID,currVisualisedDate);
        
    }
    
  
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	 // Only the visible date and its offset are kept. The view, the scroll positions and
    	 // live-only mode come from defaults or from static fields.
    	 outState.putString(SAVED_INSTANCE_CURR_VIS_DATE, currVisualisedDate);
    	 outState.putInt(SAVED_INSTANCE_DAYS_FC, daysFromCur);
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	// Records in the application-wide flag that My Games was open when the screen stopped;
    	// Init resets that flag to false.
    	if(currFragmentID==FRAGMENT_ID_MY_GAMES)
    	 ApplicationFootballLiveScores.isMyGamesSelected=true;
    	if(pdialogDownloadingDate!=null&&pdialogDownloadingDate.isShowing())
    	{
    		pdialogDownloadingDate.dismiss();
    	}
    	
    }
    
    @Override
    protected void onDestroy()
    {
    	ApplicationFootballLiveScores.isLiveRunning=false;
    	
        stopService(new Intent(ActivityLive.this, ServiceDatabaseFiller.class));
        
        // Unregisters the three receivers registered in onCreate, then saves application state
        // before the superclass tears down.
        unregisterReceiver(onSmallJsonUpdatedReceiver);
        unregisterReceiver(onDateLoadedReceiver);
        unregisterReceiver(networkReceiver);
        
        ApplicationFootballLiveScores.saveAllThingsIfNeeded();
        
        super.onDestroy();
    }
    
 


	private void onFirstTime()
    {
    	// Seeds DEFAULT_ALERTS, in a separate preference file, from the defaultAlerts string
    	// resource.
    	SharedPreferences file_getFav=getSharedPreferences("FavService.PREF_FAV_MAP_FILE",Context.MODE_PRIVATE);
    	Editor edit=file_getFav.edit();
    	edit.putString("DEFAULT_ALERTS", getResources().getString(R.string.defaultAlerts));
    	edit.commit();
    	
    	File logos80=null;
    	// Deletes the logos40 and logos80 trees under the app's folder on external storage,
    	// together with every file inside them.
    	File sd=Environment.getExternalStorageDirectory();
    	File logos40=new File(sd.getAbsolutePath()+"/Android/com.lorvavo.footylivescores/logos40");
    	RecursiveDeleteFile(logos40);
 	   	logos80=new File(sd.getAbsolutePath()+"/Android/com.lorvavo.footylivescores/logos80");
 	   	RecursiveDeleteFile(logos80);
 	   	
 	   	  // Copies the two bundled sounds into the notifications folder; saveas also records their
 	   	  // media URIs in preferences.
 	   	  saveas(R.raw.footylivescores_end_game, "footylivescores_end_game", "/sdcard/media/audio/notifications/","FootyLiveScores 1");
 	      saveas(R.raw.footylivescores_event_whistle, "footylivescores_event_whistle", "/sdcard/media/audio/notifications/","FootyLiveScores 2");

    	
 	   	Editor editor=file_preferences.edit();
 	 
 	   	 // Clearing both flags makes later launches skip this method and onUpgradeFrom1_to2_.
 	   	 editor.putBoolean(KEY_FIRST_TIME, false);
 	   	 editor.putBoolean(KEY_IS_UPGRADE_FROM_1, false);
		 editor.commit();
		 
    }
    
    
    private void onUpgradeFrom1_to2_()
    {
    	SqlDataCon sql = SqlDataCon.getInstance(this);
        
        // Reads every teamID from the old favTeams table; the cursor is closed before the ids are
        // handed to SingletonFavTeams.
        Cursor favTeams = sql.select("select teamID from favTeams", new String[] {});
        
        ArrayList <Integer> favTeamIds = new ArrayList<Integer>();
        
        while(favTeams.moveToNext())
        	favTeamIds.add(favTeams.getInt(0));
        favTeams.close();
        
        SingletonFavTeams.UpgradeFrom1p0(favTeamIds, ActivityLive.this);
    
    	
    	Editor editor=file_preferences.edit();
 	 
 	   	 // The flag is cleared only after the hand-over returns, so this step repeats on each
 	   	 // creation until it completes once.
 	   	 editor.putBoolean(KEY_IS_UPGRADE_FROM_1, false);
		 editor.commit();
    }
    
    /**
     * Works depth first: children are deleted before their directory, because File.delete removes
     * only empty directories. For a path that does not exist, delete simply returns false.
     */
    void RecursiveDeleteFile(File file) 
    {
        if (file.isDirectory()) 
        {
            for (File child : file.listFiles()) 
            {
                RecursiveDeleteFile(child);
            }
        }

        file.delete();
    }
    
    private void Init(Bundle savedInstanceState)
    {
    	for(int i=0;i<3;i++)
    	{
    		for(int j=0;j<MAX_DAYS_FROM_CURR*2+1;j++)
    		{
    			lvPos[i][j]=0;
	    		lvTop[i][j]=0;
    		}
    	}
    	// scoresme must be set before anything below asks for localized strings.
    	scoresme=(ApplicationFootballLiveScores)this.getApplication();
        
    	ApplicationFootballLiveScores.isLiveRunning=true;
    	
    	// Gestures come from a raw resource and are loaded in onGesturePerformed; the overlay does
    	// not draw strokes.
    	gestureLib=GestureLibraries.fromRawResource(this, R.raw.gestures);
    	
    	GestureOverlayView ov=(GestureOverlayView)findViewById(R.id.gestureHolderLive);
		ov.addOnGesturePerformedListener(this);
		ov.setGestureVisible(false);
	
	
   
     	lv=(ListView)findViewById(R.id.listViewLiveActivity);
     	
     	 WindowManager.LayoutParams lp=new LayoutParams();
     	 lp.width=LayoutParams.MATCH_PARENT;
     	 lp.height=LayoutParams.MATCH_PARENT;
    	 lp.gravity=Gravity.CENTER_HORIZONTAL;
    	 
    	 
		// The empty view is added to the list's parent so that it is in the view tree, since
		// setEmptyView only toggles its visibility. It starts GONE.
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lvEmptyView=li.inflate(R.layout.live_empty_layou, null);
		lvEmptyView.setLayoutParams(lp);
		lvEmptyView.setVisibility(View.GONE);
		((ViewGroup) lv.getParent()).addView(lvEmptyView);
		  
		lv.setEmptyView(lvEmptyView);  
		 
		// Long-press popups are attached here; short taps are handled by the listener below.
		addQuickActionMenu(ActivityLive.this, lv);
		
		lv.setOnItemClickListener(new OnItemClickListener()
	   			{	
	   			@Override
				public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) 
				{
	   				// Only match rows open the event screen; league, date and ad rows do nothing
	   				// on a tap. The scroll position is saved first, so this view and day reopen
	   				// where they were left.
	   				BaseItem currItem=(BaseItem)adapter.getItemAtPosition(position);
	   				if (currItem.getItemType() == BaseItem.ITEM_TYPE_MATCH)
	   					  
	   					{
	   					ActivityEvent.visMatch=(Match)currItem;
						View v = lv.getChildAt(0);
						int top =0;
						top = (v == null) ? 0 : v.getTop();
						lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
						lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
	   					  
	   						Intent evActivity = new Intent(ActivityLive.this, ActivityEvent.class);
	   						evActivity.putExtra("IS_LAST_LIVE", true);
	   						startActivity(evActivity);
	   						
	   				    }

				}
			});
   
	    currDate=ApplicationFootballLiveScores.getCurrDate();
	    
	    // A restored state brings back the previous date and offset; otherwise the screen opens on
	    // today with offset 0.
	    if(savedInstanceState!=null)
	    {
	    	currVisualisedDate=savedInstanceState.getString(SAVED_INSTANCE_CURR_VIS_DATE);
	    	daysFromCur=savedInstanceState.getInt(SAVED_INSTANCE_DAYS_FC);
	    }
	    else
	    {
	    	currVisualisedDate=currDate;
	    	daysFromCur=0;
	    }
	    
    	calendarDate=(TextView)findViewById(R.id.txtCalendarDate);
    	// Shows the date string from index 8 onward in the header.
    	calendarDate.setText(currVisualisedDate.substring(8));
	
	   calendarQuickAction=new QuickAction2(this);
        
	    // Eleven day items, from -5 to +5. setDate receives the offset, and only today is added
	    // with true.
	    ActionItem2 today=new ActionItem2(scoresme);
	    ActionItem2 dayPlus1=new ActionItem2(scoresme);
	    ActionItem2 dayPlus2=new ActionItem2(scoresme);
	    ActionItem2 dayPlus3=new ActionItem2(scoresme);
	    ActionItem2 dayPlus4=new ActionItem2(scoresme);
	    ActionItem2 dayPlus5=new ActionItem2(scoresme);

	        
	    ActionItem2 dayMinus1=new ActionItem2(scoresme);
	    ActionItem2 dayMinus2=new ActionItem2(scoresme);
	    ActionItem2 dayMinus3=new ActionItem2(scoresme);
	    ActionItem2 dayMinus4=new ActionItem2(scoresme);
	    ActionItem2 dayMinus5=new ActionItem2(scoresme);
	    
	
	    today.setDate(0);
        dayPlus1.setDate(1);
        dayPlus2.setDate(2);
        dayPlus3.setDate(3);
        dayPlus4.setDate(4);
        dayPlus5.setDate(5);	    

        dayMinus1.setDate(-1);	    
        dayMinus2.setDate(-2);	    
        dayMinus3.setDate(-3);	    
        dayMinus4.setDate(-4);	    
        dayMinus5.setDate(-5);
        
        
   		
        // Items are added in ascending order, so popup position p means offset p-5: position 0 is
        // -5, position 5 is today and position 10 is +5.
        calendarQuickAction.addActionItem(dayMinus5,false);
        calendarQuickAction.addActionItem(dayMinus4,false);
        calendarQuickAction.addActionItem(dayMinus3,false);
        calendarQuickAction.addActionItem(dayMinus2,false);
        calendarQuickAction.addActionItem(dayMinus1,false);
        calendarQuickAction.addActionItem(today,true);
        calendarQuickAction.addActionItem(dayPlus1,false);
        calendarQuickAction.addActionItem(dayPlus2,false);
        calendarQuickAction.addActionItem(dayPlus3,false);
        calendarQuickAction.addActionItem(dayPlus4,false);
        calendarQuickAction.addActionItem(dayPlus5,false);
        
        
   	 calendarQuickAction.setOnActionItemClickListener(new QuickAction2.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				// Example: tapping position 7 calls changeCurrDate(2).
				changeCurrDate(pos-MAX_DAYS_FROM_CURR);
			}

	
		});
        
        
   	     // Home starts highlighted. The refresh button shows the no-network state if there is no
   	     // connection at start.
   	     headerBtnHolder=new HeaderButtonViewHolder();
	   	 headerBtnHolder.btnHome=(MyImageButton)findViewById(R.id.btnHome);
         headerBtnHolder.btnHome.changeState(true);
         headerLastActiveButton=R.id.btnHome;
         headerBtnHolder.btnCalendar=(MyImageButton)findViewById(R.id.btnCalendar);
         headerBtnHolder.btnFind=(MyImageButton)findViewById(R.id.btnFind);
         headerBtnHolder.btnMyGames=(MyImageButton)findViewById(R.id.btnMyGames);
         headerBtnHolder.btnRefresh=(MyImageButton)findViewById(R.id.btnRefresh); 
         if(!scoresme.isNetworkAvaliable())
         {
        	 changeRefreshButton(REFRESH_STATE_NONETWORK);
         }
         
	    // Startup defaults: active leagues, all matches, refresh flagged as needed, My Games not
	    // selected.
	    isLastHidden=false;
	    isOnlyLive=false;
	    isRefreshNeeded=true;
	    ApplicationFootballLiveScores.isMyGamesSelected=false;
	    
	    currFragmentID=FRAGMENT_ID_ACTIVE;
	    updateCallendarVisualisation();
	    
	    leaguesCounter=(TextView)findViewById(R.id.txtLiveLeaguesCount);

	    
		 // Dates already in the shared cache, for example from an earlier instance, count as
		 // loaded, so they render without a new request.
		 if(ApplicationFootballLiveScores.cachedDates!=null&&ApplicationFootballLiveScores.cachedDates.size()>0)
    	    {
             	for(String i:ApplicationFootballLiveScores.cachedDates.keySet()) 
            	{
             		loadedDates.add(i);
            	}
    	   }
	  
	    	   // The version check runs at most once per date, because showing the prompt stores
	    	   // currDate and the same day is then skipped. latest_version must parse as an
	    	   // integer; if it does not, no prompt is shown.
	    	   if(!file_preferences.getString(PREFERENCE_UPDATE_NEED, "").equals(currDate))
	    	   {
	    	    
	    	   try {
	    		    int versionNumber = this.getPackageManager()
	    		        .getPackageInfo(this.getPackageName(),0).versionCode;
	    		    
	    		        
	    		    if(ApplicationFootballLiveScores.latest_version!=null&&!ApplicationFootballLiveScores.latest_version.equals(""))
	    		    {
	    		    	try {
	    		    		int latestVer=Integer.parseInt(ApplicationFootballLiveScores.latest_version);
	    		    	
	    		    	// Prompts only when the installed versionCode is lower than the published
	    		    	// number; the Update button opens the app's store page.
	    		    	if(versionNumber<latestVer)
	    		    	{
	    		    		file_preferences.edit().putString(PREFERENCE_UPDATE_NEED, currDate).commit();
	    		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		        	 builder.setCancelable(false)
				    		 .setPositiveButton("Update", new DialogInterface.OnClickListener() { 
							   		   public void onClick(DialogInterface dialog, int id) {
							   		        	 Intent i=new Intent(Intent.ACTION_VIEW);i.setData(Uri.parse("market://details?id=com.lorvavo.footylivescores"));
							   		        	 ActivityLive.this.startActivity(i);
							   		        	 dialog.dismiss();
							   		    	  }})
							 .setNegativeButton(scoresme.getLocaledString("Cancel"), null)
				    		.setMessage(scoresme.getLocaledString("downUpdate"))
				       		.create().show();
				     
	    		    	}
	    		    	}catch (NumberFormatException e)
	    		    	{
	    		    		
	    		    	}
	    		    	
	    		    }
	    		    
	    		} catch (Exception e) {
	    		    e.printStackTrace();
	    		}
	    	   
	    	   }
	    	   
	    	   // Counts launches until the user taps Rate. Example: counts 1 to 19 are just
	    	   // stored; on the 20th the rate dialog opens and the stored count goes back to 0.
	    	   if(!file_preferences.getBoolean("dontshowagain", false) ) 
	           {
	                 SharedPreferences.Editor editor = file_preferences.edit();

	                 long launch_count = file_preferences.getLong("launch_count", 0) + 1;
	                 if (launch_count >= 20) 
	                 { 
	                    showRateDialog(); 
	                    launch_count=0;
	                 }

	                 editor.putLong("launch_count", launch_count);
	             
	                 editor.commit();
	            }
	    	
	    	   

	}
    
    
    private void changeCurrDate(int daysfc)
    {
	    // The calendar stays disabled until viewLoadedDate enables it again, which blocks further
	    // day changes while a load is pending.
	    setCalendarButtonState(false);
    	// Scroll is saved under the old offset before daysFromCur changes, so each day keeps its
    	// own position.
    	View v = lv.getChildAt(0);
		int top =0;
		top = (v == null) ? 0 : v.getTop();
		lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
		lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
	    daysFromCur=daysfc;
		 // Example: currDate with daysfc -3 gives the date three days earlier, and that string
		 // becomes the cache key for the load.
		 currVisualisedDate=DateCalculator.addDaysToSpecificDate(daysFromCur, currDate);
		 calendarDate.setText(currVisualisedDate.substring(8));
		 tryLoadDate(currFragmentID,currVisualisedDate);
    }
    
    private void forceLoadDate(String date)
    {
    	View v = lv.getChildAt(0);
		int top =0;
		top = (v == null) ? 0 : v.getTop();
		lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
		lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
    	// Dropping the date from both caches makes tryLoadDate and viewLoadedDate treat it as
    	// unloaded until the next load broadcast, so the old rows are not reused.
    	loadedDates.remove(date);
    	ApplicationFootballLiveScores.cachedDates.remove(date);
    	loadDate(date);
    }
    
    private void loadDate(String date)
    {
    	// Sends one date request to ServiceDatabaseFiller; no dialog is shown here, callers do
    	// that.
    	Intent intent=new Intent(ActivityLive.this, ServiceDatabaseFiller.class);
     	intent.putExtra("ACTION", ServiceDatabaseFiller.ACTION_LOAD_THIS_DATE_NEXT);
    	intent.putExtra("date", date);
     	startService(intent);
    }
    
    private void tryLoadDate(int fragmentID,String date)
    {
    	
    	// A date in loadedDates is rendered at once. Any other date gets the blocking dialog and a
    	// request, and it is shown when JsonReadyReceiver reports it.
    	if(loadedDates.contains(date))
    	{
    		viewLoadedDate(fragmentID);
    	}
    	else
    	{
    	 if(pdialogCreatingMatches!=null)
         {
    		 pdialogCreatingMatches.dismiss();
         	 pdialogCreatingMatches=null;
         }
         pdialogCreatingMatches=ProgressDialog.show(ActivityLive.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("creatingMatches"));
         pdialogCreatingMatches.setCancelable(false);
    		loadDate(date);
    	}
   		
    }

    // Waits up to about 300 ms for the date to appear in the cache.
    private ApplicationFootballLiveScores.MatchesForDate getMatchesForDate(String date)
    {
    	
    	
    	// Returns the first non-null lookup. After 60 misses it gives null, which viewLoadedDate
    	// answers with a new load request.
    	ApplicationFootballLiveScores.MatchesForDate day=null;
    	int i=0;
    	while(day==null&&!(i==60))
    	{
    		day=ApplicationFootballLiveScores.cachedDates.get(date);
    		if(day!=null)
    		return day;
    		else
    		{
    			try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    		i++;
    	}
    	
    	return null;
    }
    
     private void viewLoadedDate(int fragmentId)
   {
	 // Re-enables the calendar that changeCurrDate disabled.
	 setCalendarButtonState(true);
	 ArrayList<BaseItem> listedItems=null;
	 
	 StringBuilder emptyString=new StringBuilder("");
	 
	 boolean isBugClickReload=false;

	 boolean isAdsNeeded=true;
		// Stays at Integer.MIN_VALUE in My Games and in live-only mode; the counter view is
		// invisible in those modes.
		int otherLeagueCounter=Integer.MIN_VALUE;
		// Live-only titles and empty text are set first, and each case below skips its own titles
		// when isOnlyLive is set.
		if(isOnlyLive)
		{
			titleExtra=scoresme.getLocaledString("liveTitle");
			emptyString.append(scoresme.getLocaledString("nomatchesLive"));
			ApplicationFootballLiveScores.updateTitleBar(ActivityLive.this, scoresme.isNetworkAvaliable(), titleExtra);
		}
		
		// currFragmentID still holds the old view here, so the page view is sent only when
		// switching into My Games; tracker errors are ignored.
		if(fragmentId==FRAGMENT_ID_MY_GAMES&&currFragmentID!=FRAGMENT_ID_MY_GAMES)
		{
			try
			{
			ApplicationFootballLiveScores.analyticsTracker.trackPageView("/MyGamesView");
			}catch(Exception e)
			{
				
			}
		}
		
		ApplicationFootballLiveScores.MatchesForDate today=getMatchesForDate(currVisualisedDate);
		
		// The date was in loadedDates but is not in the cache, so it is requested again and
		// nothing is redrawn now; the next load broadcast redraws.
		if(today==null)
		{
			loadDate(currVisualisedDate);
			return ;
		}
		
		switch(fragmentId)
		{
			case FRAGMENT_ID_HIDDEN:
			{	
				// In live-only mode the cached list is cloned, because the filter below removes
				// rows and must not change the cached day. Otherwise the cached list itself is
				// shown and edited.
				if (isOnlyLive)
	    			listedItems=(ArrayList<BaseItem>)today.hiddenLeagues.clone();
				else	
				{
					listedItems=today.hiddenLeagues;
					otherLeagueCounter=getLeaguesFromList(today.activeLeagues);
					titleExtra=scoresme.getLocaledString("hiddenTitle");
					emptyString.append(scoresme.getLocaledString("nomatchesHidden"));
					ApplicationFootballLiveScores.updateTitleBar(ActivityLive.this, scoresme.isNetworkAvaliable(), titleExtra);
				}
				break;
			}
			case FRAGMENT_ID_ACTIVE:
			{	
				if (isOnlyLive)
	    			listedItems=(ArrayList<BaseItem>)today.activeLeagues.clone();
				else
				{
					listedItems=today.activeLeagues;
					otherLeagueCounter=getLeaguesFromList(today.hiddenLeagues);
					titleExtra=scoresme.getLocaledString("activeTitle");
					// Only the active view turns the empty view into a tap-to-reload target.
					isBugClickReload=true;
					
					ApplicationFootballLiveScores.updateTitleBar(ActivityLive.this, scoresme.isNetworkAvaliable(), titleExtra);
				}
				break;
			}
			case FRAGMENT_ID_MY_GAMES:
			{	
				
				// My Games gets no ad rows and is built from favMatches rather than from the day
				// cache.
				isAdsNeeded=false;
				
				if (!isOnlyLive)
				{
					titleExtra=scoresme.getLocaledString("mygamesTitle");
					emptyString.append(scoresme.getLocaledString("nomatchesMyGames"));
					ApplicationFootballLiveScores.updateTitleBar(ActivityLive.this, scoresme.isNetworkAvaliable(), titleExtra);
				}
				
				// favMatches is loaded on first use. The copy below is taken while holding its
				// lock, so other code that locks the same list cannot change it mid-copy.
				if(ApplicationFootballLiveScores.favMatches==null)
   					 ApplicationFootballLiveScores.loadFavMatches();
   				
   				if(ApplicationFootballLiveScores.favMatches.size()==0)
   				{
   						listedItems=null;
   				}
   				else
   				{
   					ArrayList<Match> myGamesMatches=new ArrayList<Match>();
   					int i;
   					synchronized (ApplicationFootballLiveScores.favMatches) {
   					for(i=0;i<ApplicationFootballLiveScores.favMatches.size();i++)
   						myGamesMatches.add(ApplicationFootballLiveScores.favMatches.get(i));
   					}
   					
   					
					// Sorting puts equal dates next to each other, so one DateItem heads each run.
					// Example: dates A, A, B become DateItem A, match, match, DateItem B, match.
					Collections.sort(myGamesMatches, new MyGamesComparator());
						
					listedItems= new ArrayList<BaseItem>();
						
						String lastDate="";

						
						for(i=0;i<myGamesMatches.size();i++)
						{
							Match mch=myGamesMatches.get(i);
							
							if(mch.getDateTime().equals(lastDate))
							{
								listedItems.add(mch);
							}
							else
							{
								lastDate=mch.getDateTime();
								DateItem dt=new DateItem(i);
								dt.setDate(lastDate);
								listedItems.add(dt);
								listedItems.add(mch);
							}
							
							
						}
						
						// In live-only mode the grouped list is replaced by the bare sorted
						// matches, so no date headers remain.
						if (isOnlyLive)
			    			listedItems=(ArrayList<BaseItem>)myGamesMatches.clone();
						
						myGamesMatches=null;
   				}
				break;
			}
			
		}
		
		
	   	    // Ads from an earlier pass are removed before filtering, so they cannot sit between
	   	    // headers during the collapse below.
	   	    if(listedItems!=null&&isAdsNeeded)
	   	    {
	   	    	Iterator<BaseItem> iter=listedItems.iterator();
	   	    	while(iter.hasNext())
	   	    	 {
	   	    		 if(iter.next().getItemType()==BaseItem.ITEM_TYPE_NORBWHIRL_AD)
	   	    			 iter.remove();
	   	    	 }
	   		  }
	   	 
	    
		 if(isOnlyLive&&listedItems!=null)
		    {
		    	// Drops non-live matches, then removes each league header directly followed by
		    	// another header, and finally a trailing header. Example: L1, m1 live, L2, m2
		    	// ended, L3 becomes L1, m1, L2, L3, then L1, m1, L3, then L1, m1.
		    	Iterator<BaseItem> iter=listedItems.iterator(); 
		    	while(iter.hasNext())
		    	{
		    		BaseItem item=iter.next();
		    		if(item.getItemType()==BaseItem.ITEM_TYPE_MATCH)
			    	{
			    		Match mch=(Match)item;
			    		if(!mch.isLive())
			    			iter.remove();
			    	}
		    	}
		    	 
		    	 // Stepping i back after a removal rechecks the same index against its new
		    	 // neighbour.
		    	 for(int i=0;i<listedItems.size()-1;i++)
		    	 {
		    		if(listedItems.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE
		    				&&listedItems.get(i+1).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
		    		{
		    			listedItems.remove(i);
		    			i--;
		    		}
		    	 }
			    if(listedItems.size()>0&&listedItems.get(listedItems.size()-1).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
			    	listedItems.remove(listedItems.size()-1);
			    
		    }
		 
			if(listedItems!=null)
	   		{
				if(isAdsNeeded)
			    {
						// Ad rows are reinserted scanning from index 1: one before the second
						// league header, then one before every fourth header after that, that is
						// the 6th, 10th and so on.
						Iterator<BaseItem> iter=listedItems.iterator();
			    		while(iter.hasNext())
			    		{
			    			if(iter.next().getItemType()==BaseItem.ITEM_TYPE_NORBWHIRL_AD)
			    				iter.remove();
			    		}
			    		
				    	boolean isAdNeededNext=true;
						int leaguesCounter=0;
						int adTypeCounter=0;
						// Trace with headers L1, L2, L3 and on: L2 gets an ad, is rechecked after
						// the shift and counts as 1; L3, L4 and L5 bring the count to 4, so L6
						// gets the next ad. Row numbers cycle through adTypeCounter modulo
						// adsRowsInLiveActivity.
						for(int i=1;i<listedItems.size();i++)
							if(listedItems.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
							{
								if(isAdNeededNext)
								{
									listedItems.add(i, new NorbwhirlAd(0, adTypeCounter%ApplicationFootballLiveScores.adsRowsInLiveActivity));
									adTypeCounter++;
									isAdNeededNext=false;
									leaguesCounter=0;
								}
								else
								{
									leaguesCounter++;
									if(leaguesCounter==4)
									isAdNeededNext=true;
								}
							}
			    		
			    }
			}
			else
				listedItems=new ArrayList<BaseItem>();
			   		
	
	 // Prefixing an empty string turns the int into text for setText.
	 leaguesCounter.setText(""+otherLeagueCounter);
	 // Active view: four fixed texts, and a tap on the empty view forces a reload of the visible
	 // date, the same steps as the refresh button. Other views: a single message and a click
	 // handler that does nothing.
	 if(isBugClickReload)
		 {
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty1)).setText(scoresme.getLocaledString("nomatchesActive1"));
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty2)).setText(scoresme.getLocaledString("nomatchesActive2"));
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty3)).setText(scoresme.getLocaledString("nomatchesActive3"));
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty4)).setText(scoresme.getLocaledString("nomatchesActive4"));
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty2)).setVisibility(View.VISIBLE);
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty3)).setVisibility(View.VISIBLE);
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty4)).setVisibility(View.VISIBLE);
		  lvEmptyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeRefreshButton(REFRESH_STATE_DISABLED);
				setProgressBarIndeterminateVisibility (true);	
				forceLoadDate(currVisualisedDate);
				    if(pdialogCreatingMatches!=null)
		            {
		            	 pdialogCreatingMatches.dismiss();
		            	 pdialogCreatingMatches=null;
		            }
				    pdialogCreatingMatches=ProgressDialog.show(ActivityLive.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("creatingMatches"));
				    pdialogCreatingMatches.setCancelable(false);
                
			}
		  });
		 
		 }
	 else
	 {
		 lvEmptyView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			  });
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty1)).setText(emptyString.toString());
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty2)).setVisibility(View.GONE);
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty3)).setVisibility(View.GONE);
		 ((TextView) lvEmptyView.findViewById(R.id.txtLiveEmpty4)).setVisibility(View.GONE);
	 }
	 
	// The adapter is created once; later calls only hand it the new list, so the ListView stays
	// bound to the same adapter object.
	if(mAdapter==null)
	{
		mAdapter=new FragmentListAdapter(ActivityLive.this, listedItems, lv);
		lv.setAdapter(mAdapter);
		
	}
	else
	{
		mAdapter.setItems(listedItems);
		mAdapter.notifyDataSetChanged();
		
	}
	
	
	
	// Updated only after rendering, which the My Games page-view check above relies on.
	currFragmentID=fragmentId;
	 
	
	try{
	 // Restores the position saved for this view and day; exceptions from a saved position that
	 // does not fit the new list are ignored.
	 lv.setSelectionFromTop(lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR], lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]);
	}catch (Exception e){}
		
	

   }
   
    
    /**
     * Orders My Games by compareTwoDates on the date. On equal dates it compares the status text
     * when both contain ':', puts a status with ':' after one without, and otherwise compares
     * server time. Example: statuses '15:00' and 'FT' on one date put the 'FT' match first.
     */
    class MyGamesComparator implements Comparator<Match>
    {
  	        @Override
		    public int compare(Match m1, Match m2)
		    {
		    	
		    	int cmp=ApplicationFootballLiveScores.compareTwoDates(m1.getDateTime(), m2.getDateTime());
		    	if(cmp==0)
		    	{
		    		if(m1.getStatus().contains(":")&&m2.getStatus().contains(":"))
		    		{
		    			cmp=m1.getStatus().compareTo(m2.getStatus());
		    		}
		    		else
		    		if(m1.getStatus().contains(":"))
		    			cmp=1;
		    		else
		    		if(m2.getStatus().contains(":"))
		    			cmp=-1;
		    		else
		    			cmp=m1.getServerTime().compareTo(m2.getServerTime());
		    		
		    	}
		    
		    	return cmp;
		    }
	
	       
    }
    
    /**
     * One holder type serves every row layout; getView fills only the fields of the layout it
     * inflates, so the other fields stay null for that row.
     */
    static public class ViewHolder {
        public TextView txtResult;
        public TextView txtTeamPos;
        
        public TextView txtMinutes;
        
        //result
        public TextView txtTeamNameLeft;
        public TextView txtTeamNameRight;
        public TextView txtLTeamResult;
        public TextView txtRTeamResult;
        public ImageView btnAddToFav;
        public ImageView imgLive;
        public RelativeLayout layout;
        public LinearLayout adView;
        //league
        public TextView txtLeagueName;
        public ImageView imgFlag;
        public TextView txtCountryName;
        public ImageView btnCloseLeague;
        
        //date text
        public TextView txtDate;
        
       
    }
    
    /**
     * DISABLED and NONETWORK both make the button sticky and untappable and differ only in
     * drawable; ENABLED restores the normal drawable and the unpressed state. Any other value
     * changes nothing.
     */
    public void changeRefreshButton(int state)
	 {
	        switch(state)
	  	    {
	       		case REFRESH_STATE_ENABLED:
	       		{
	       			headerBtnHolder.btnRefresh.setEnabled(true);
	  		  	    headerBtnHolder.btnRefresh.setDrawableLocalized("refresh",scoresme); 
	  		  	    headerBtnHolder.btnRefresh.setStickable(false);
	  		  	    headerBtnHolder.btnRefresh.changeState(false);
	       			break;
	       		}
	       		case REFRESH_STATE_DISABLED:
	       		{
	       			headerBtnHolder.btnRefresh.setEnabled(false);
	       			headerBtnHolder.btnRefresh.setStickable(true);
	  		  	    headerBtnHolder.btnRefresh.setDrawableLocalized("refresh_working",scoresme);
	       			break;
	       		}
	       		case REFRESH_STATE_NONETWORK:
	       		{
	       			headerBtnHolder.btnRefresh.setEnabled(false);
	       			headerBtnHolder.btnRefresh.setStickable(true);
	       			headerBtnHolder.btnRefresh.setDrawableLocalized("refreshnonet",scoresme);
	       			break;
	       		}
	  	    }
	 }
    	 
  
    
    public void onClick(View v)
    { 
    
    	
    	// Refresh puts the button into its working state, turns the title spinner on, discards and
    	// re-requests the visible date, and blocks with a dialog until the load broadcast arrives.
    	if (v.getId() == R.id.btnRefresh)
	      {
    		
    		changeRefreshButton(REFRESH_STATE_DISABLED);		  	     
    		setProgressBarIndeterminateVisibility(true);
    		forceLoadDate(currVisualisedDate);
    		 if(pdialogCreatingMatches!=null)
             {
            	 pdialogCreatingMatches.dismiss();
            	 pdialogCreatingMatches=null;
             }
    		 pdialogCreatingMatches=ProgressDialog.show(ActivityLive.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("creatingMatches"));
    		 pdialogCreatingMatches.setCancelable(false);
    		 
		}
    	else if (v.getId() == R.id.btnFind)
		{
			// Opens search and saves the current scroll position for this view and day.
			Intent intent=new Intent(ActivityLive.this, ActivitySearch.class);
	        startActivity(intent);
	        View vx = lv.getChildAt(0);
	        int top =0;
			top = (vx == null) ? 0 : vx.getTop();
			lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
			lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
			
			
		}
    	else if (v.getId()==R.id.btnMyGames)
		{
    		
    		
    		// Ignored when My Games is already highlighted. Otherwise the calendar and the counter
    		// are hidden and the list is rebuilt from favourites.
    		if(headerLastActiveButton!=R.id.btnMyGames)
			{
    			isOnlyLive=false;
    			
    			View vx = lv.getChildAt(0);
    			int top =0;
				top = (vx == null) ? 0 : vx.getTop();
				lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
				lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
    			
    			
    			 headerBtnHolder.getButtonById(headerLastActiveButton).changeState(false);
 		         headerBtnHolder.getButtonById(R.id.btnHome).setDrawableLocalized("home",scoresme); 
 		         
 		         headerLastActiveButton=R.id.btnMyGames;
 		         headerBtnHolder.btnMyGames.changeState(true);
 		        
 		      
 		         setCalendarButtonState(false);
 		         leaguesCounter.setVisibility(View.INVISIBLE);
 		         viewLoadedDate(FRAGMENT_ID_MY_GAMES);
		    }
		}
    	else if (v.getId()==R.id.btnHome)
		{
    		// Live-only mode is cleared on Home, so the check below always shows the counter
    		// again.
    		isOnlyLive=false;
    		View vx = lv.getChildAt(0);
			int top =0;
			top = (vx == null) ? 0 : vx.getTop();
			lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
			lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
			setCalendarButtonState(true);
			
			if(!isOnlyLive)
 	    	leaguesCounter.setVisibility(View.VISIBLE);
			
			// A second tap on a highlighted Home switches between the active and hidden lists. A
			// first tap only moves the highlight and reopens whichever of the two was last chosen.
			if(headerLastActiveButton==R.id.btnHome)
	        		    isLastHidden=!isLastHidden;
	        else
	         {
	        		 headerBtnHolder.getButtonById(headerLastActiveButton).changeState(false);
	          		 headerBtnHolder.btnHome.changeState(true);
	          		 headerLastActiveButton=R.id.btnHome;
	         }
	    	  
	    	 
	    	 if(isLastHidden)
	    	  {
	    		  headerBtnHolder.btnHome.setDrawableLocalized("active_active",scoresme);
	    		  tryLoadDate(FRAGMENT_ID_HIDDEN,currVisualisedDate);
	    	  }
	    	 else
	    	 {
	    		  headerBtnHolder.btnHome.setDrawableLocalized("hidden_active",scoresme);
	    		  tryLoadDate(FRAGMENT_ID_ACTIVE,currVisualisedDate);
	    	 }
	    		
	   }
    	else if(v.getId()==R.id.btnCalendar)
	    {
	    	// The calendar button is disabled for 600 ms, so a quick second tap cannot reopen the
	    	// popup.
	    	headerBtnHolder.btnCalendar.setEnabled(false);
	    	headerBtnHolder.btnCalendar.postDelayed(new Runnable() {
				@Override
				public void run() {
					headerBtnHolder.btnCalendar.setEnabled(true);
				}
			}, 600);
	    	
	    	calendarQuickAction.show(v);
	   }
    	
  
    }
    
    class HeaderButtonViewHolder 
    {
    	MyImageButton btnRefresh;
        MyImageButton btnFind;
        MyImageButton btnHome;
        MyImageButton btnCalendar;
        MyImageButton btnMyGames;
        
        /**
         * Returns null for an id that is none of the five header buttons.
         */
        public MyImageButton getButtonById(int id)
    	{
    		return ( id==R.id.btnRefresh?btnRefresh:
	  	             (id==R.id.btnFind?btnFind:
	  	             (id==R.id.btnMyGames?btnMyGames:
	  	             (id==R.id.btnHome?btnHome:
	  	             (id==R.id.btnCalendar?btnCalendar:null)))));
    	}
    }
  
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater inflater = getMenuInflater();
    	
    	// The debug flag picks a different menu resource. Both must contain menuLiveShowAll, since
    	// onPrepareOptionsMenu retitles it in either mode.
    	if(IS_DEBUG)
    		inflater.inflate(R.menu.debug_live_activity_menu, menu);
    	else
    		inflater.inflate(R.menu.live_activity_menu, menu);
        return true;
    }
    
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
    	
		// The item's title names the mode a tap would switch to, for example Show all while only
		// live matches are listed.
		if (isOnlyLive)
			menu.findItem(R.id.menuLiveShowAll).setTitle(scoresme.getLocaledString("menuShowAll"));
		else
			menu.findItem(R.id.menuLiveShowAll).setTitle(scoresme.getLocaledString("menuShowLive"));
		
		
		// Only the release menu is retitled with localized strings.
		if(!IS_DEBUG)
		{
			menu.findItem(R.id.menuLiveRate).setTitle(scoresme.getLocaledString("Rate"));
			menu.findItem(R.id.menuLiveMore).setTitle(scoresme.getLocaledString("menuMore"));
			menu.findItem(R.id.menuLiveContactUs).setTitle(scoresme.getLocaledString("menuContactUs"));
			menu.findItem(R.id.menuLiveExit).setTitle(scoresme.getLocaledString("menuExit"));
			menu.findItem(R.id.menuLiveMyTeams).setTitle(scoresme.getLocaledString("menuMyTeams"));
			menu.findItem(R.id.menuLiveRefresh).setTitle(scoresme.getLocaledString("menuRefresh"));
			menu.findItem(R.id.menuLiveReload).setTitle(scoresme.getLocaledString("menuReloadAll"));
			menu.findItem(R.id.menuLiveSettings).setTitle(scoresme.getLocaledString("menuSettings"));
			menu.findItem(R.id.menuLiveTutorial).setTitle(scoresme.getLocaledString("menuTutorial"));
		}
		
       return super.onPrepareOptionsMenu(menu);
  }
	
	public void showRateDialog()
	{
		// Cancelable dialog with Rate and Share buttons. Only Rate sets dontshowagain, so sharing
		// or dismissing leaves the launch counter running.
		final Dialog dlg =new Dialog(ActivityLive.this);
    	dlg.setCancelable(true);
    	
    	LinearLayout mainLayout=(LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rate_layout, null);
    	RelativeLayout layout=(RelativeLayout)mainLayout.findViewById(R.id.relLayoutRate);
    	((TextView)layout.findViewById(R.id.txtRate1)).setText(scoresme.getLocaledString("RateText"));
    	((TextView)layout.findViewById(R.id.txtRate2)).setText(scoresme.getLocaledString("ShareText"));
    	ImageButton btnRate=(ImageButton)layout.findViewById(R.id.btnRate);
        btnRate.setImageResource(scoresme.getLocaledDrawableID("rate"));
        ImageButton btnShare=(ImageButton)layout.findViewById(R.id.btnShare);
        btnShare.setImageResource(scoresme.getLocaledDrawableID("share"));
        
        btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   // Share sends the store link as plain text through the system chooser, then
				   // closes the dialog.
				   Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				   sharingIntent.setType("text/plain");
				   String shareBody = "https://market.android.com/details?id=com.lorvavo.footylivescores";
				   sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				   startActivity(Intent.createChooser(sharingIntent, "Share via")); 
				   dlg.dismiss();
			}
		});
        
		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorvavo.footylivescores")));
				file_preferences.edit().putBoolean("dontshowagain", true).commit();
				dlg.dismiss();
			}
		});
		// FEATURE_NO_TITLE has to be requested before setContentView on the dialog.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(mainLayout);
		dlg.show();
		
	
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		// handled stays false for unknown items and for the three debug actions, which return
		// false after running.
		boolean handled=false;
    	int id=item.getItemId();
    	if(id==R.id.menuLiveRate)
    	{
    		showRateDialog();
    		
    		handled=true;
    	}
    	else
    	if(IS_DEBUG&&id==R.id.menuLiveAddAllLiveMatchesToFav)
    	{
    		// Debug: marks every live match in the current list as a favourite; the next branch
    		// marks all matches.
    		ArrayList<BaseItem> items=mAdapter.getItems();
    		
    		for(BaseItem bitem:items)
    		{
    			if(bitem.getItemType()==BaseItem.ITEM_TYPE_MATCH&&((Match)bitem).isLive())
    			{
    				ApplicationFootballLiveScores.addFavMatch((Match)bitem);
    			}
    		}
    	}
    	else
    	if(IS_DEBUG&&id==R.id.menuLiveAddAllMatchesToFav)
    	{
    		ArrayList<BaseItem> items=mAdapter.getItems();
    		
    		for(BaseItem bitem:items)
    		{
    			if(bitem.getItemType()==BaseItem.ITEM_TYPE_MATCH)
    			{
    				ApplicationFootballLiveScores.addFavMatch((Match)bitem);
    			}
    		}
    	}
    	else
    	if(IS_DEBUG&&id==R.id.menuLiveTest)
    	{
    		// Debug: times one save of favourite matches and shows the milliseconds in a toast.
    		long start=System.currentTimeMillis();
    		ApplicationFootballLiveScores.saveFavMatchesIfNeeded();	
    		Toast.makeText(this, ""+(System.currentTimeMillis()-start), Toast.LENGTH_SHORT).show();
    	}
    	else
        if(id==R.id.menuLiveRefresh)
        {
        	// Same steps as the header refresh button.
        	changeRefreshButton(REFRESH_STATE_DISABLED);
           	setProgressBarIndeterminateVisibility(true);
        	forceLoadDate(currVisualisedDate);
           	 if(pdialogCreatingMatches!=null)
             {
            	 pdialogCreatingMatches.dismiss();
            	 pdialogCreatingMatches=null;
             }
           	 pdialogCreatingMatches=ProgressDialog.show(ActivityLive.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("creatingMatches"));
        	 pdialogCreatingMatches.setCancelable(false);
        	 handled=true;
         }
        else if (id==R.id.menuLiveReload)
        {
        	
        	// Full reload: saves, empties every shared cache and loadedDates, requests a preload
        	// of all days, then reloads the visible date behind a blocking dialog.
        	ApplicationFootballLiveScores.saveAllThingsIfNeeded();
        	ApplicationFootballLiveScores.cachedDates.clear();
        	ApplicationFootballLiveScores.myGamesMatches.clear();
        	ApplicationFootballLiveScores.favMatches=null;
        	loadedDates.clear();
        	
        	Intent intent=new Intent(ActivityLive.this, ServiceDatabaseFiller.class);
        	intent.putExtra("ACTION", ServiceDatabaseFiller.ACTION_PRELOAD_ALL);
        	startService(intent);
        	forceLoadDate(currVisualisedDate);
        	
        if(pdialogCreatingMatches!=null)
        {
           	 pdialogCreatingMatches.dismiss();
           	 pdialogCreatingMatches=null;
        }
        pdialogCreatingMatches=ProgressDialog.show(ActivityLive.this, scoresme.getLocaledString("Loading"), scoresme.getLocaledString("creatingMatches"));
        pdialogCreatingMatches.setCancelable(false);
        handled=true;
        }
        else if(id==R.id.menuLiveShowAll)
        {
        	// Toggles live-only mode and redraws from the cache without a network load. The
        	// counter comes back only outside My Games.
        	if(isOnlyLive)
			{
        		isOnlyLive=false;
        		if(currFragmentID!=FRAGMENT_ID_MY_GAMES)
        			leaguesCounter.setVisibility(View.VISIBLE);
			}
        	else
        	{
        		isOnlyLive=true;
        		leaguesCounter.setVisibility(View.INVISIBLE);
        	}
        	viewLoadedDate(currFragmentID);
        	handled=true;
        }
        else
        if(id==R.id.menuLiveMyTeams)
        {
        	// This item and the next three each save the scroll position and open another screen;
        	// REORDER_TO_FRONT brings an instance that is already running to the front instead of
        	// creating a new one.
        	View vx = lv.getChildAt(0);
        	int top =0;
			top = (vx == null) ? 0 : vx.getTop();
			lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
			lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
        	
        	Intent intent=new Intent(ActivityLive.this, ActivityFavTeams.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	handled=true;
        	
        }
        else
        if(id==R.id.menuLiveSettings)
        {
        	View vx = lv.getChildAt(0);
        	int top =0;
			top = (vx == null) ? 0 : vx.getTop();
			lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
			lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
        	
        	Intent intent=new Intent(ActivityLive.this, ActivitySettings.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	handled=true;
        	
        }
        else
        if(id==R.id.menuLiveTutorial)
        {
        	View vx = lv.getChildAt(0);
        	int top =0;
			top = (vx == null) ? 0 : vx.getTop();
			lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
			lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
        	
        	Intent intent=new Intent(ActivityLive.this, ActivityTutorial.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	handled=true;
        	
        }
        else
        if(id==R.id.menuLiveContactUs)
        {
        	View vx = lv.getChildAt(0);
        	int top =0;
			top = (vx == null) ? 0 : vx.getTop();
			lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
			lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
        	
        	Intent intent=new Intent(ActivityLive.this, ActivityContactUs.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
        	handled=true;
        	
        }
        else
        if(id==R.id.menuLiveExit)
		{
			// Exit goes through onBackPressed, so it asks for confirmation too.
			onBackPressed();
			handled=true;
        	
		}
        
        return handled;
        
        
        
	}
      
    /**
     * Adapter over a BaseItem list that it keeps by reference. moveLeague and filterByMatchName
     * edit that list in place, so when the cached day's own list is passed in, the changes reach
     * the cache.
     */
    public class FragmentListAdapter extends BaseAdapter implements ListAdapter
    {
        private Context mContext;
        private LayoutInflater inflater;
        NorbWhirlAdLoader adLoader=new NorbWhirlAdLoader();
        boolean isFiltered=false;
        ArrayList<BaseItem> items;
        /**
         * Item types are used directly as view types, so every item type must lie in 0 to 3 to fit
         * this count.
         */
        private static final int TYPE_MAX_COUNT = 4;
        ListView lv;
        Activity mActivity;

        public FragmentListAdapter(Context cnt,ArrayList<BaseItem> list,ListView lv)
        {
            
            this.mContext=cnt;
            inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            this.lv=lv;
            setItems(list);
        }
        
        /**
         * Second constructor that also keeps the Activity; the ListView passed in is the one this
         * adapter fills.
         */
        public FragmentListAdapter(Context cnt, ArrayList<BaseItem> list, Activity act,ListView lv)
        {
        	this(cnt,list,lv);
        	mActivity=act;
        	
        	
        }

        public int getCount() 
        {
            
            return items.size();
            
        }
        
        /**
         * If no item has the id or the item is not a Match, the exception is swallowed and nothing
         * changes; no redraw is requested here.
         */
        public void updateMatch(int id,String score,String status)
        {
        	try
			{
        		Match currMatch=(Match)getItemById(id);
        		currMatch.setResult( score);
    			currMatch.setStatus( status);
			}
        	catch(Exception e)
			{
        		
        		
			}
        }
        
        
        
        /**
         * Moves a league header and its rows as one block: the header plus every following
         * non-league item, ads included, up to the next header.
         */
        public void moveLeague(int id,int direction)
        {
        	
        	int newPos=-1;
        	int oldpos=0; 
        	boolean foundLeague=false;
        	// Takes the first non-match item with the id, so date and ad items are checked as well
        	// as league headers.
        	for(;oldpos<items.size();oldpos++)
        	{
        		if(items.get(oldpos).getItemType()!=BaseItem.ITEM_TYPE_MATCH)
        		 if(items.get(oldpos).getId()==id)
        		 {
        			foundLeague=true;
        			break;
        		 }
        	}
            if(foundLeague)
        	 switch(direction)
        	 {
        	 	case LEAUGE_MOVEMENT_DIRECTION_UP:
        	 	{
        	 		if(oldpos==0)
        	 			return;
        	 		// Each step inserts the block's next item at newPos+i and removes its old
        	 		// copy, now one further on at oldpos+i+1. Example: L1, a, b, L2, c with L2
        	 		// moved up: L2 goes to 0, then c to 1, giving L2, c, L1, a, b.
        	 		for(int i=oldpos-1;i>=0;i--)
        	 		{
        	 			if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
        	 			{
        	 				newPos=i;
        	 				break;
        	 			}
        	 		}
        	 		if(newPos>=0)
        	 		{
        	 		for(int i=0;oldpos+i<items.size();i++)
        	 		{
        	 			
        	 			if(items.get(oldpos+i).getItemType()!=BaseItem.ITEM_TYPE_LEAGUE||
        	 					items.get(oldpos+i).getId()==id)
        	 			{
        	 				items.add(newPos+i, items.get(oldpos+i));
        	 				items.remove(oldpos+i+1);
        	 			}
        	 			else
        	 				break;
        	 		}
        	 		}
        	 		else
        	 			return;
        	 		break;
        	 	}
        	 	
        	 	case LEAUGE_MOVEMENT_DIRECTION_DOWN:
        	 	{
        	 		// Down is done as the next league moving up: that league's index becomes the
        	 		// source, this one's the target, and id switches to the next league so the
        	 		// block test follows it.
        	 		for(int i=oldpos+1;i<items.size();i++)
        	 		{
        	 			if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
        	 			{
        	 				newPos=oldpos;
        	 				oldpos=i;
        	 				id=items.get(oldpos).getId();
        	 				break;
        	 			}
        	 		}
        	 		if(newPos>=0)
        	 		{
        	 		for(int i=0;oldpos+i<items.size();i++)
        	 		{
        	 			if(items.get(oldpos+i).getItemType()!=BaseItem.ITEM_TYPE_LEAGUE||
        	 					items.get(oldpos+i).getId()==id)
        	 			{
        	 				
        	 				items.add(newPos+i, items.get(oldpos+i));
        	 				items.remove(oldpos+i+1);
        	 			}
        	 			else
        	 				break;
        	 		}
        	 		}
        	 		else
        	 			return;
        	 		break;
        	 	}
        	 	case LEAUGE_MOVEMENT_DIRECTION_TOP:
        	 	{
        	 		if(oldpos==0)
        	 			return;
        	 		
        	 			// Top uses the same block copy with target 0; a header already at index 0
        	 			// returned above.
        	 			newPos=0;
        	 		
        	 		for(int i=0;oldpos+i<items.size();i++)
        	 		{
        	 			
        	 			if(items.get(oldpos+i).getItemType()!=BaseItem.ITEM_TYPE_LEAGUE||
        	 					items.get(oldpos+i).getId()==id)
        	 			{
        	 				items.add(newPos+i, items.get(oldpos+i));
        	 				items.remove(oldpos+i+1);
        	 			}
        	 			else
        	 				break;
        	 		}
        	 		
        	 		break;
        	 	} 
        	 	case LEAUGE_MOVEMENT_DIRECTION_BOTTOM:
        	 	{
        	 	// Bottom needs some later league header; without one the league is already last
        	 	// and the method returns.
        	 	for(int i=oldpos+1;i<items.size();i++)
	 		  {
	 			if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
	 			{
	 				newPos=items.size();
	 				break;
	 			}
	 		  }
        	 	if(newPos>=0)
        	 	{
        	 		// Moves the item at oldpos to the end, repeatedly, until another league's
        	 		// header reaches oldpos. Example: L1, a, L2, b with L1 moved to the bottom
        	 		// gives L2, b, L1, a.
        	 		while(oldpos<items.size())
        	 		{
        	 			if(items.get(oldpos).getItemType()!=BaseItem.ITEM_TYPE_LEAGUE||
        	 					items.get(oldpos).getId()==id)
        	 			{
        	 				items.add(items.get(oldpos));
        	 				items.remove(oldpos);
        	 			}
        	 			else
        	 				break;
        	 		}
        	 	}
        	 	else
        	 		return;
        	 	break;
        	 			
        	 	}
        }
  
         	// Redraws after a move, and also when the id was not found; the early returns above
         	// skip it.
         	notifyDataSetChanged();
        	
        }
        
        public void filterByMatchName(String query)
        {
        	// Removes matches and then tidies the headers, all in the shared list.
        	isFiltered=true;

        	for(int i=0;i<items.size();i++)
        	{
        		Match currMatch;
        		try
        		{
        		    // Non-match items fail the cast and are skipped, so only matches are filtered.
        		    currMatch=(Match)items.get(i);
        		}
        		catch(Exception e)
        		{
        			continue;
        		}
        		
        		// Keeps a match when either team name starts with the query, ignoring case. A
        		// query longer than a name never matches it; an empty query keeps every match.
        		if(!currMatch.getlTeamName().regionMatches(true, 0, query, 0, query.length())
        				&&
        			!currMatch.getrTeamName().regionMatches(true, 0, query, 0, query.length()))
        		{
        			items.remove(i);
        		}
        		else
        			continue;
        		
        		// After a removal, i steps back so the item that slid into its place is checked.
        		i--;
        		
        	}
        
        	// Removes headers left without matches: a league followed by another league or by a
        	// date header. Dates followed by dates go next, then a trailing league header and a
        	// trailing date header.
        	for(int i=0;i<items.size()-1;i++)
   	    	 {
        		if( (items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE
      		            &&items.get(i+1).getItemType()==BaseItem.ITEM_TYPE_LEAGUE) 
      		            ||
      		           (items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE
     		            &&items.get(i+1).getItemType()==BaseItem.ITEM_TYPE_DATE ) 
      		      )
        		{
        			items.remove(i);
        			i--;
        		}
   	    	 }
        for(int i=0;i<items.size()-1;i++)
   	    	 {
        		if( items.get(i).getItemType()==BaseItem.ITEM_TYPE_DATE
      		            &&items.get(i+1).getItemType()==BaseItem.ITEM_TYPE_DATE ) 
        		{
        			items.remove(i);
        			i--;
        		}
   	    	 }
        if(!items.isEmpty()&&items.get(items.size()-1).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
        	 items.remove(items.size()-1);
        
        if(!items.isEmpty()&&items.get(items.size()-1).getItemType()==BaseItem.ITEM_TYPE_DATE)
       	 items.remove(items.size()-1);
       
        }
        
        
        
        public void setItems(ArrayList<BaseItem> newList)
        {
        	// Keeps the reference, not a copy; callers ask for the redraw themselves.
        	items=newList;
        }
        
        public ArrayList<BaseItem> getItems()
        {
        	return items;
        }
        
        /**
         * Moves a league and its items from fromList to the end of toList. It stops at the
         * next league or at the first ad, so ads stay in the source list.
         */
        public void deleteLeague(int id,ArrayList<BaseItem> fromList,ArrayList<BaseItem> toList)
        {
        	// remove(i) shifts the rest left, so i stays put while the block's rows are taken.
        	int i=0;
        	boolean foundLeague=false;
        	for(;i<fromList.size();i++)
	 		{
	 			
	 			if(fromList.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE&&fromList.get(i).getId()==id)
	 			{
	 				foundLeague=true;
	 				break;
	 			}
	 		}
           	if(foundLeague)
	 		{
           		ArrayList<BaseItem> removeditems=new ArrayList<BaseItem>();
           		while(i<fromList.size())
	 			{
	 				if(fromList.get(i).getItemType()!=BaseItem.ITEM_TYPE_LEAGUE||
	 						fromList.get(i).getId()==id)
	 				{
	 					if(fromList.get(i).getItemType()!=BaseItem.ITEM_TYPE_NORBWHIRL_AD)
	 						removeditems.add(fromList.remove(i));
	 					else
	 						break;
	 				}
	 				else
	 					break;
	 					
	 		    }
           		toList.addAll(removeditems);
	 		}
        }
        
        /**
         * Works by position; a non-Match item or a position out of range only prints a stack
         * trace.
         */
        public void updateMatchFav(int pos,boolean isFav)
        {
        	try
			{
        		Match currMatch=(Match)items.get(pos);
        		currMatch.setFav(isFav);
			}
        	catch(Exception e)
			{
        		e.printStackTrace();
        		
			}

        }

        public BaseItem getItem(int position) 
        {
            
            return items.get(position);
            
        }
        
        /**
         * Returns the first item whose id matches, or null. Match, league, date and ad items share
         * one search, so an id shared across types resolves to the earliest item.
         */
        public BaseItem getItemById(int id)
        {
        	for(BaseItem obj:items)
        	{
        		if(obj.getId()==id)
        		return obj;
        	}
        	
        	return null;
        }
        
        /**
         * Index form of getItemById; -1 when no item has the id.
         */
        public int getItemPosById(int id)
        {
        	int i=0;
        	for(BaseItem obj:items)
        	{
        		if(obj.getId()==id)
        		return i;
        		i++;
        	}
        	
        	return -1;
        }

        public long getItemId(int position) 
        {
        	return items.get(position).getId();
        }
        
        /**
         * Returns the id of the nearest league header above pos, or 0 when there is none; the
         * reorder handlers treat 0 as having no neighbour.
         */
        public int getPrevLeagueID(int pos)
        {
        	if(pos==0)
        		return 0;
        	
        	for(int i=pos-1;i>=0;i--)
        	{
        		if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
        			return items.get(i).getId();
        	}
        	
        	return 0;
        }
        
        /**
         * Id of the nearest league header below pos, or 0 when there is none.
         */
        public int getNextLeagueID(int pos)
        {
        	for(int i=pos+1;i<items.size();i++)
        	{
        		if(items.get(i).getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
        			return items.get(i).getId();
        	}
        	
        	return 0;
        }
        
        @Override
        public int getItemViewType(int position) 
        {
            return items.get(position).getItemType();
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
                ViewHolder holder; 
                // Rows are inflated once per view type and tagged with a ViewHolder, which a
                // recycled view of the same type reuses. Binding below sets each shown field every
                // time, because recycled views keep their old values.
                int type = getItemViewType(position);
                
                
                if (convertView == null) 
                {
                        
                        holder = new ViewHolder();
                        
                        switch (type) 
                        {
                        case BaseItem.ITEM_TYPE_MATCH:
                        {
                            convertView = inflater.inflate(R.layout.mvl, null);
                            holder.txtMinutes=(TextView)convertView.findViewById(R.id.txtMinutes);
                            holder.txtLTeamResult=(TextView)convertView.findViewById(R.id.txtLTeamRes);
                            holder.txtRTeamResult=(TextView)convertView.findViewById(R.id.txtRTeamRes);
                            
                            holder.txtTeamNameLeft=(TextView)convertView.findViewById(R.id.txtTeamNameLeft);
                            holder.txtTeamNameRight=(TextView)convertView.findViewById(R.id.txtTeamNameRight);

                            holder.btnAddToFav=(ImageView)convertView.findViewById(R.id.btnAddToFav);
                            
                            holder.imgLive=(ImageView)convertView.findViewById(R.id.imgEventsLive);
                            
                            holder.layout=(RelativeLayout)convertView.findViewById(R.id.mvl);

                            
                            break;
                        }
                    
                        case BaseItem.ITEM_TYPE_LEAGUE: 
                        {
                           
                            convertView = inflater.inflate(R.layout.league_view_layout, null); 
                            holder.txtLeagueName=(TextView)convertView.findViewById(R.id.txtLeagueName);
                            holder.imgFlag=(ImageView)convertView.findViewById(R.id.imgFlag);
                            holder.txtCountryName=(TextView)convertView.findViewById(R.id.txtCountryName);
                            holder.btnCloseLeague=(ImageView)convertView.findViewById(R.id.btnHideLeague);
                            
                            break;
                        }
                            
                        case BaseItem.ITEM_TYPE_DATE:
                        {
                           
                            convertView = inflater.inflate(R.layout.date_view_layout, null);
                            holder.txtDate=(TextView)convertView.findViewById(R.id.txtDateField);
                            break;
                        }
                        
                        case BaseItem.ITEM_TYPE_NORBWHIRL_AD:
                        {
                        convertView = inflater.inflate(R.layout.ad_view, null);
                        holder.adView = (LinearLayout) convertView.findViewById(R.id.adLayoutHolder);
                        break;
                    }

                 
                        // Only the four types above have a layout to inflate.
                        default: // ignore 
                                break;
                        }

                        convertView.setTag(holder);
                } 
                else 
                {
                        holder = (ViewHolder) convertView.getTag();
                }
                
                if(type==BaseItem.ITEM_TYPE_MATCH)
                {
                	final Match currMatch=(Match)items.get(position);
                    
                    holder.txtMinutes.setText(currMatch.getStatus());
                    
                    // Background by state: live first, then finished, otherwise future.
                    if(currMatch.isLive())
                    	holder.layout.setBackgroundResource(R.color.match_view_gardient_live);
                    else
                    	if(currMatch.isPast())
                    	    holder.layout.setBackgroundResource(R.color.match_view_gardient_finished);
                    	else
                    		holder.layout.setBackgroundResource(R.color.match_view_gardient_future);
                    
                    if(currMatch.isLive())
                    {
                    	holder.imgLive.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                 	    	holder.imgLive.setVisibility(View.INVISIBLE);
                    }
                    
                    holder.txtLTeamResult.setText(currMatch.getlTeamRes());
                    holder.txtRTeamResult.setText(currMatch.getrTeamRes());
                    
                    holder.txtTeamNameLeft.setText(currMatch.getlTeamName());
                    holder.txtTeamNameRight.setText(currMatch.getrTeamName());
                    
                    
                    if(currMatch.isFav())
                    	holder.btnAddToFav.setImageResource(R.drawable.add_to_fav_active);
                    else
                    	holder.btnAddToFav.setImageResource(R.drawable.add_to_fav);
                    
                    // A new listener is set on each bind so it acts on this position's match, not
                    // on one from a recycled row. The icon flips at once, and the stored state
                    // changes through the application's add and remove calls.
                    holder.btnAddToFav.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(currMatch.isFav())
							{
								((ImageView)v).setImageResource(R.drawable.add_to_fav);
								scoresme.removeFavMatch(currMatch);
							}
							else
							{
								((ImageView)v).setImageResource(R.drawable.add_to_fav_active);
								ApplicationFootballLiveScores.addFavMatch(currMatch);
								
							}
							
						}
					});
                }
                else 
                if(type==BaseItem.ITEM_TYPE_LEAGUE)
                {
                	final League currLeague=(League)items.get(position);
                
                    // The league id travels in the button's tag to the shared close listener.
                    holder.btnCloseLeague.setTag(currLeague.getId());
               	    holder.btnCloseLeague.setOnClickListener(getOnCloseLeagueListener());
               	    
               	    holder.btnCloseLeague.setImageResource(getLeagueImg(currLeague.isHidden()));
               	    
               	    holder.txtLeagueName.setText(currLeague.getLeagueName());
               	    
               	 // Flag and country name are looked up by resource name from
               	 // getFlagAndCountryName. An unknown name gives id 0 and the lookup throws, so the
               	 // flag falls back to noimage and the name to the threeLettersCountry map, then to
               	 // empty text.
               	 try{
                 	holder.imgFlag.setImageDrawable(mContext.getResources().getDrawable(mContext.getResources().getIdentifier(currLeague.getFlagAndCountryName(), "drawable", "com.lorvavo.footylivescores")));
                   }catch (Exception e){holder.imgFlag.setImageResource(R.drawable.noimage);}
               	   try{
                 	  holder.txtCountryName.setText(mContext.getResources().getString(mContext.getResources().getIdentifier(currLeague.getFlagAndCountryName(), "string", "com.lorvavo.footylivescores")));
                   }catch (Exception e)
                   {
                	   try
                	   {
                		   holder.txtCountryName.setText(ApplicationFootballLiveScores.threeLettersCountry.get(currLeague.getFlagAndCountryName()));
                	   }catch (Exception e1)
                	   {
                		   
                		   holder.txtCountryName.setText("");
                	   }
                   }
                }
                else 
                if(type==BaseItem.ITEM_TYPE_DATE )
                {
                        DateItem currDateItem=(DateItem)items.get(position);
                 
                        holder.txtDate.setText(currDateItem.getDate());
                }
                else
                if(type==BaseItem.ITEM_TYPE_NORBWHIRL_AD)
                {
                	NorbwhirlAd ad=(NorbwhirlAd)items.get(position);
                	// Ad rows are filled by row number through showAd.
                	showAd(holder.adView,ad.getRowNumber());
                }
                
                
                
               
                return convertView; 
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }
        
        @Override
        public boolean hasStableIds() {
            // Ids come from BaseItem.getId, which is also the id the long-click handler stores as
            // mSelectedId.
            return true;
        }
        
        @Override
        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        
        
        public View.OnClickListener getOnCloseLeagueListener()
        {
        	return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The id comes from the tag set in getView. A hidden league becomes active and
					// an active one hidden: its block moves between the cached day's two lists,
					// the target list is sorted by priority, and the counter shows the target
					// list's league count, which is the list not on screen.
					int lid=(Integer)(v.getTag());
					Intent intent=new Intent(ActivityLive.this, ServiceDatabaseFiller.class);
					intent.putExtra("LG_ID",lid);
					
					League currL=(League)getItemById(lid);
					
					if(currL!=null)
					{
						int otherLeagueCounter;
					 if(currL.isHidden())
					 {
						 currL.setHidden(false);
						 intent.putExtra("ACTION", ServiceDatabaseFiller.ACTION_REMOVE_HIDDEN_LEAGUE);
						 deleteLeague(lid,ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).hiddenLeagues,ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).activeLeagues);
						 ApplicationFootballLiveScores.sortLeaguesByPriority(ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).activeLeagues);
						 otherLeagueCounter=getLeaguesFromList(ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).activeLeagues);
					 }
					 else
					 {
						 currL.setHidden(true);
						 intent.putExtra("ACTION", ServiceDatabaseFiller.ACTION_ADD_HIDDEN_LEAGUE);
						 deleteLeague(lid,ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).activeLeagues,ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).hiddenLeagues);
						 ApplicationFootballLiveScores.sortLeaguesByPriority(ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).hiddenLeagues);
						 otherLeagueCounter=getLeaguesFromList(ApplicationFootballLiveScores.cachedDates.get(currVisualisedDate).hiddenLeagues);
					 }
					 leaguesCounter.setText(""+otherLeagueCounter);
					 // The service is told the league id and which way it moved.
					 startService(intent);
					 // When the adapter holds the cached source list itself, the moved rows have
					 // already left it; in live-only mode it holds a clone, so they stay on
					 // screen.
					 notifyDataSetChanged();
					}
					
				}
			};
        }
        
        public int getLeagueImg(boolean isHidden)
        {
        	return isHidden?R.drawable.add_league:R.drawable.delete_league;
        }
    }
    
 
    class JsonReadyReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent aintent) {
			// Every reported date is added to loadedDates, even while another day is on screen, so
			// switching to it later skips the request. Only the visible date dismisses the dialog,
			// redraws and stops the spinner, and refresh is re-enabled only with a network.
			String loadedDate=aintent.getStringExtra("date");
			if(loadedDate!=null)
			{
				loadedDates.add(loadedDate);
				if(loadedDate.equals(currVisualisedDate))
				{
					 if(pdialogCreatingMatches!=null)
					 {
				    		 pdialogCreatingMatches.dismiss();
				         	 pdialogCreatingMatches=null;
					 }
					 
					 
					 viewLoadedDate(currFragmentID);
					 setProgressBarIndeterminateVisibility(false);
					 if(scoresme.isNetworkAvaliable())
				     changeRefreshButton(REFRESH_STATE_ENABLED);
	  	    	
				}
			}
		}
    }
    
    class OnSmallJsonUpdatedReceiver extends BroadcastReceiver
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			 // Redraws the current rows without rebuilding the list; rows added to or removed from
			 // the cache appear only after the next viewLoadedDate.
			 if(mAdapter!=null)
				 mAdapter.notifyDataSetChanged();			
		}
    	
    }
  
    
    public static class DismissDialogRunnable implements Runnable
    {
    	ProgressDialog mDialog;
    	Context mContext;
    	
    	public DismissDialogRunnable(Context cnt,ProgressDialog aDialog)
    	{
    		mContext=cnt;
    		mDialog=aDialog;
    	}

		@Override
		public void run() 
		{
			// If its dialog was already dismissed it does nothing; otherwise it dismisses the
			// dialog and shows the addTeamErr message.
			if(mDialog!=null&&mDialog.isShowing())
            {
				mDialog.dismiss();
				Toast.makeText(mContext, scoresme.getLocaledString("addTeamErr"), Toast.LENGTH_SHORT ).show(); 
            }
		}
    	
    }
    
    public class gotoMyGamesAction implements Runnable
    {

		@Override
		public void run() 
		{
			  // Same path as a real tap on My Games, including the check that skips it when My
			  // Games is already highlighted.
			  ActivityLive.this.headerBtnHolder.btnMyGames.performClick();			
		}
    	
    }
    

    
    @Override
	 public void onBackPressed() 
	{

				 
       // Back always asks first. Yes resets the Home highlight, broadcasts the exit-all action and
       // finishes this screen; No only closes the dialog.
       new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(scoresme.getLocaledString("menuExit"))
        .setMessage(scoresme.getLocaledString("menuExit")+"?")
        .setPositiveButton(scoresme.getLocaledString("Yes"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	headerBtnHolder.btnHome.changeState(true);
            	headerLastActiveButton=R.id.btnHome;
            	
        		Intent exitAllIntent = new Intent("com.lorvavo.footylivescores.ACTION_EXIT_ALL"); 
    		    sendBroadcast(exitAllIntent);
            	
                 finish();    
            }

        })
        .setNegativeButton(scoresme.getLocaledString("No"), null)
        .show();
		    
		    
	    }
    
  
    public void updateCallendarVisualisation()
    {
   	    ViewGroup v=calendarQuickAction.getItemsViewGroup(); 
			
   	    // i stops at 10 and child i+1 is coloured, so child 6 gets the today colour and children 1
   	    // to 5 and 7 to 11 get the other colour.
   	    for(int i=0;i<v.getChildCount();i++)
   	    {
   	   	if(i>MAX_DAYS_FROM_CURR*2) break;
   	   	Drawable bgr;
   	   	if(i==MAX_DAYS_FROM_CURR)
   					bgr=getResources().getDrawable(R.color.background_today_hasfeed);
   	   else
   					bgr=getResources().getDrawable(R.color.background_otherday_hasfeed);
   			
   	   v.getChildAt(i+1).setBackgroundDrawable(bgr);

   	    }
   }
    
  
    
    public void setCalendarButtonState(boolean state)
    {
    	// The date text is hidden whenever the calendar is disabled and shown again when it is
    	// enabled.
    	if(state)
    	{
    		headerBtnHolder.btnCalendar.setEnabled(true);
     	    headerBtnHolder.btnCalendar.setDrawableLocalized("calendar",scoresme);
     	    calendarDate.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    	    headerBtnHolder.btnCalendar.setEnabled(false);
  	        headerBtnHolder.btnCalendar.setDrawableLocalized("calendar_disabled",scoresme);
  	        calendarDate.setVisibility(View.INVISIBLE);
    	}
    }
    
    private QuickAction createMatchQuickActionMenu(Context context)
	{
		// Built once in addQuickActionMenu. Item positions 0 to 5 follow the add order and select
		// the branch below; mSelectedId must already name a match when an item is picked.
		ActionItem eventsItem = new ActionItem();
	    eventsItem.setTitle(scoresme.getLocaledString("qaEvents"));
	    eventsItem.setIcon(context.getResources().getDrawable(R.drawable.events_active1));
	    
	    ActionItem standingsItem = new ActionItem();
	    standingsItem.setTitle(scoresme.getLocaledString("qaStandings"));
	    standingsItem.setIcon(context.getResources().getDrawable(R.drawable.standings_active_qa));
	    
	    ActionItem h2hItem = new ActionItem();
	    h2hItem.setTitle(scoresme.getLocaledString("qaH2H"));
	    h2hItem.setIcon(context.getResources().getDrawable(R.drawable.h2h_active));
	    
	    ActionItem followHomeItem = new ActionItem();
	    followHomeItem.setTitle(scoresme.getLocaledString("qaFlHhome"));
	    followHomeItem.setIcon(context.getResources().getDrawable(R.drawable.followteam_active_home));
	    
	    ActionItem followAwayItem = new ActionItem();
	    followAwayItem.setTitle(scoresme.getLocaledString("qaFlAway"));
	    followAwayItem.setIcon(context.getResources().getDrawable(R.drawable.followteam_active));
	    
	    ActionItem alertsItem=new ActionItem();
	    alertsItem.setTitle(scoresme.getLocaledString("qaAlerts"));
	    alertsItem.setIcon(context.getResources().getDrawable(R.drawable.subscribtions_active));
	    
	    QuickAction mQuickAction = new QuickAction(context);
	    mQuickAction.addActionItem(eventsItem);
		mQuickAction.addActionItem(standingsItem);
		mQuickAction.addActionItem(h2hItem);
		mQuickAction.addActionItem(followHomeItem);
		mQuickAction.addActionItem(followAwayItem);
		mQuickAction.addActionItem(alertsItem);
		
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {				
			@Override
			public void onItemClick(int pos) 
			{
					
					// Events: same as tapping the row, with the match id added as mid.
					if(pos==0)
					{
					    View v = lv.getChildAt(0);
						int top =0;
						

						top = (v == null) ? 0 : v.getTop();
						lvTop[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=top;
						lvPos[currFragmentID][daysFromCur+MAX_DAYS_FROM_CURR]=lv.getFirstVisiblePosition();
					
						ActivityEvent.visMatch=(Match)mAdapter.getItemById(mSelectedId);
						Intent evActivity = new Intent(ActivityLive.this, ActivityEvent.class);
						evActivity.putExtra("mid", mSelectedId);
						evActivity.putExtra("IS_LAST_LIVE", true);

						startActivity(evActivity);
						
					}
					else
					if(pos==1)
					{

						// Standings pass the match's league through the shared leagueTempLeague
						// field; the screen opens only when standings exist.
						ApplicationFootballLiveScores.leagueTempLeague = ((Match)mAdapter.getItemById(mSelectedId)).getLeague();
						if (ApplicationFootballLiveScores.leagueTempLeague.isStandingsAvailable())
						{
							Intent intent = new Intent(ActivityLive.this, ActivityStandings.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						else
							Toast.makeText(ActivityLive.this, scoresme.getLocaledString("noStandings"), Toast.LENGTH_SHORT).show();

					}
					else
					if(pos==2)
					{ // h2h
						Match cmatch = ((Match)mAdapter.getItemById(mSelectedId));
						if (cmatch.isH2hAvailable())
						{
	
							Intent intent = new Intent(ActivityLive.this, ActivityH2h.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							// H2H passes the id as a String extra, whereas the event screen gets
							// an int.
							intent.putExtra("mid", String.valueOf(mSelectedId));
							startActivity(intent);
						}
						else
							Toast.makeText(ActivityLive.this, scoresme.getLocaledString("noH2H"), Toast.LENGTH_SHORT).show();
						
					}
					else
					if(pos==3)
					{

						Match cmatch = ((Match)mAdapter.getItemById(mSelectedId));
						String message;
						int lteamId = cmatch.getlTeamId() ;
						// The boolean from addFavTeam picks the toast: added, or already followed.
						if(SingletonFavTeams.addFavTeam(lteamId))
							message=scoresme.getLocaledString("favTeamAdded");
						else
							message=scoresme.getLocaledString("favTeamAlreadyAdded");
						
						Toast.makeText(ActivityLive.this, message, Toast.LENGTH_LONG).show();
					}          
					else
					if(pos==4)
					{

						Match cmatch = ((Match)mAdapter.getItemById(mSelectedId));
						String message;
						int rteamId = cmatch.getrTeamId() ;

						if(SingletonFavTeams.addFavTeam(rteamId))
							message=scoresme.getLocaledString("favTeamAdded");
						else
							message=scoresme.getLocaledString("favTeamAlreadyAdded");
						
						Toast.makeText(ActivityLive.this, message, Toast.LENGTH_LONG).show();
					}
					else
					if(pos==5)
					{
						// Alerts dialog for the selected match id.
						EventsAlertDialog eventsAD=new EventsAlertDialog(ActivityLive.this, mSelectedId);
						eventsAD.show();
					}
				}
		});
		
		return mQuickAction;

	}
    
    private QuickAction createLeagueQuickActionMenu(Context context)
	{
		// Positions: 0 standings, 1 goalscorers, 2 to 5 reorder. Each reorder sets the
		// priorities-changed flag, stores LEAGUE_ORDER, edits leaguePriorities, where lower
		// numbers come first, and moves the rows in the adapter.
		ActionItem standingsItem=new ActionItem();
		standingsItem.setTitle(scoresme.getLocaledString("qaStandings"));
	    standingsItem.setIcon(context.getResources().getDrawable(R.drawable.standings_active_qa));
	    
	    ActionItem goalscorersItem=new ActionItem();
		goalscorersItem.setTitle(scoresme.getLocaledString("Goalscorers"));
	    goalscorersItem.setIcon(context.getResources().getDrawable(R.drawable.menu_goalscorer_active));
	    
	    ActionItem moveToTopItem=new ActionItem();
		moveToTopItem.setTitle(scoresme.getLocaledString("qaMoveToTop"));
	    moveToTopItem.setIcon(context.getResources().getDrawable(R.drawable.movetotop_active));
	    
	    ActionItem moveUpItem=new ActionItem();
		moveUpItem.setTitle(scoresme.getLocaledString("qaMoveUp"));
	    moveUpItem.setIcon(context.getResources().getDrawable(R.drawable.moveup_active));
	    
	    ActionItem moveDownItem=new ActionItem();
		moveDownItem.setTitle(scoresme.getLocaledString("qaMoveDown"));
	    moveDownItem.setIcon(context.getResources().getDrawable(R.drawable.movedown_active));
	    
	    ActionItem moveToBottomItem=new ActionItem();
		moveToBottomItem.setTitle(scoresme.getLocaledString("qaMoveToBottom"));
	    moveToBottomItem.setIcon(context.getResources().getDrawable(R.drawable.movetobottom_active));
	    
	    final SharedPreferences filePrefferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	    
	    QuickAction mQuickAction = new QuickAction(context);
	    		   mQuickAction.addActionItem(standingsItem);
		   		   mQuickAction.addActionItem(goalscorersItem);
		   		   mQuickAction.addActionItem(moveToTopItem);
		   		   mQuickAction.addActionItem(moveUpItem);
		   		   mQuickAction.addActionItem(moveDownItem);
		   		   mQuickAction.addActionItem(moveToBottomItem);
		   		   mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
						@Override
					public void onItemClick(int pos) 
						{
							int lid=mSelectedId;
							Integer prevPrio;
							Integer nextPrio;
							ContentValues cv=new ContentValues();
							if(pos==0)
							{
								ApplicationFootballLiveScores.leagueTempLeague = (League)mAdapter.getItemById(mSelectedId);
								if (ApplicationFootballLiveScores.leagueTempLeague.isStandingsAvailable())
								{
									Intent intent = new Intent(ActivityLive.this, ActivityStandings.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
								}
								else
									Toast.makeText(ActivityLive.this, scoresme.getLocaledString("noStandings"), Toast.LENGTH_SHORT).show();
							}
							else
							if(pos==1)
							{
								// Goalscorers pass the league to ActivityMaster through the same
								// leagueTempLeague field.
								ApplicationFootballLiveScores.leagueTempLeague = (League)mAdapter.getItemById(mSelectedId);
								Intent intent=new Intent(ActivityLive.this, ActivityMaster.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								
								startActivity(intent);
							}
							else
							if(pos==2)
							{ 
								ApplicationFootballLiveScores.isLeaguePrioritiesChanged=true;
								filePrefferences.edit().putInt("LEAGUE_ORDER", ActivityLive.LEAUGE_MOVEMENT_DIRECTION_TOP).commit();
								
								// Move to top: leagues with a lower number than this one shift
								// down by one, then it takes 1. Example: A 1, B 2, C 3 with C to
								// top gives A 2, B 3, C 1. A league with no number uses the
								// current maximum, so every league below the maximum shifts.
								Integer currentPrio=ApplicationFootballLiveScores.leaguePriorities.get(lid);
								if(currentPrio==null)
								{
									currentPrio=0;
									for(Integer iPrio:ApplicationFootballLiveScores.leaguePriorities.values())
									{
										if(iPrio>currentPrio)
											currentPrio=iPrio;
									}
								}
								
								for(Integer i:ApplicationFootballLiveScores.leaguePriorities.keySet())
								{
									int iPrio=ApplicationFootballLiveScores.leaguePriorities.get(i);
									
									if(iPrio<currentPrio)
									{
										ApplicationFootballLiveScores.leaguePriorities.put(i,iPrio+1);
									}
									
								}
								
								ApplicationFootballLiveScores.leaguePriorities.put(lid, 1);
								mAdapter.moveLeague(lid, LEAUGE_MOVEMENT_DIRECTION_TOP);						
							}
							else
							if(pos==3)
							{
								ApplicationFootballLiveScores.isLeaguePrioritiesChanged=true;
								filePrefferences.edit().putInt("LEAGUE_ORDER", ActivityLive.LEAUGE_MOVEMENT_DIRECTION_TOP).commit();
								Integer currentPrio=0;
								nextPrio=0;
								prevPrio=0;
								
								// Move up swaps numbers with the league above. The rows move even
								// when either number is missing, and nothing happens when there is
								// no league above.
								Integer prevID=mAdapter.getPrevLeagueID(mSelectedPos);
								
								if(prevID!=0)
								{
									currentPrio=ApplicationFootballLiveScores.leaguePriorities.get(lid);
									prevPrio=ApplicationFootballLiveScores.leaguePriorities.get(prevID);
									
									if(prevPrio!=null&&currentPrio!=null)
									{
									ApplicationFootballLiveScores.leaguePriorities.put(lid,prevPrio);
									ApplicationFootballLiveScores.leaguePriorities.put(prevID,currentPrio);
									}
									
									mAdapter.moveLeague(lid, LEAUGE_MOVEMENT_DIRECTION_UP);
								}
								
							}
							else
							if(pos==4)
							{
								ApplicationFootballLiveScores.isLeaguePrioritiesChanged=true;
								filePrefferences.edit().putInt("LEAGUE_ORDER", ActivityLive.LEAUGE_MOVEMENT_DIRECTION_TOP).commit();
								Integer currentPrio=0;
								nextPrio=0;
								prevPrio=0;
								// Move down mirrors move up, using the league below.
								Integer nextID = mAdapter.getNextLeagueID(mSelectedPos);
								
								if(nextID!=0)
								{
									currentPrio=ApplicationFootballLiveScores.leaguePriorities.get(lid);
									nextPrio=ApplicationFootballLiveScores.leaguePriorities.get(nextID);
									
									if(nextPrio!=null&&currentPrio!=null)
									{
									ApplicationFootballLiveScores.leaguePriorities.put(lid,nextPrio);
									ApplicationFootballLiveScores.leaguePriorities.put(nextID,currentPrio);
									}
									
									mAdapter.moveLeague(lid, LEAUGE_MOVEMENT_DIRECTION_DOWN);
								}
								
								
							}
							else
							if(pos==5)
							{ 
								ApplicationFootballLiveScores.isLeaguePrioritiesChanged=true;
								filePrefferences.edit().putInt("LEAGUE_ORDER", ActivityLive.LEAUGE_MOVEMENT_DIRECTION_TOP).commit();
								Integer currentPrio=0;
								Integer lastPrio=0;
								
								// lastPrio is the highest priority in use. A league with no
								// priority moves no other league, and the new bottom becomes max+1.
								currentPrio=ApplicationFootballLiveScores.leaguePriorities.get(lid);
								
								for(Integer iPrio:ApplicationFootballLiveScores.leaguePriorities.values())
								{
									if(iPrio>lastPrio)
										lastPrio=iPrio;
								}
								
								
								if(currentPrio==null)
								{
									lastPrio++;
									currentPrio=lastPrio+1;
								}
								
							
								// Example: A 1, B 2, C 3 with A to the bottom: every value from 1
								// up drops by one (A 0, B 1, C 2), then A takes 3 and its rows
								// move last.
								if(currentPrio!=lastPrio)
								{
								
									for(Integer i:ApplicationFootballLiveScores.leaguePriorities.keySet())
									{
										
										int iPrio=ApplicationFootballLiveScores.leaguePriorities.get(i);
										
										if(iPrio>=currentPrio)
										{
											ApplicationFootballLiveScores.leaguePriorities.put(i,iPrio-1);
										}
										
									}
								
								ApplicationFootballLiveScores.leaguePriorities.put(lid, lastPrio);

								mAdapter.moveLeague(lid, LEAUGE_MOVEMENT_DIRECTION_BOTTOM);
								}
							}
							
							
						}
					
					});
		return mQuickAction;
	}
    
   public void addQuickActionMenu(Context context,ListView lv)
	{
		 
		
		// Both popups are built once and reused for every long press.
		final QuickAction matchQuickAction=createMatchQuickActionMenu(context);
		final QuickAction leagueQuickAction=createLeagueQuickActionMenu(context);
		

        lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
								int position, long id) {
				
					boolean returnValue=false;
					
					// The row's stable id and position are stored before a popup shows, so its
					// handlers act on this row. Returning true for league and match rows consumes
					// the press; date and ad rows fall through.
					mSelectedId=(int)id;
					mSelectedPos=position;
					if (mAdapter.getItemViewType(position) == BaseItem.ITEM_TYPE_LEAGUE) {
						leagueQuickAction.show(view);
						returnValue=true;
					} else if (mAdapter.getItemViewType(position) == BaseItem.ITEM_TYPE_MATCH) {
						matchQuickAction.show(view);
						returnValue=true;
					}
				
				return returnValue;
			}
		});
		
				
	}    

	@Override
	 protected void onPause()
	 {
		 // Dismisses any progress dialog still showing when the screen pauses; the fields keep
		 // their references, and tryLoadDate dismisses the old dialog again before replacing it.
		 if(pdialogCreatingMatches!=null&&pdialogCreatingMatches.isShowing())
	     	 pdialogCreatingMatches.dismiss();
	     if(pdialogDownloadingDate!=null&&pdialogDownloadingDate.isShowing())
	     {
	    	 pdialogDownloadingDate.dismiss();
		 }
	     if(pdialogFollowTeam!=null&&pdialogFollowTeam.isShowing())
	     {
	    	 pdialogFollowTeam.dismiss();
		 }
		super.onPause();
	 }
    
	 
	 @Override
	 public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
	 {
		 // Swipes work only when the gesture library loads, outside My Games, and while no
		 // progress dialog is showing.
		 if(gestureLib.load()&&currFragmentID!=FRAGMENT_ID_MY_GAMES&&(pdialogDownloadingDate==null||!pdialogDownloadingDate.isShowing())&&
				 (pdialogFollowTeam==null||!pdialogFollowTeam.isShowing())&&(pdialogCreatingMatches==null||!pdialogCreatingMatches.isShowing()))
		 {
			 ArrayList<Prediction>predictions=gestureLib.recognize(gesture);
			 
			 for(Prediction prediction:predictions)
			 {
		
				 // Predictions scoring above 15 count: right steps a day back and left a day
				 // forward, and break ends the loop at the -5 or +5 limit. Each qualifying
				 // prediction in the list is acted on in turn.
				 if(prediction.score>15.0)
				 if(prediction.name.equals("right"))
				 {
					 
					 if(daysFromCur==-MAX_DAYS_FROM_CURR)
						 break;
					 
					 changeCurrDate(daysFromCur-1);
					 
				 
				 }
				 else
				 if(prediction.name.equals("left"))
				 {
				
					 
					 if(daysFromCur==MAX_DAYS_FROM_CURR)
						 break;
					 
					 changeCurrDate(daysFromCur+1);
					
					 
				 }
				 
			 }
		 }

	 }
    
	 private int getLeaguesFromList(ArrayList<BaseItem> list)
	 {	
			// Counts league headers only; matches, dates and ads are skipped.
			int i=0;
			Iterator<BaseItem> iter=list.iterator();
			while(iter.hasNext())
			{
				if(iter.next().getItemType()==BaseItem.ITEM_TYPE_LEAGUE)
					i++;
			}
			
			return i;
	 }
	 
	 public static void setRefreshNeeded(boolean value)
	 {
		 isRefreshNeeded=value;
	 }
	 
	 
	 
	 private class OnNetworkChanged extends BroadcastReceiver
 	 {
 	   
 			@Override
 	   public void onReceive(Context context, Intent intent) 
 			{
 			// Status 0 or a missing extra is ignored. Status 2 also stops the title spinner.
 			if(intent.getAction().equals("CH_NETWORK"))
 			{
 			int netStatus=intent.getIntExtra("EXTRA_NET_STATUS", 0);
 			if(netStatus!=0)
 			{
 			if(netStatus==1) 	//connected
 			{ 
 			ApplicationFootballLiveScores.updateTitleBar(ActivityLive.this, true, titleExtra);
 			changeRefreshButton(REFRESH_STATE_ENABLED);
 			}
 			else if (netStatus==2) 	//disconnected
 			{ 
 			ApplicationFootballLiveScores.updateTitleBar(ActivityLive.this, false, titleExtra);
 			changeRefreshButton(REFRESH_STATE_NONETWORK);
			setProgressBarIndeterminateVisibility(false);
 			}
 			
 			}
 			
 			}
 			}
 	    }
    
    public boolean saveas(int toCopy, String toName, String path,String shownName)
    {
    
    // Copies a raw sound to path+toName.mp3 and stores its media URI in NOTIFICATION_END_MATCH or
    // NOTIFICATION_RINGTONE, chosen by toName. Returns false on a read or write failure and true
    // otherwise, even when no media row is found.
    InputStream fIn = getBaseContext().getResources().openRawResource(toCopy);
    Editor editor = file_preferences.edit();
    int size = 0;
    try 
    {
    // The buffer is sized from available() on the raw resource stream and filled by a single read.
    size = fIn.available();
    } 
    catch (IOException e2) 
    {
    return false;
    }
    byte[] buffer = new byte[size];
    try 
    {
    fIn.read(buffer);
    } catch (IOException e1) {
    return false;
    }
    try 
    {
    fIn.close();
    } catch (IOException e) {
    return false;
    }
     
    String filename=toName+".mp3";
    boolean exists=(new File(path)).exists();
    // The folder is created if absent. An existing file is not rewritten; only its media row is
    // looked up, in the else branch.
    if(!exists){new File(path).mkdirs();}
    File f=new File(path+filename);
    if(!f.exists())
    {
    FileOutputStream save=null;
    try 
    {
    save = new FileOutputStream(path+filename);
    save.write(buffer);
    save.flush();
    save.close();
    } 
    catch (FileNotFoundException e) 
    {
    return false;}
    catch (IOException e) 
    {
    try { save.close(); } catch (IOException e2) {}
    return false;
    }
 	   
    // A new file is announced to the media scanner and inserted into MediaStore as a notification
    // sound, not as a ringtone, alarm or music.
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path+ filename))); 

 	   
    File k = new File(path, filename);
 	   
    ContentValues values = new ContentValues();

    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
    values.put(MediaStore.MediaColumns.TITLE,  toName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
    values.put(MediaStore.Audio.Media.ARTIST, shownName);
    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
    values.put(MediaStore.Audio.Media.IS_ALARM, false);
    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

    //Insert it into the database
    this.getContentResolver().insert(MediaStore.Audio.Media
    .getContentUriForPath(k.getAbsolutePath()), values);
    
    // Finds the row by its file path; the stored URI is the content URI for that path plus '/' and
    // the row's first column.
    Cursor cur=getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), null, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()}, null);

    if(cur.moveToFirst())
    {
 	   
 	   
 	if(toName.equals("footylivescores_end_game"))
 	   editor.putString("NOTIFICATION_END_MATCH",MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath())+"/"+cur.getString(0));
    else
 	   editor.putString("NOTIFICATION_RINGTONE", MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath())+"/"+cur.getString(0));
    
    editor.commit();
    }
    cur.close();
 	   

    }
    else
    {
      
       File k = new File(path, filename);
       Cursor cur=getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath()), null, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()}, null);

       if(cur.moveToFirst())
       { 	   
       if(toName.equals("footylivescores_end_game"))
 	       editor.putString("NOTIFICATION_END_MATCH",MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath())+"/"+cur.getString(0));
       else
 	       editor.putString("NOTIFICATION_RINGTONE", MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath())+"/"+cur.getString(0));
       
       editor.commit();
       }
       cur.close();
    }
    
    
    return true;
    }
    
}
