/*
 * Runs a background worker that fills the application's static per-date match caches from a remote
 * server, and keeps the set of hidden league ids on disk. Commands arrive in onStartCommand as
 * integer action codes. They push dates onto the shared datesToBeLoaded stack, start, wake or
 * replace the single DownloadAllDaysThread, or edit the hidden list. The worker first refreshes
 * the league priority files, then loops: it pops and loads queued dates through loadDate and
 * loadBigJson, or, when the stack is empty, overlays live status and results from a small JSON
 * onto today's and yesterday's cached matches, then sleeps for the refresh period. Per-date MD5
 * sums in a preferences file decide whether a date is fetched again or read from its saved file,
 * and broadcasts are sent when a date's list or the live results change.
 */
package com.lorvavo.footylivescores;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This service handles background work of, checking the priority files and downloading them if needed
 * downloading the required dates, downloading the small json file and notifying the foreground activities if there is an update or new data available.
 * Everytime the score data is updated the service informs the foreground activity that new data is available.
 * */

public class ServiceDatabaseFiller extends Service {

	/**
	 * Keys and codes read by onStartCommand; EXTRA_ACTION selects the case, and a missing code
	 * reads as -1, which matches no case.
	 */
	public static final String EXTRA_ACTION = "ACTION";
	final public static int ACTION_START = 0;
	final public static int ACTION_LOAD_THIS_DATE_NEXT = 1;
	final public static int ACTION_ADD_HIDDEN_LEAGUE = 2;
	final public static int ACTION_REMOVE_HIDDEN_LEAGUE = 3;
	final public static int ACTION_PRELOAD_ALL = 4;
	/**
	 * EXTRA_DATES_TO_PRELOAD takes a string array and wins over the single EXTRA_DATE; EXTRA_DATE
	 * is also the key for the date in the completion broadcast.
	 */
	final public static String EXTRA_DATE = "date";
	final public static String EXTRA_DATES_TO_PRELOAD = "DTS_TPRD";
	final public static String EXTRA_LEAGUE_ID = "LG_ID";	

	public static final boolean IS_DEBUG = ApplicationFootballLiveScores.isDebugMode;
	
	/**
	 * Relative path appended to ApplicationFootballLiveScores.SERVER_URL; the response is a zip
	 * whose first entry holds the live JSON.
	 */
	private static final String SMALL_JSON_LINK = "/JSON/SmallJsons/small-live.zip";

	/**
	 * The priority text is fetched unzipped with a newline kept after each line, and its MD5 is
	 * compared with KEY_PRIORITY_MD5 to decide whether to fetch the list again.
	 */
	private static final String PRIORITY_FILE_LINK = "/LeaguePriority/prio2UTF.txt";
	private static final String NOMENCLATURE_EXTENSION_FILE_LINK ="/nomenklatura/clubs-ID.txt";
	private static final String PRIORITY_MD5_LINK = "/LeaguePriority/prio2UTF.md5";	
	/**
	 * Keys in the PREFERENCES file: the date of the last priority download attempt, and the MD5 of
	 * the last priority list that downloaded and parsed.
	 */
	public static final String KEY_PRIORITY_LAST_DOWNLOAD_DATE = "prioldd";
	public static final String KEY_PRIORITY_MD5 = "priomd5";
	/**
	 * Saved copy of the last small JSON, read back when the server returns nothing.
	 */
	public static final String FILE_SMALL_JSON = "smallj";
	public static final String FILE_EXTENSION = ".txt";
	/**
	 * Hidden league ids are stored as one comma-separated line in this name plus FILE_EXTENSION.
	 */
	public static final String FILE_HIDDEN_LEAGUES = "hiddenleagues";
	public static final String PRIO_SERV_LINK = "http://www.matchdata.example/prioServ.txt";
	public static final String ADS_PRIO_LINK = "";
	
	/**
	 * Preferences file holding, per date, the MD5 of the saved big JSON under the date and the
	 * save time in milliseconds under the date followed by t.
	 */
	public static final String FILE_MD5 = "md5sums";
	/**
	 * Broadcast sent after a date's list is cached, carrying that date under EXTRA_DATE.
	 */
	public static final String INTENT_LOADING_OF_BJ_COMPLETE = "com.lorvavo.footylivescores.DBJC";
	
	
	ApplicationFootballLiveScores scoresme;
	/**
	 * The PREFERENCES file also holds LEAGUE_ORDER and TIME_ZONE, which replace defaults in the
	 * worker and in getTimeDif.
	 */
	SharedPreferences filePreferences;
	/**
	 * Static, so the list outlives a service instance. Being copy-on-write, the worker can iterate
	 * it in separateLeaguesToHiddenAndActive while commands add or remove ids on the main thread.
	 */
	static List<Integer> hiddenLeagues; 
	/**
	 * Shared queue of date strings: commands push on the main thread and the worker pops. Being a
	 * stack, the last pushed date is loaded first.
	 */
	public static Stack<String> datesToBeLoaded=new Stack<String>();
		
	SharedPreferences shPrMD5Sums;
	/**
	 * MD5 sums fetched by isMD5Same that differ from the stored ones; loadBigJson copies one into
	 * shPrMD5Sums only after that date's download succeeds and is saved.
	 */
	HashMap<String,String> newMd5Sums= new HashMap<String,String>();
	@Override
	public void onCreate() {
		super.onCreate();
		scoresme = (ApplicationFootballLiveScores) getApplication();
		shPrMD5Sums = getSharedPreferences(FILE_MD5, Context.MODE_PRIVATE);
		// Loaded before any command runs, so commands normally find the list ready; the null
		// checks in onStartCommand reload it if it is missing.
		loadHiddenLeagues();
		filePreferences = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; all work is requested through onStartCommand.
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int action = -1 ;
		action= intent.getIntExtra(EXTRA_ACTION, -1);
		// Analytics are flushed on each command, and any failure there is ignored so it cannot
		// block the action.
		try {
			ApplicationFootballLiveScores.analyticsTracker.dispatch();
		}
		catch (Exception e) {
			 
		}
		// A missing or unknown action code matches no case and has no further effect.
		switch (action) {
		case ACTION_ADD_HIDDEN_LEAGUE:
			{
				if(hiddenLeagues==null){
					loadHiddenLeagues();
				}
				// A missing league id reads as 0; the contains check keeps each id in the list at
				// most once.
				Integer leagueId = intent.getIntExtra(EXTRA_LEAGUE_ID, 0);
				if(!hiddenLeagues.contains(leagueId)){
					hiddenLeagues.add(leagueId);
				}				
				saveHiddenLeagues();
			}
			break;
		case ACTION_REMOVE_HIDDEN_LEAGUE:
			{
				if(hiddenLeagues==null){
					loadHiddenLeagues();
				}
				Integer leagueId = intent.getIntExtra(EXTRA_LEAGUE_ID, 0);
				// leagueId is a boxed Integer, so remove(Object) runs and removes that id, not the
				// element at that index; an id not in the list leaves it unchanged.
				hiddenLeagues.remove(leagueId);				
				saveHiddenLeagues();
			}
			break;
		case ACTION_START:
			// Starts the worker only if none exists yet, so a repeated start does nothing.
			// isPrealoadingAll makes it queue the eleven-day window around its start date every 30
			// minutes.
			if(threadDownloadDays == null){
				threadDownloadDays = new DownloadAllDaysThread();
				threadDownloadDays.isPrealoadingAll=true;
				threadDownloadDays.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
				threadDownloadDays.start();
			}
			break;
		case ACTION_LOAD_THIS_DATE_NEXT:
			{
				// Dates come from the array extra, or else from the single EXTRA_DATE; with
				// neither, the service throws.
				String[] manyDates = intent.getStringArrayExtra(EXTRA_DATES_TO_PRELOAD);
				if(manyDates==null){
					 manyDates = new String[1];
					String newDate = intent.getStringExtra(EXTRA_DATE);
					if(newDate==null){
						throw new RuntimeException("When calling ACTION_LOAD_THIS_DATE_NEXT the intent must provide EXTRA_DATE.");
					}
					else{						
						manyDates[0]=newDate;						
					}
				}
				// Pushed in array order, so the last element ends on top: for {a, b, c} the worker
				// loads c, then b, then a, ahead of dates queued earlier and still waiting.
				for(String date:manyDates){
					 
					datesToBeLoaded.push(date);
				}
				
				// A worker made here does not preload the window; it only works off the stack and
				// refreshes the small JSON when idle.
				if(threadDownloadDays == null){
					threadDownloadDays = new DownloadAllDaysThread();					
					threadDownloadDays.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
					threadDownloadDays.start();
				}else{
					// When the worker is busy instead of sleeping, the interrupt stays pending and
					// its next sleep throws at once, so the new dates are reached without waiting
					// a full period.
					threadDownloadDays.interrupt(); //if it was waiting the refresh period now it will download.
				}
			}
			
			break;
		case ACTION_PRELOAD_ALL:
			{
				if(threadDownloadDays != null){
					// The old worker returns only when its current pass reaches sleep, so it may
					// still finish a download while the new one runs; the synchronized pop keeps
					// them from taking the same date.
					threadDownloadDays.isInterrupetdToFinish=true;
					threadDownloadDays.interrupt();
				}
				// With the sums gone, isMD5Same finds save time 0 and stored sum "0". Each date
				// whose server sum can be fetched then counts as changed and is downloaded again
				// instead of served from the cache.
				shPrMD5Sums.edit().clear().commit(); //clear md5, just to make sure the loaded data is the latest.
				threadDownloadDays = new DownloadAllDaysThread(); //will replace old one if such exists.
				threadDownloadDays.isPrealoadingAll=true;
				threadDownloadDays.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
				threadDownloadDays.start();
			}
			break;
		
		}

		// Hidden leagues are written as soon as they change, and again from onDestroy.
		return START_NOT_STICKY; //this service is not restarted by the system when killed
	}
	
	
	
	/**
	 * The one worker loop; its two public flags are set from the main thread before start or
	 * before interrupt.
	 */
	class DownloadAllDaysThread extends Thread {
		
		public DownloadAllDaysThread() {
			super("DownloadAllDaysThread");
		}
		/**
		 * When true, an interrupt during sleep ends run; otherwise an interrupt only cuts the
		 * sleep short.
		 */
		public boolean isInterrupetdToFinish=false;
		public boolean isPrealoadingAll=false;
		
		String[] dates = new String[0];
		/**
		 * Day offsets from the start date, nearest first: today, tomorrow, yesterday, and so on
		 * out to five days on either side.
		 */
		int[] datesOrder = {0,1,-1,2,-2,3,-3,4,-4,5,-5};
		/**
		 * Time of the last window push; the initial 0 makes the first pass push at once.
		 */
		long lastDownloadedAll = 0;
		@Override
		public void run() {
			// Read once, so the preload window stays anchored to the date on which this thread
			// started.
			String currDate = ApplicationFootballLiveScores.getCurrDate();
			// Priorities are refreshed and read once per thread, before any date is loaded;
			// LEAGUE_ORDER defaults to 1.
			downloadAndSavePrioritiesIfNeeded(); 
			ApplicationFootballLiveScores.loadLeaguePrioritiesFromFile(filePreferences.getInt("LEAGUE_ORDER",1),ServiceDatabaseFiller.this);
			while(true){
				// 1000*60*30 is 1,800,000 ms. Offsets are pushed from last to first, so today's
				// date lands on top and pops run 0, 1, -1, 2, -2, and so on to -5.
				if(isPrealoadingAll&&((System.currentTimeMillis() - lastDownloadedAll)>1000*60*30)){
					for(int i=datesOrder.length-1;i>=0;i--){
						String newDate = DateCalculator.addDaysToSpecificDate(datesOrder[i], currDate);
						datesToBeLoaded.push(newDate);
					}
					
					
					lastDownloadedAll=System.currentTimeMillis();
				
				}
				
				// Queued dates come first; the small JSON is refreshed only on a pass that starts
				// with an empty stack.
				if(!datesToBeLoaded.isEmpty()){
					while(!datesToBeLoaded.empty()){
						String date = null;
						synchronized(datesToBeLoaded){ //another thread may have taken the last date since the check
							if(!datesToBeLoaded.empty()) date = datesToBeLoaded.pop();
						}
						if(date!=null) loadDate(date);
					}
				}else{
					try {
						loadSmallJson();
					} catch (Exception e) {						
						e.printStackTrace();
					}
				}
				try {
					// The refresh period chosen in Settings. An interrupt without isInterrupetdToFinish
					// only cuts this wait short and the loop runs again at once.
					sleep(ApplicationFootballLiveScores.refreshPeriod); //wait, and then continue loading days, if interrupted the loop continues right away.
				} catch (InterruptedException e) {
					// Only a finish request ends the thread; any other interrupt falls through to
					// the next pass.
					if(this.isInterrupetdToFinish){
						return;
					}
				}
			}
		}
	}
	/**
	 * The current worker, if any; ACTION_PRELOAD_ALL replaces it, and onDestroy asks it to finish.
	 */
	DownloadAllDaysThread threadDownloadDays;
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		saveHiddenLeagues();
		if(threadDownloadDays !=null){
			threadDownloadDays.isInterrupetdToFinish=true;
			threadDownloadDays.interrupt(); //we have to interrupt it with inependent flag, if we interrupt with nothing in queue it won't die soon.
		}
	}
	
	/**
	 * One line of the priority list: a league id with its two rank values, mostPopPrio and
	 * alphaPrio, which end up in separate files.
	 */
	private class DownloadedPriority{
		public int lid;
		public int mostPopPrio;
		public int alphaPrio;
	}
	
	
	private void loadHiddenLeagues(){
		// A new list replaces the old one, so only ids in the file remain; the file holds one line
		// such as 12,40, split on commas and parsed as integers.
		hiddenLeagues= new CopyOnWriteArrayList<Integer>();
		String hidLgs =  ApplicationFootballLiveScores.getStringFromFile(FILE_HIDDEN_LEAGUES+FILE_EXTENSION,this,false);
		if(hidLgs!=null){
			String[] leagues = hidLgs.split(",");
			for(String lg:leagues){
				hiddenLeagues.add(Integer.parseInt(lg));
			}
		}	
	}
	
	
	
	private void saveHiddenLeagues(){
		// Nothing is written when the list is null; an empty list empties the file.
		if(hiddenLeagues!=null&&!hiddenLeagues.isEmpty()){
			// Joins the ids with commas and no trailing comma: [12, 40] writes 12,40.
			StringBuilder stb = new StringBuilder();
			for(int i = 0; i<hiddenLeagues.size()-1;i++){
				stb.append(hiddenLeagues.get(i)).append(',');
			}
			stb.append(hiddenLeagues.get(hiddenLeagues.size()-1));
			ApplicationFootballLiveScores.saveStringToFile(FILE_HIDDEN_LEAGUES+FILE_EXTENSION, stb.toString(), this);
		}
		else if(hiddenLeagues!=null)
			ApplicationFootballLiveScores.saveStringToFile(FILE_HIDDEN_LEAGUES+FILE_EXTENSION, "", this);
	}
	
	/*
	 * loadDate() contains the check for MD5 and sets Cache for that date in
	 * APplication
	 */
	private void loadDate(String date) {
		// A date's server MD5 is checked at most once per 30 minutes (1,800,000 ms) after its last
		// save; in between, isMD5Same reports it unchanged without a request.
		int minutesCheck = 30;
		boolean isMD5Same = isMD5Same(date, 1000 * 60 * minutesCheck);
		if (isMD5Same && ApplicationFootballLiveScores.cachedDates.containsKey(date)) {
			return; // returns if data is the same and present in cache.
		}
		try {
			// When the sum is unchanged but the date is not cached, loadBigJson reads the saved
			// file instead of downloading.
			loadBigJson(date, isMD5Same);
			try {
				// For today the live overlay is applied right after the new list is built, so the
				// new Match objects carry current results before the broadcast.
				if (date.equals(ApplicationFootballLiveScores.getCurrDate())) {
					loadSmallJson();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when loadBigJson did not throw; a failure there is logged and no
			// broadcast is sent.
			Intent rdyIntent = new Intent(INTENT_LOADING_OF_BJ_COMPLETE);
			rdyIntent.putExtra(EXTRA_DATE, date);
			sendBroadcast(rdyIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadBigJson(String date,boolean isLoadingFromFile) throws JSONException {
		// A new MatchesForDate is filled, so objects cached earlier for this date are not changed;
		// its activeLeagues list takes leagues and matches in server order.
		ApplicationFootballLiveScores.MatchesForDate matches = new ApplicationFootballLiveScores.MatchesForDate();
		ArrayList<BaseItem> arrayWithItems = matches.activeLeagues;
		arrayWithItems.clear();
		
		String lid = "";
		String flagAndCountryName ="";
		String leagueName="";
		String dateTime="";
		String serverDate="";
		String countryId="";
		String jString;
		// The saved file is used when offline or when the MD5 showed no change; if no file is
		// saved, a download is tried anyway.
		if (!((ApplicationFootballLiveScores) getApplication()).isOnline()||isLoadingFromFile) {
			
			jString = ApplicationFootballLiveScores.getStringFromFile(date,this, false);
			if (jString == null) {//if there is no info in the file download it..				
					// The path carries the zone offset from getTimeDif: offset 2 gives
					// /JSON/TimeZones/GMT2/ followed by the date and .zip, and offset -5 gives
					// GMT-5.
					jString = getStringFromServer("/JSON/TimeZones/" + "GMT" + getTimeDif() + "/" + date + ".zip");
					if (!jString.equals("")) {
						ApplicationFootballLiveScores.saveStringToFile(date, jString, this);
						// date+'t' appends the character t, which gives the same key as the
						// date+"t" read in isMD5Same.
						shPrMD5Sums.edit().putString(date, newMd5Sums.get(date)).putLong(date+'t', System.currentTimeMillis()).commit();// save info about availability of json for that date.
					}
				}
		} else { // laod from server and save into a file
					jString = getStringFromServer("/JSON/TimeZones/" + "GMT" + getTimeDif() + "/" + date + ".zip");
					if (!jString.equals("")) {
						ApplicationFootballLiveScores.saveStringToFile(date, jString, this);
						shPrMD5Sums.edit().putString(date, newMd5Sums.get(date)).putLong(date+'t', System.currentTimeMillis()).commit();// save info about availability of json for that date.
					} else { // the download failed, so the saved file is used as when offline
						jString = ApplicationFootballLiveScores.getStringFromFile(date,this, false);
					}

		}
		
		// the first error stops parsing of the remaining items
		try {
			// Element 0 is skipped. Each later element holds one match under gameID, and an
			// element that also has lid starts a new league.
			JSONArray jArray = new JSONArray(jString);
			JSONObject competitions;
			League lastLeague=null;
			for (int i = 1; i < jArray.length(); i++) {
				boolean isLeague = false;
				competitions = jArray.getJSONObject(i);
				// The presence of lid alone marks a league header; the league fields below are
				// then required.
				try {
					lid = competitions.getString("lid");
					isLeague=true;
				}
				catch (Exception e) {
				}
				
				if (isLeague) {
					flagAndCountryName = competitions.getString("country");
					leagueName = competitions.getString("league");
					serverDate = competitions.getString("OldStartDate");
					dateTime = competitions.getString("NewStartDate");
					countryId = competitions.getString("countryID");
				}

				// Elements without lid reuse the country, league, dates and lastLeague of the last
				// header, so the list comes out as each league followed by its matches.
				JSONObject games = competitions
						.getJSONObject("gameID");
				String mID = games.getString("mID");		
				String startTime="";
				startTime = games.getString("startTime");
				// A start time containing CET is replaced by NewTmStatus minus its last three
				// characters; otherwise a value over 20 characters keeps only the text from index
				// 51, with apostrophes removed.
				if(!(startTime.indexOf("CET")<0)){ //new later server version
					startTime = games.getString("NewTmStatus");
					startTime = startTime.substring(0, startTime.length()-3);
				}else{
					if(startTime.length() >20){
						startTime = startTime.substring(51, startTime.length()).replace("'", "");
					}
				}

				String serverTime = games.getString("NewTmStatus");

				String lTeamName = games.getString("lteam");
				String lTeamId = games.getString("lteamID");
				String rTeamName = games.getString("rteam");
				String rTeamId = games.getString("rteamID");
				JSONObject statusRes = games
						.getJSONObject("statusRes");
				String stand = "";
				try {
					stand = statusRes.getString("stand");
				} catch (Exception e) {
					// This is not an error, stand may no exist.
				}
				// A stand value of y sets the League's last flag; any other value, or a missing
				// stand, gives false.
				if(isLeague){
					lastLeague = new League(Integer.valueOf(lid),Integer.valueOf(countryId), leagueName, flagAndCountryName, false, stand
							.equals("y") ? true : false);
											
					arrayWithItems.add(lastLeague);
				}
				
				
				String h2h = "";
				try {
					h2h = statusRes.getString("h2h");
				} catch (Exception e) {
					// This is not an error h2h may no exist.
				}
				// result, htresult and ftresult default to empty strings when missing.
				String result = "";
				try {
					result = statusRes.getString("result");
				} catch (Exception e) {
				}
				String htresult = "";
				try {
					htresult = statusRes.getString("htresult");
				} catch (Exception e) {
				}

				String ftresult = "";
				try {
					ftresult = statusRes.getString("ftresult");
				} catch (Exception e) {
				}
				// mID and both team ids must parse as integers; a bad value throws and ends the
				// parse, keeping only the items added so far.
				Match currMatch = new Match(Integer.parseInt(mID), dateTime,startTime, result, lastLeague, htresult,
						ftresult, lTeamName, rTeamName,
						Integer.parseInt(lTeamId), Integer
								.parseInt(rTeamId), false, serverDate,
						serverTime, h2h.equals("y") ? true : false,
						flagAndCountryName);
				
				arrayWithItems.add(currMatch);
			}
		} catch (Exception e) {
			// In debug builds a parse error crashes instead of being logged.
			if (IS_DEBUG) {
				throw new RuntimeException(e);
			}
			e.printStackTrace();
		}		
		
		
		// These steps run even when parsing failed, on whatever was added.
		ApplicationFootballLiveScores.sortLeaguesByPriority(arrayWithItems);		
		setFavMatches(arrayWithItems);
		// allMatches receives the same list object as matches.activeLeagues, so the hidden split
		// below also removes hidden leagues from what allMatches holds.
		ApplicationFootballLiveScores.allMatches.put(date,arrayWithItems);
		separateLeaguesToHiddenAndActive(matches.activeLeagues,matches.hiddenLeagues);
		// Cached last, after sorting, favourites and hiding have been applied.
		ApplicationFootballLiveScores.cachedDates.put(date,matches);
	}
	private void loadSmallJson() throws JSONException{
		
		// Lookups cover today's and yesterday's cached lists, active and hidden, so results also
		// reach matches in hidden leagues; today's date must already be in cachedDates.
		ArrayList<BaseItem> todayMatches = new ArrayList<BaseItem>();
		ApplicationFootballLiveScores.MatchesForDate mfd = ApplicationFootballLiveScores.cachedDates.get(ApplicationFootballLiveScores.getCurrDate());
		todayMatches.addAll(mfd.activeLeagues);
		todayMatches.addAll(mfd.hiddenLeagues);
		ArrayList<BaseItem> yesterDayMatches = new ArrayList<BaseItem>();
		// Yesterday's list is optional; a match not found in today's list is looked up there.
		ApplicationFootballLiveScores.MatchesForDate mfdy = ApplicationFootballLiveScores.cachedDates.get(DateCalculator.addDaysToSpecificDate(-1, ApplicationFootballLiveScores.getCurrDate()));
		if(mfdy!=null){
			yesterDayMatches.addAll(mfdy.activeLeagues);
			yesterDayMatches.addAll(mfdy.hiddenLeagues);
		}
		Match currMatch;
		
		// A failed fetch returns an empty string, and the last saved copy is used instead.
		String jString = getStringFromServer(SMALL_JSON_LINK);
		
		if (!jString.equals("")&&jString != null) {
			ApplicationFootballLiveScores.saveStringToFile(FILE_SMALL_JSON+FILE_EXTENSION, jString, this);
		} else { //else if no json found from server
			jString = ApplicationFootballLiveScores.getStringFromFile(FILE_SMALL_JSON+FILE_EXTENSION, this, false);
			if (jString == null) {
				jString="";
				
			}
		}
		// With neither a download nor a saved copy the text is empty, the JSONArray constructor
		// throws, and no update broadcast is sent.
		JSONArray jArray = new JSONArray(jString);
		JSONObject competitions;
		// Each element from index 1 is one competition whose matches sit under the keys game1,
		// game2 and so on; six of its keys are not games, so an object with 9 keys gives game1 to
		// game3.
		for (int i = 1; i < jArray.length(); i++) {
			competitions = jArray.getJSONObject(i);
			for (int j = 1; j <= (competitions.length() -6); j++) {
				{
					try {
						JSONObject games = competitions
								.getJSONObject("game"+j);
						String mID = games.getString("mID");
						int mid = Integer.parseInt(mID);
						currMatch = null;
						// Linear search by match id; the first match item with that id wins.
						for(BaseItem mch: todayMatches){
							if(mch.getItemType()==BaseItem.ITEM_TYPE_MATCH){
								if(mch.getId()==mid){
									currMatch = (Match)mch;
									break;
								}
							}
						}
						if(currMatch==null&&mfdy!=null){
							for(BaseItem mch: yesterDayMatches){
								if(mch.getItemType()==BaseItem.ITEM_TYPE_MATCH){
									if(mch.getId()==mid){
										currMatch = (Match)mch;
										break;
									}
								}
							}
						}
						// A live game with no cached match is ignored. A found Match is updated in
						// place, so the cached lists see the new status and result without a
						// rebuild.
						if(currMatch!=null){
							String startTime="";
							startTime = games.getString("startTime");
							// Same start-time trimming as in loadBigJson, without the CET case.
							if(startTime.length() >20){
								startTime = startTime.substring(51, startTime.length()).replace("'", "");
							}
							JSONObject statusRes = games
									.getJSONObject("statusRes");
							String result = statusRes.getString("result");
							
							
							currMatch.setStatus(startTime);
							currMatch.setResult(result);
							
							
						}
					}
					catch (Exception e) {
						// Outside debug builds a game that fails to parse is skipped and the loop
						// goes on.
						if (IS_DEBUG) {
							throw new RuntimeException(e);
						}	
						
					}					
				}
			
			}
		}
		// Sent after each pass that parsed the array, even if no match changed.
		Intent intent = new Intent("com.lorvavo.footylivescores.SJUPD");
		sendBroadcast(intent);
		
	}
	 
	/**
	 * Moves each hidden league, and the matches after it up to the next league, from activeLeagues
	 * to the given list, marking the league hidden. Active [L5, m1, m2, L7, m3] with hidden id 5
	 * ends as active [L7, m3] and hidden [L5, m1, m2].
	 */
	private void separateLeaguesToHiddenAndActive(ArrayList<BaseItem> activeLeagues,ArrayList<BaseItem> hiddenLeagues){
		
		// This is the static id list; the parameter of the same name is the output list.
		for(int currLID: ServiceDatabaseFiller.hiddenLeagues){
			
			for (int i =0; i< activeLeagues.size();i++) {
				if(activeLeagues.get(i).getItemType()==BaseItem.ITEM_TYPE_MATCH)continue;
				League cl = (League) activeLeagues.get(i);
				if(cl.getId() ==currLID){
					cl.setHidden(true);
					hiddenLeagues.add(cl);
					// Removing at i shifts the next item into i, so i stays put while that
					// league's matches are moved.
					activeLeagues.remove(i);
					while(true){
						if(i<activeLeagues.size()){
							BaseItem it = activeLeagues.get(i);
							if(it.getItemType()==BaseItem.ITEM_TYPE_LEAGUE){//if another league, break and start looking for another hidden league.
								break;
							}
						}else{							
							break;
						}
						hiddenLeagues.add(activeLeagues.get(i));
						activeLeagues.remove(i);
					}
				}
			}
		}
	}
	
	/**
	 * Marks matches whose id is among the favourites and puts the new Match object into the
	 * favourite list at the same index.
	 */
	private void setFavMatches(ArrayList<BaseItem> matches) {
		if(ApplicationFootballLiveScores.favMatches == null){
			ApplicationFootballLiveScores.loadFavMatches();
		}
		// With no favourites there is nothing to mark.
		if(ApplicationFootballLiveScores.favMatches.size()==0){
			return;
		}
		int found=0;
		for(BaseItem item:matches){
			if(item.getItemType()==BaseItem.ITEM_TYPE_MATCH){
				Match currMatch = (Match)item;
				Match mch;
				int i = 0;
				for(; i < ApplicationFootballLiveScores.favMatches.size();i++){
					mch = ApplicationFootballLiveScores.favMatches.get(i);
					if(mch.getId()==currMatch.getId()){
						currMatch.setFav(true);
						ApplicationFootballLiveScores.favMatches.remove(i);
						// Reusing the index keeps the favourite order unchanged.
						ApplicationFootballLiveScores.favMatches.add(i, currMatch); //make sure the list is updated, it's good to have updated fav list.						
						found++;
						break;
					}
				}
				// Stops once as many matches are found as there are favourites; with 2 favourites
				// the scan ends at the second hit.
				if(found == ApplicationFootballLiveScores.favMatches.size()){
					return;
				}
			}
		}
	}
	
	public static String getStringFromServerNonZip(String link) {
		return getStringFromServerNonZip(link,false);
	}

	/**
	 * Posts an empty form to SERVER_URL plus link and returns the body as text, or an empty string
	 * after three failed tries. readLine drops line breaks, so they are put back only when
	 * needsNewLines is set, as the priority parser needs them.
	 */
	public static String getStringFromServerNonZip(String link, boolean needsNewLines) {

		// The server URL is resolved before the first request.
		if (!ApplicationFootballLiveScores.isServerURLSet) {
			ApplicationFootballLiveScores.getServer();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		StringBuilder str = new StringBuilder();
		HttpParams httpParameters = new BasicHttpParams();
		// 6000 ms limit both for connecting and for each socket read.
		int timeoutConnection = 6000;// 6 sec
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 6000;// 6 sec
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		for (int i = 0; i < 3; i++) {// give 3 chances to get stream from
										// server

			try {
				// Cleared on each try so a partial read from a failed try does not carry into the
				// next.
				str.setLength(0);
				HttpPost httppost = new HttpPost(ApplicationFootballLiveScores.SERVER_URL + link);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				InputStream input = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(input));
				String line = "";
				while ((line = reader.readLine()) != null) {
					str.append(line);
					if(needsNewLines){
						str.append("\n");
					}
				}
				reader.close();
				httpclient.getConnectionManager().shutdown();
				return str.toString();// if we manage to get the json/file we
										// return

			} catch (Exception e) {
			}

		}
		httpclient.getConnectionManager().shutdown();
		return "";
	}
	
	
	public static String getStringFromServer(String link) {
		
		return getStringFromServer(link,false);
	}
	
	/**
	 * Same request as getStringFromServerNonZip, but unzips the first entry of the response into
	 * bytes and decodes them with the platform default charset. It makes two tries and returns an
	 * empty string if both fail.
	 */
	public static String getStringFromServer(String link, boolean needsNewLines) {

		if (!ApplicationFootballLiveScores.isServerURLSet) {
			ApplicationFootballLiveScores.getServer();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 6000;// 6 sec
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 6000;// 6 sec
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		for (int i = 0; i < 2; i++) {// give 2 chances to get stream from
										// server

			try {
				bout.reset();
				HttpPost httppost = new HttpPost(ApplicationFootballLiveScores.SERVER_URL + link);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				InputStream in;
				in = response.getEntity().getContent();

				try {

					ZipInputStream zipInputStream = new ZipInputStream(
							new BufferedInputStream(in));
					// Only the first entry is read; a body with no entry reads nothing and returns
					// an empty string as a success.
					zipInputStream.getNextEntry();
					final int BUFFER = 4096;
					int count;
					byte[] data = new byte[BUFFER];

					while ((count = zipInputStream.read(data, 0, BUFFER)) != -1) {
						bout.write(data, 0, count);
						// needsNewLines adds a newline after each read of up to 4096 bytes, not
						// after each line of text.
						if(needsNewLines){
							bout.write("\n".getBytes());
						}
					}
					bout.flush();
					zipInputStream.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw e;
				} catch (IOException e) {
					e.printStackTrace();
					throw e; //a read that breaks off is a failed try, not a shorter file
				}

				httpclient.getConnectionManager().shutdown();
				return new String(bout.toByteArray());// if we manage to get the
														// json/file we return

			} catch (Exception e) {
				//change the link to another server if first didn't work. 
				String temp = ApplicationFootballLiveScores.SERVER_URL;
				// After a failed try the primary and second server URLs swap in the shared static
				// fields, so the retry and later calls go to the other server until it fails in
				// turn.
				ApplicationFootballLiveScores.SERVER_URL = ApplicationFootballLiveScores.SERVER_SECOND_URL;
				ApplicationFootballLiveScores.SERVER_SECOND_URL=temp;
				
			}

		}
		httpclient.getConnectionManager().shutdown();
		return "";
	}
	
	
	/**
	 * Fills toPutIn from the downloaded list and returns true, or from the built-in list and
	 * returns false when the download is empty or any line fails to parse.
	 */
	private boolean downloadPriority(ArrayList<DownloadedPriority> toPutIn)  {
		toPutIn.clear();
		String newPrio= getStringFromServerNonZip(PRIORITY_FILE_LINK, true);
		try {
			parsePriority(toPutIn, newPrio);
			return true;
		} catch (Exception e) {
			
			// Built-in list in the same lid|mostPopPrio|alphaPrio line format.
			newPrio = "2195|1|174\n1010|2|175\n1004|3|176\n1005|4|177\n1006|5|178\n1007|6|179\n1008|7|180\n1009|8|181\n1787|9|182\n1788|10|183\n501|11|92\n502|12|93\n800|13|94\n503|14|95\n605|15|96\n606|16|97\n607|17|98\n608|18|99\n602|19|100\n601|20|101\n603|21|102\n604|22|103\n1378|23|104\n4|24|105\n911|25|106\n912|26|107\n1549|27|410\n1548|28|411\n1547|29|412\n1546|30|413\n1545|31|414\n1408|32|415\n1407|33|416\n1409|34|417\n1410|35|418\n1411|36|419\n1412|37|420\n1413|38|421\n1414|39|422\n1415|40|423\n1416|41|424\n1417|42|425\n1418|43|426\n1379|44|427\n1368|45|428\n1372|46|429\n1374|47|430\n15|48|163\n72|49|164\n205|50|165\n206|51|166\n74|52|167\n76|53|168\n75|54|169\n96|55|170\n115|56|171\n85|57|355\n14|58|356\n511|59|357\n73|60|358\n2179|61|359\n2180|62|360\n2181|63|361\n2182|64|362\n2191|65|363\n13|66|252\n70|67|253\n82|68|254\n925|69|255\n924|70|256\n84|71|257\n11|72|201\n71|73|202\n1195|74|203\n88|75|204\n1373|76|205\n86|77|206\n87|78|207\n1293|79|208\n10|80|187\n207|81|188\n810|82|189\n1196|83|190\n89|84|191\n90|85|192\n2402|86|193\n2403|87|194\n2404|88|195\n2405|89|196\n16|90|214\n91|91|215\n93|92|216\n92|93|217\n12|94|338\n77|95|339\n78|96|340\n79|97|341\n80|98|342\n834|99|343\n81|100|344\n68|101|306\n1274|102|307\n738|103|308\n1880|104|309\n1057|105|310\n1774|106|311\n1775|107|312\n1776|108|313\n168|109|314\n63|110|57\n2241|111|58\n2242|112|59\n2243|113|60\n753|114|61\n163|115|62\n813|116|63\n1426|117|1\n1425|118|2\n1424|119|3\n1679|120|4\n1680|121|5\n1681|122|6\n1682|123|7\n1683|124|8\n1684|125|9\n1685|126|10\n1686|127|11\n966|128|12\n950|129|13\n951|130|14\n954|131|15\n952|132|16\n953|133|17\n1792|134|18\n1797|135|19\n735|136|20\n2237|137|21\n1106|138|22\n920|139|23\n61|140|24\n1146|141|25\n1139|142|26\n1248|143|27\n1145|144|28\n862|145|29\n1272|146|30\n1259|147|31\n1252|148|32\n2483|149|33\n1061|150|34\n1132|151|35\n1133|152|36\n1134|153|37\n1135|154|38\n1136|155|39\n1137|156|40\n1331|157|41\n1012|158|42\n1382|159|43\n1423|160|44\n1385|161|45\n1386|162|46\n1389|163|47\n1390|164|48\n62|165|49\n98|166|50\n814|167|51\n1107|168|52\n1098|169|53\n749|170|54\n773|171|55\n1688|172|56\n1320|173|64\n1210|174|65\n1038|175|66\n64|176|67\n1332|177|68\n1194|178|69\n2252|179|70\n2246|180|71\n2247|181|72\n2308|182|73\n2301|183|74\n2302|184|75\n2248|185|76\n2249|186|77\n2304|187|78\n2306|188|79\n2250|189|80\n2254|190|81\n2305|191|82\n2255|192|83\n755|193|84\n316|194|85\n826|195|86\n1271|196|87\n1258|197|88\n1207|198|89\n1206|199|90\n1375|200|91\n965|201|108\n919|202|109\n50|203|110\n871|204|111\n761|205|112\n732|206|113\n733|207|114\n1023|208|115\n1047|209|116\n1427|210|117\n1326|211|119\n1257|212|120\n1254|213|121\n1255|214|122\n909|215|123\n905|216|124\n906|217|125\n907|218|126\n908|219|127\n845|220|118\n808|221|128\n827|222|129\n809|223|130\n781|224|131\n777|225|132\n778|226|133\n779|227|134\n771|228|135\n504|229|136\n875|230|137\n763|231|138\n764|232|139\n765|233|140\n766|234|141\n767|235|142\n768|236|143\n769|237|144\n770|238|145\n1045|239|146\n1118|240|147\n212|241|148\n312|242|149\n902|243|150\n994|244|151\n1048|245|152\n201|246|153\n1046|247|154\n301|248|155\n2048|249|156\n210|250|157\n816|251|158\n94|252|159\n1043|253|160\n1125|254|161\n1211|255|162\n1039|256|172\n1328|257|173\n211|258|184\n917|259|185\n818|260|186\n102|261|197\n1212|262|198\n2271|263|199\n1738|264|200\n208|265|209\n308|266|210\n1040|267|211\n1041|268|212\n1308|269|213\n1199|270|218\n1306|271|219\n1213|272|220\n65|273|221\n165|274|222\n1058|275|223\n824|276|224\n317|277|225\n1369|278|226\n758|279|227\n1475|280|228\n1705|281|229\n943|282|230\n320|283|231\n1179|284|232\n1177|285|233\n1161|286|234\n1154|287|235\n1700|288|236\n709|289|237\n1588|290|238\n1100|291|239\n2209|292|240\n67|293|241\n918|294|242\n756|295|243\n750|296|244\n123|297|245\n2282|298|246\n2283|299|247\n1292|300|248\n2284|301|249\n1303|302|250\n1092|303|251\n748|304|258\n1185|305|259\n799|306|260\n1031|307|261\n1327|308|262\n1476|309|263\n2288|310|264\n1131|311|265\n1277|312|266\n1192|313|267\n1278|314|268\n1370|315|269\n1296|316|270\n1495|317|271\n2398|318|272\n915|319|273\n1101|320|274\n916|321|275\n1108|322|276\n1042|323|277\n1726|324|278\n1102|325|279\n1214|326|280\n2296|327|281\n2297|328|282\n914|329|283\n124|330|284\n2401|331|285\n964|332|286\n1109|333|287\n1744|334|288\n1215|335|289\n1216|336|290\n1103|337|291\n2312|338|292\n2313|339|293\n2314|340|294\n213|341|295\n95|342|296\n315|343|297\n1554|344|298\n1309|345|299\n1208|346|300\n927|347|301\n926|348|302\n66|349|303\n743|350|304\n166|351|305\n1295|352|315\n754|353|316\n974|354|317\n760|355|318\n3|356|319\n2201|357|320\n2202|358|321\n746|359|322\n2321|360|323\n2322|361|324\n120|362|325\n1720|363|326\n1719|364|327\n1391|365|328\n1716|366|329\n1721|367|330\n740|368|331\n722|369|332\n1321|370|333\n1307|371|334\n1104|372|335\n1717|373|336\n1301|374|337\n204|375|345\n304|376|346\n921|377|347\n1362|378|348\n202|379|349\n302|380|350\n203|381|351\n772|382|352\n1217|383|353\n2326|384|354\n1753|385|364\n214|386|365\n97|387|366\n314|388|367\n69|389|368\n169|390|369\n100|391|370\n1096|392|371\n2329|393|372\n2330|394|373\n1704|395|374\n1105|396|375\n17|397|376\n752|398|377\n1013|399|378\n1512|400|379\n1513|401|380\n1507|402|381\n1508|403|382\n1509|404|383\n1218|405|406\n1302|406|407\n1557|407|408\n1484|408|384\n1483|409|385\n1482|410|386\n1481|411|387\n1480|412|388\n1463|413|389\n1464|414|390\n1465|415|391\n1466|416|392\n1467|417|393\n1468|418|394\n892|419|395\n1462|420|396\n891|421|397\n890|422|398\n889|423|399\n883|424|400\n884|425|401\n885|426|402\n886|427|403\n887|428|404\n888|429|405\n321|430|409\n913|431|431\n776|432|432\n774|433|433\n775|434|434\n1261|435|435\n1340|436|436\n1338|437|437\n1339|438|438\n1341|439|439\n1342|440|440\n1343|441|441\n1344|442|442\n1345|443|443\n1346|444|444\n1347|445|445\n126|446|446\n821|447|447\n1709|448|448\n127|449|449\n928|450|450\n962|451|451\n125|452|452\n1062|453|453\n1388|454|454\n1377|455|455\n1751|456|456\n1209|457|457\n1310|458|458\n1376|459|459\n903|460|460\n2334|461|461\n2335|462|462\n1435|463|463\n1059|464|464\n509|465|465\n877|466|466\n2102|467|467\n2103|468|468\n2104|469|469";
			// Cleared again because a partial parse may have added lines before it failed.
			toPutIn.clear();
			parsePriority(toPutIn, newPrio);
			return false;
		}		
	}

	private void parsePriority(ArrayList<DownloadedPriority> toPutIn,
			String newPrio) {
		// Each line splits on a literal bar, escaped since split takes a regex, into three
		// integers: 12|3|45 gives lid 12, mostPopPrio 3, alphaPrio 45. A line with fewer fields or
		// a non-number throws.
		String[] lines = newPrio.split("\n");
		for (String line : lines) {
			String[] items = line.split("\\|");
			DownloadedPriority newp = new DownloadedPriority();
			newp.lid = Integer.parseInt(items[0]);
			newp.mostPopPrio = Integer.parseInt(items[1]);
			newp.alphaPrio = Integer.parseInt(items[2]);
			toPutIn.add(newp);
			
		}
	}
	
	private void downloadAndSavePrioritiesIfNeeded(){
		// The stored MD5 defaults to the text null, which marks that no priority list has been
		// saved yet.
		String newMd5 = getStringFromServerNonZip(PRIORITY_MD5_LINK);
		String oldMd5 = filePreferences.getString(KEY_PRIORITY_MD5, "null");
		// A failed fetch ("") keeps the files of an earlier download; only a first run writes the built-in table.
		if(!newMd5.equals(oldMd5)&&(!newMd5.equals("")||oldMd5.equals("null"))){
			// The files are written even when the built-in list was used.
			boolean isDownloaded = downloadAndSavePriorities();
			
			
			SharedPreferences.Editor edit = filePreferences.edit();
			// The attempt date is stored whether or not the download worked.
			edit.putString(KEY_PRIORITY_LAST_DOWNLOAD_DATE, ApplicationFootballLiveScores.getCurrDate());
			
			// A failed fetch ("") or download is not stored, so the next start compares again and retries.
			if(!newMd5.equals("")&&isDownloaded)
			{
				edit.putString(KEY_PRIORITY_MD5, newMd5);
			}			
						
			edit.commit();
		}
		
		
	}
	
	
	
	
	private boolean downloadAndSavePriorities()  {
		// Writes two files, each with one lid|rank line per league: alp.lgp with alphaPrio and
		// mlp.lgp with mostPopPrio.
		ArrayList<DownloadedPriority> prios = new ArrayList<DownloadedPriority>();
		boolean isDownloaded = downloadPriority(prios);
		StringBuilder strMostPop = new StringBuilder();
		StringBuilder strAlpha = new StringBuilder();
		for(DownloadedPriority item:prios){
			strMostPop.append(item.lid).append("|").append(item.mostPopPrio).append("\n");
			strAlpha.append(item.lid).append("|").append(item.alphaPrio).append("\n");
		}
		ApplicationFootballLiveScores.saveStringToFile("alp.lgp", strAlpha.toString(), this);
		ApplicationFootballLiveScores.saveStringToFile("mlp.lgp", strMostPop.toString(), this);
		return isDownloaded;
	}
	
	
	
	private boolean isMD5Same(String date, long checkIntervalMilis) {
		// With no save time the value is 0, so a date never saved is always checked.
		long lastUpdated = shPrMD5Sums.getLong(date+"t", 0);
		
		// Within the interval the date counts as unchanged and no request is made.
		if((System.currentTimeMillis()-lastUpdated)>=checkIntervalMilis){
			String newSum = getStringFromServerNonZip("/JSON/TimeZones/" + "GMT"
					+ getTimeDif() + "/" + date + ".md5");
			// A failed MD5 fetch counts as unchanged, so an offline device keeps its saved data.
			if(!newSum.equals("")){
				String oldSum = shPrMD5Sums.getString(date,"0");
				// A date never saved compares against "0" and so differs.
				if(!newSum.equals(oldSum)){
					newMd5Sums.remove(date);
					newMd5Sums.put(date,newSum); //this will set the data only if it was downloaded successfully				
					return false;//json is not the same on the server
				}
			}
			
		}
		
		// The save time is not renewed here; only a saved download in loadBigJson moves it, so
		// once the interval has passed an unchanged date is checked again on every call.
		return true;
	}
	
	
	
	private int getTimeDif() {

		// Also refreshes the shared filePreferences field.
		filePreferences = getSharedPreferences(
				"PREFERENCES",
				Context.MODE_PRIVATE);

		// Default offset in whole hours: the raw offset is taken off the calendar time, then
		// Date.getTimezoneOffset, which includes daylight saving, is negated and divided by 60. A
		// zone at +5:30 gives offsetHrs 5 and AppOffset 330/60 = 5, since integer division drops
		// the half hour.
		Calendar c = Calendar.getInstance();
		TimeZone z = c.getTimeZone();
		int offset = z.getRawOffset();
		int offsetHrs = offset / 1000 / 60 / 60;
		c.add(Calendar.HOUR_OF_DAY, -offsetHrs);
		int AppOffset = (c.getTime().getTimezoneOffset() * -1) / 60;
		// A TIME_ZONE value saved in PREFERENCES overrides the device zone.
		int timeDif = filePreferences.getInt(
				"TIME_ZONE", AppOffset);
		return timeDif;
	}
	
	@SuppressWarnings("unused")
	private void copyDb(){
		InputStream inputStream;
				
		try {
			inputStream = getAssets().open("scoresandroid.db");
			
			BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream));
		
			File matches = new File(Environment.getDataDirectory() + "/data/" + this.getPackageName() + "/databases");
		
			matches.mkdirs();
			
			
			
			File f = new File(matches.getAbsolutePath() + "/scoresandroid.db");
			matches.createNewFile();
			if(!f.exists()){
				f.createNewFile();
			}
			
			FileOutputStream os = new FileOutputStream(f);
			BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(os));
			String line;
			while ((line = bfr.readLine()) != null) {
				bfw.write(line);
			}
			
			bfw.close();
			bfr.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
