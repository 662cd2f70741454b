/*
 * Polls the server for the matches held in ApplicationFootballLiveScores.favMatches and posts
 * status-bar notifications for events that newly appear in them. On each run, favMatches walks
 * that shared list. For every match whose refresh period has passed, it downloads the match JSON,
 * saves it over the previous copy and parses both copies into per-type counters and event lists
 * through getEventsFromStringFull and getEventsForString. Events of the types chosen for the match
 * that appear only in the new copy become message text in notifyForEventInDatabase and are posted
 * by notify. Per-match download times and refresh periods are kept in a SharedPreferences file,
 * and the shortest period seen is kept in nextExecutionMillis. onDestroy uses that value to
 * schedule the next run through AlarmManager, then releases the wake lock taken in onCreate.
 */
package com.lorvavo.footylivescores;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceFavMatches extends IntentService {

	/**
	 * Copied once, when the class is initialised; a later change to the application flag is not
	 * seen here. In debug mode, parse errors are rethrown and extra status notifications are
	 * shown.
	 */
	public static boolean IS_DEBUG = ApplicationFootballLiveScores.isDebugMode;
	
	// Running backgrounds services with app resources
	PowerManager.WakeLock wl;
	
	/**
	 * Delay in milliseconds before the next run, which onDestroy adds to the current time. It
	 * starts at 28800000 ms (eight hours), and favMatches sets it to the shortest refresh period
	 * met during the run.
	 */
	private long nextExecutionMillis = 28800000;
	/**
	 * Refresh periods in milliseconds; getRefPerForFuture picks among them and they are stored per
	 * match under the RefPer key.
	 */
	public final static int refPer10minutes = 600000;
	public final static int refPer1hour = 3600000;
	public final static int refPer3hours = 10800000;
	public final static int refPer6hours = 21600000;
	public final static int refPer12hours = 43200000;		
	/**
	 * Shortest refresh period (20 s). It is also the default for the "POLLING" preference and the
	 * lower bound of getRefPerForFuture for early or not-yet-timed games.
	 */
	public final static int refPerLive = 20000;	
	public final static int refPerFT = 0;

	
	/**
	 * Preferences file holding the per-match download bookkeeping, the "POLLING" interval and the
	 * default alert list.
	 */
	public static final String FILE_FAVSERVICE = "FavService.PREF_FAV_MAP_FILE";
	private SharedPreferences fileFavService;
	private Editor fileFavServiceEdit;
	
	/**
	 * Preferences file holding per-match alert type lists, read under the match id plus
	 * ADDED_TO_EVENTS_TYPE in favMatches and under the bare id in getEvTypes.
	 */
	private SharedPreferences fileUniqueAlerts;
	private Editor fileUniqueAlertsEdit;		
	public static final String FILE_UNIQUE_ALERTS = "FavService.PREF_UNIQUE_ALERTS";
	
	// Events cost
	public static final int ST = 1;
	/**
	 * These codes, with ST, are the keys of the counter maps built by the parsers and the values
	 * returned by getConstOfEvent. They are distinct and all positive, so a result above 0 marks a
	 * known type.
	 */
	public static final int HT = 2;
	public static final int CR = 3;
	public static final int YC = 4;
	public static final int SC = 5;
	public static final int ET = 6;
	public static final int PN = 7;	
	public static final int HR = 8;	
	public static final int FR = 9;	
	public static final int PP = 10;
	public static final int RC = 11;
	public static final int MP = 12;
	public static final int ER = 13;
	public static final int CN = 14;
	public static final int PNS = 15;
	public static final int PNR = 16;
	
	// Additional info for previous cost
	public static final String ADDED_TO_KEY_LAST_DOWNAD = "LastDownloaded";
	/**
	 * Suffixes appended to a match id to form preference keys or file names; for match 5, the
	 * refresh period is stored under "5RefPer" and the saved JSON is in file "5events.json".
	 */
	public static final String ADDED_TO_KEY_FAV_MATCH_NUMBER = "FMATCH";
	public static final String ADDED_TO_KEY_FAV_MATCH_PLACE = "FMPlace";
	public static final String ADDED_TO_KEY_REF_PER = "RefPer";
	public static final String ADDED_TO_EVENTS_FILE = "events.json";
	public static final String ADDED_TO_KEY_MD5 = "MD5";
	public static final String ADDED_TO_EVENTS_TYPE = "EVTYPE";
	/**
	 * Comma-separated list of event type codes, such as "SC,RC", used when a match has no list of
	 * its own; an empty value turns alerts off.
	 */
	public static final String KEY_DEF_ALERTS = "DEFAULT_ALERTS";
	public static final String ADDED_TO_KEY_ELAPSED_TIME = "ElapsedTime";
	
	
	// Used to run services
	AlarmManager alarmManager;

	// Central scoresme application pointer
	ApplicationFootballLiveScores scoresme;
	
	static int retryTimes = 0;

  	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public ServiceFavMatches() {
        super("ServiceFavMatches");
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so favMatches never runs
	 * twice at once within this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		retryTimes =0;
		
		// Debug only: shows an ongoing notification with the time of this run before the real work
		// starts.
		if (IS_DEBUG ) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.status_bar_icon;
			CharSequence tickerText = "FAV SERVICE";
			long when = System.currentTimeMillis();
			Context context = getApplicationContext();
			
			Intent notificationIntent = new Intent(this, ActivityLive.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);				
			PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			Calendar cal = Calendar.getInstance();			
			notification.setLatestEventInfo(context, "Fav Serivce", "Last Time Run:"+ cal.getTime().getHours()+":"+cal.getTime().getMinutes()+":"+cal.getTime().getSeconds() , contentIntent);		
			mNotificationManager.notify(2222, notification);
			
			/////////
			
			int mid =289631;
	        Intent notificationMatch1Intent = new Intent(this, ActivityEvent.class);
	        notificationMatch1Intent.setAction("2");
	        notificationMatch1Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	        notificationMatch1Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        notificationMatch1Intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
	        notificationMatch1Intent.putExtra("mid", mid);
	        PendingIntent contentMatch1Intent = PendingIntent.getActivity(this, 2, notificationMatch1Intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification  notificationMatch1 = new Notification (icon, tickerText, when);
	        notificationMatch1.flags |= Notification.FLAG_FOREGROUND_SERVICE;
	        notificationMatch1.setLatestEventInfo(context, "Racing", "", contentMatch1Intent);
	        /////////
	        
	        int mid2 =289633;
	        Intent notificationMatch2Intent = new Intent(this, ActivityEvent.class);
	        notificationMatch2Intent.setAction("3");
	        notificationMatch2Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	        notificationMatch2Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        notificationMatch2Intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
	        notificationMatch2Intent.putExtra("mid", mid2);
	        PendingIntent contentIntentMatch2 = PendingIntent.getActivity(this, 3, notificationMatch2Intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification  notificationMatch2 = new Notification (icon, tickerText, when);
	        notificationMatch2.flags |= Notification.FLAG_FOREGROUND_SERVICE;
	        notificationMatch2.setLatestEventInfo(context, "Sevillia", "", contentIntentMatch2);
			
			int mid3 =289640;
	        Intent notificationMatch3Intent = new Intent(this, ActivityEvent.class);
	        notificationMatch3Intent.setAction("0");
	        notificationMatch3Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	        notificationMatch3Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        notificationMatch3Intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
	        notificationMatch3Intent.putExtra("mid", mid3);
	        PendingIntent contentIntentMatch3 = PendingIntent.getActivity(this, 0, notificationMatch3Intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        Notification  notificationMatch3 = new Notification (icon, tickerText, when);
	        notificationMatch3.flags |= Notification.FLAG_FOREGROUND_SERVICE;
	        notificationMatch3.setLatestEventInfo(context, "Villareal", "", contentIntentMatch3);
		}	
		
		// All polling work happens here; scheduling the next run is left to onDestroy, which runs
		// once the queue of intents is empty.
		favMatches();
	}
	
	/**
	 * Sets up everything favMatches and onDestroy rely on: the alarm manager, the wake lock, the
	 * two preference files with their editors, and the application object.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Select alarm for execution
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// Running backgrounds services with app resources
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while downloads are in progress; it is held
		// until onDestroy releases it.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FootyLiveScore");
		wl.acquire();
		
		// Fetch files
		fileFavService = getSharedPreferences(FILE_FAVSERVICE, MODE_PRIVATE);
		// A single editor per file is reused for every commit in this service, so the values put
		// for one match are committed together.
		fileFavServiceEdit = fileFavService.edit();	
		fileUniqueAlerts = getSharedPreferences(FILE_UNIQUE_ALERTS, MODE_PRIVATE);
		fileUniqueAlertsEdit = fileUniqueAlerts.edit();
		
		// Load current reference pointer to the application
		scoresme = ((ApplicationFootballLiveScores)getApplication());
	      
		// If the process is killed before onHandleIntent returns, the system delivers the same
		// intent again, so an interrupted poll is retried.
		setIntentRedelivery(true);
	}
	
	/**
	 * Returns the alert type list stored under the bare match id, or the default list when that is
	 * missing. The result is null if neither is set.
	 */
	public static String getEvTypes(long mid,SharedPreferences fileUniqueAlerts,SharedPreferences fileFavService) {
		String evType = fileUniqueAlerts.getString(mid + "", null);
		if (evType == null) {
			evType = fileFavService.getString(KEY_DEF_ALERTS, null);
		}
		return evType;
	}
	
	
	/***** FAV MATCHES *****
	 * Service are check for 
	 */
	private void favMatches() {
		// Get var favMatches & prepare ids.
		// Check time going from last update - if need to update.
		// Update - download JSON & check for new event, update if needed and notify if needed
	  
		int poling_interval = fileFavService.getInt("POLLING", refPerLive);
		// Any exception in the loop ends the whole run: debug builds rethrow it, others print it.
		// Matches not yet reached wait for the next run.
		try {
			// Initials load of match list - function check first if list is empty.
			
			if ( ApplicationFootballLiveScores.favMatches == null ) {
				// Fills the shared list on first use, for example after the process was restarted
				// by the alarm.
				ApplicationFootballLiveScores.loadFavMatches();
			}
			
			// If list is empty check for finish
			if (ApplicationFootballLiveScores.favMatches.size() == 0) {
				// With no matches left, the flag is cleared so onDestroy schedules no further
				// alarm.
				ApplicationFootballLiveScores.runningFavServ = false;
			}
			boolean hasMatches = false;
			// The size is read once, but the shared list can change while the loop runs. The
			// checks below stop the run if the list becomes null or shorter than the current
			// index.
			int size = ApplicationFootballLiveScores.favMatches.size();
			for (int j = 0; j < size; j++) {
				
				// Returning here skips the hasMatches check at the end, so the service keeps
				// running and retries after refPerLive.
				if ( ApplicationFootballLiveScores.favMatches == null) {
					nextExecutionMillis = refPerLive; 
					return;
				} else if ( ApplicationFootballLiveScores.favMatches.size() <= j ) {
					// The list shrank mid-run; the next run is brought forward to 2 s so the
					// remaining matches are picked up quickly.
					nextExecutionMillis = 2000; 
					return;
				}
				Match currMatch = ApplicationFootballLiveScores.favMatches.get(j);
			
				// Locks the match for the whole update, including the download, so other code
				// synchronising on the same Match object waits until its status and result are
				// set.
				synchronized (currMatch) {	
				
				
					// Get id - if no id skip.
					int mid = currMatch.getId();
					// An id of 0 or a finished match is neither polled nor counted as a reason to
					// keep the service running.
					if (mid ==0 || currMatch.isPast() ) {
						continue;
					}
					// At least one live or upcoming match remains, so the service stays scheduled.
					hasMatches =true;
			
					// Check last download time
					long lastDownloaded = fileFavService.getLong(mid+ADDED_TO_KEY_LAST_DOWNAD, 0);
					long currTime = System.currentTimeMillis();
					// Both values default to 0 for a match never downloaded, so currTime - 0 >= 0
					// holds and the first run always downloads it.
					long refPer = fileFavService.getLong(mid + ADDED_TO_KEY_REF_PER, 0);
			
					// Check for minimum	per - never more freq then needed.
					if (refPer != 0 && nextExecutionMillis > refPer) {
						// Keeps the next run no later than this match's due time, even when no
						// download happens now.
						nextExecutionMillis = refPer;
					}
					//If served time come download new copy of json
					
			
					if ( currTime - lastDownloaded >= refPer ) {
				
						// An empty string means the download failed. Nothing is stored, so the
						// match is still due and is retried on the next run.
						String newJString = ServiceDatabaseFiller.getStringFromServer("/JSON/MidJsons/match-"+mid+ ".zip");
						// TODO: check for MD5 change only after failed DL
						if (newJString.equals("")) {
							// No bookkeeping is changed here, so lastDownloaded stays old and the
							// match is fetched again next run.
							continue;
						}
						// pass over last update games that are ended late
						else if (newJString.equals("[\"competitions\"]")) {
							// This reply is handled as a final state: the match is next fetched
							// after 12 hours and its elapsed time is reset to 0.
							long currRefPer =refPer12hours;
							fileFavServiceEdit.putLong(mid + ADDED_TO_KEY_REF_PER ,currRefPer);
							fileFavServiceEdit.putLong(mid +ADDED_TO_KEY_LAST_DOWNAD ,System.currentTimeMillis());
							fileFavServiceEdit.putLong(mid +ADDED_TO_KEY_ELAPSED_TIME ,0);
							fileFavServiceEdit.commit();
							continue;
						}
					
						// The old copy must be read before the new one is saved over it; otherwise
						// both strings would match and no event would ever look new.
						String oldJString = ApplicationFootballLiveScores.getStringFromFile(mid +ADDED_TO_EVENTS_FILE,this,false);
						if (oldJString == null ) {
							oldJString = ""; // First update to this match
						}
						
						// The new copy becomes the baseline for the next comparison, even when no
						// notification is sent.
						ApplicationFootballLiveScores.saveStringToFile(mid +ADDED_TO_EVENTS_FILE, newJString,this);
				
						// Passing currMatch here lets the parser update the match status and
						// result and send the update broadcast. The old copy below is parsed with
						// null, so it changes nothing.
						ThreeReturnValues<HashMap<Integer, Integer>, ArrayList<Event>,Long> returnedNew = getEventsFromStringFull(newJString,currMatch,this);
						HashMap<Integer,Integer> newEventsCounter = returnedNew.getFirst();
						ArrayList<Event> newEvents = returnedNew.getSecond();
						Long elapsedTime = returnedNew.getThree();
				
						// Example: an elapsed time of 1000000 gives refPer10minutes, so the match
						// is fetched again after 10 minutes and the next run is no later than
						// that.
						long currRefPer = getRefPerForFuture(elapsedTime,poling_interval);
						if ( nextExecutionMillis > currRefPer) {
							nextExecutionMillis = currRefPer;
						}
						// Stored before any notification is sent, so a failure while notifying
						// still leaves the match rescheduled.
						fileFavServiceEdit.putLong(mid + ADDED_TO_KEY_REF_PER, currRefPer);
						fileFavServiceEdit.putLong(mid +ADDED_TO_KEY_LAST_DOWNAD ,System.currentTimeMillis());
						fileFavServiceEdit.putLong(mid +ADDED_TO_KEY_ELAPSED_TIME,elapsedTime);
						fileFavServiceEdit.commit();
				
						// On the first download there is no old copy to compare against, so
						// nothing is notified; the saved copy only becomes the baseline.
						if ( !oldJString.equals("") ) {
							// getEventsFromStringFull returns the events only when the JSON has no
							// ElapsedTime value. A nonzero elapsed time leaves both lists empty,
							// so the comparison is skipped.
							if( elapsedTime == 0 ) {
								// The literal "null" marks a missing per-match list, which is
								// different from an empty list, and falls back to the default
								// list.
								String evTypes = fileUniqueAlerts.getString(mid+ADDED_TO_EVENTS_TYPE, "null"); // Types by name
						
								if (evTypes.equals("null")) {
									evTypes = fileFavService.getString(KEY_DEF_ALERTS, "");
								}
						
								// An empty list, stored per match or as the default, turns off
								// notifications for this match.
								if ( evTypes.length() > 0 ) {
							
									// Parsed without a match, so the old copy only provides
									// counters and events for the comparison.
									ThreeReturnValues<HashMap<Integer, Integer>, ArrayList<Event>,Long> returnedOld = getEventsFromStringFull(oldJString, null,this);
									HashMap<Integer,Integer> oldEventsCounter = returnedOld.getFirst();
									ArrayList<Event> oldEvents = returnedOld.getSecond();
							
									// Example: "SC,YC" is checked as type SC first and then as
									// type YC; each code is checked on its own.
									String[] evType = evTypes.split(","); // Array of event types
									Event tempOneEvent = null;
									ArrayList<Event> debugEvents = new ArrayList<Event>();
							
									// Counts new events over all selected types; tempOneEvent
									// keeps the first one, which is used only when the total is
									// exactly 1.
									int newEventsCount = 0;
									for (int i = 0 ; i < evType.length ; i++ ) {
										// Unknown codes give -1 and are skipped. Every known code
										// is a key of both counter maps, so the get calls below
										// never unbox null.
										int eventConst = getConstOfEvent(evType[i]);
								
										// All local variables
										boolean isRealNewEvent = true;
										// isRealNewEvent is set to true again for each candidate
										// event, so the outcome for one event does not carry over
										// to the next.
										Event currNewEvent;
										Event currOldEvent;
								
										// Make sure event type is legel 
										if ( eventConst > 0 ) {
									
											// Make sure new number is higher
											if ( newEventsCounter.get(eventConst) > oldEventsCounter.get(eventConst) ) {
										
												//Run on all new events
												for (int r = 0 ; r < newEvents.size() ; r++ ) {
													// The counter test only decides whether to look;
													// which events are new is then decided one by one
													// against the old list.
													currNewEvent = newEvents.get(r);
											
													// Run only for event type on evType[i]
													if ( currNewEvent.getType().equals(evType[i]) ) {
														// A new event counts only if no old event of the
														// same type is equal to it by Event.isEqual.
														isRealNewEvent = true;
											
														for (int k = 0 ; k < oldEvents.size() ; k++ ) {											
															currOldEvent = oldEvents.get(k);
											
															if ( currOldEvent.getType().equals(evType[i]) ) {
																// Stops at the first equal old event, since one
																// match is enough to rule the event out.
																if ( currOldEvent.isEqual(currNewEvent) ) {
																	isRealNewEvent = false;
																	break;
																}
															}
														}
											
														// All tests on old events passed, we got legit new event
														if ( isRealNewEvent ) {
															// In debug mode every new event is kept so that each
															// can be notified separately below.
															newEventsCount++;
															if ( IS_DEBUG ) {
																debugEvents.add(currNewEvent);
															}
													
															// Set as temp event, if new event occored only once save event so we can have info about last event
															if ( newEventsCount == 1 ) {
																// Only the first new event is kept; with two or
																// more, the summary message below is used instead.
																tempOneEvent = currNewEvent;
															}
														}// No 1
													}// No 2
												}// No 3
											}//No 4
								
										}//No 5
									}//For evTypes
							
									// Construct title for notification
									String title = String.format("%s - %s",currMatch.getlTeamName(),currMatch.getrTeamName());
							
									// If only one new event occored send notification immedently
									if ( newEventsCount ==1 ) {
										// The score fields come from currMatch, which the parser
										// has just updated from the new copy, so a CR message
										// shows the current score.
										ContentValues vals = new ContentValues();
										vals.put("result", currMatch.getCurrResult());
										vals.put("htresult", currMatch.getHtresult());
										vals.put("ftresult", currMatch.getFtresult());	
										vals.put("name", tempOneEvent.getName());
										vals.put("etime", tempOneEvent.getEtime());
							
										String name;
										// A CR event names no team; Event.LeftClub names the left team and
										// any other club the right one.
										if (  tempOneEvent.getType().equals("CR") ) {
											name = "";
										} else if ( tempOneEvent.getClub() == Event.LeftClub) {
											name = currMatch.getlTeamName();
										} else {
											name = currMatch.getrTeamName();
										}
						
										// Exactly one new event gets a detailed message; for
										// example a single YC reads "67' yellow card for <name>
										// (<team>)".
										notifyForEventInDatabase(title, true, tempOneEvent.getType(), vals, mid,name);

									} else {
										// In debug mode each new event gets its own detailed
										// notification, including when several arrived at once.
										if ( IS_DEBUG ) {
											for (Event ce : debugEvents) {
												ContentValues vals = new ContentValues();
												vals.put("result", currMatch.getCurrResult());
												vals.put("htresult", currMatch.getHtresult());
												vals.put("ftresult", currMatch.getFtresult());	
												vals.put("name", ce.getName());
												vals.put("etime", ce.getEtime());
							
												String name;
												if (  ce.getType().equals("CR") ) {
													name = "";
												} else if ( ce.getClub() == Event.LeftClub) {
													name = currMatch.getlTeamName();
												} else {
													name = currMatch.getrTeamName();
												}
						
												notifyForEventInDatabase(title, true, ce.getType(), vals, mid,name);
											}
									
										}
										// Notify event num
										else if ( newEventsCount > 1 ) {
											// Several new events are merged into one notification,
											// for example "You have 3 events.".
											notify(title,"You have " + newEventsCount + " events.", mid);
										}
							
									}
								}
							}
						}
					}
				}
			}	
			// No live or upcoming match was found, so onDestroy will not schedule another run.
			if ( !hasMatches ) {
				ApplicationFootballLiveScores.runningFavServ = false;
			}		
		} catch (Exception e) {
			// Debug builds let the failure crash the service, so parse and network errors show up
			// at once.
			if ( IS_DEBUG ) {
				throw new RuntimeException(e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a type code from an alert list to its counter key. The match is exact and
	 * case-sensitive; anything else, including "" or " SC" with a space, gives -1.
	 */
	public static int getConstOfEvent(String ev) {
		if (ev.equals("ST")) {
			return ServiceFavMatches.ST;
		} else if (ev.equals("HT")) {
			return ServiceFavMatches.HT;
		} else if (ev.equals("CR")) {
			return ServiceFavMatches.CR;
		} else if (ev.equals("YC")) {
			return ServiceFavMatches.YC;
		} else if (ev.equals("SC")) {
			return ServiceFavMatches.SC;
		} else if (ev.equals("ET")) {
			return ServiceFavMatches.ET;
		} else if (ev.equals("PN")) {
			return ServiceFavMatches.PN;
		} else if ( ev.equals("HR")) {
			return ServiceFavMatches.HR;
		} else if ( ev.equals("FR")) {
			return ServiceFavMatches.FR;
		} else if ( ev.equals("PP")) {
			return ServiceFavMatches.PP;
		} else if ( ev.equals("RC")) {
			return ServiceFavMatches.RC;
		} else if ( ev.equals("MP")) {
			return ServiceFavMatches.MP;
		} else if ( ev.equals("ER")) {
			return ServiceFavMatches.ER;
		} else if ( ev.equals("CN")) {
			return ServiceFavMatches.CN;
		} else if ( ev.equals("PNS")) {
			return ServiceFavMatches.PNS;
		} else if ( ev.equals("PNR")) {
			return ServiceFavMatches.PNR;
		} else {
			return -1;
		}
	}
	
	
	/**
	 * Fetches the match checksum as plain text and compares it with the stored one, which defaults
	 * to "0". On a change, it stores the new value and returns false, so a second call with the
	 * same checksum returns true.
	 */
	boolean checkMd5(int mid) {
		
		
		String link = "/JSON/MidJsons/match-"+ mid+ ".md5";
		String newMd5 = ServiceDatabaseFiller.getStringFromServerNonZip(link);
		if ( newMd5.equals(fileFavService.getString(mid+ADDED_TO_KEY_MD5, "0")) ) {
			return true;
		} else {
			fileFavServiceEdit.putString(mid+ADDED_TO_KEY_MD5, newMd5);
			fileFavServiceEdit.commit();
			return false;
		}
	}
	
	
	/**
	 * Chooses how long to wait before the match is fetched again. Example: 5000000 is above
	 * 4200000, so one hour is returned. For 900000 or less, the larger of refPerLive and
	 * poling_interval is returned, so a "POLLING" value of 10000 still gives 20000 while 30000
	 * gives 30000.
	 */
	public long getRefPerForFuture(long time,int poling_interval) {
		if ( time > 14400000 ) { // More then 4 hours in the game
			return refPer3hours;
		} else if (time > 4200000 ) { // More then 70 minutes in the game also to HT games
			return refPer1hour;
		} else if ( time > 900000 ) { // More then 15 minutes
			return refPer10minutes;
		}
		// Keeps live polling at least refPerLive apart, whatever interval is stored under
		// "POLLING".
		if ( refPerLive >= poling_interval) {
			return refPerLive;
		}
		return poling_interval;
	}
	
	
	/**
	 * Parses a downloaded match string: the second element of the top-level array holds "game1".
	 * If game1 has an ElapsedTime value, only that number is returned with zeroed counters and no
	 * events. Otherwise the events are read by getEventsForString, and its result keeps an elapsed
	 * time of 0.
	 */
	public ThreeReturnValues<HashMap<Integer,Integer>,ArrayList<Event>,Long> getEventsFromStringFull(String jString,Match currMatch,Context cnt) {
		HashMap<Integer,Integer> resultEventsCounter = new HashMap<Integer,Integer>();
		ArrayList<Event> resultEvents = new ArrayList<Event>();
		Long elapsedTime = new Long(0);	
		
		// Store all costs
		resultEventsCounter.put(ST, 0);
		// Every counter starts at 0, so the early returns still give callers a complete map.
		resultEventsCounter.put(HT, 0);
		resultEventsCounter.put(CR, 0);
		resultEventsCounter.put(YC, 0);	
		resultEventsCounter.put(SC, 0);
		resultEventsCounter.put(ET, 0);
		resultEventsCounter.put(PN, 0);
		resultEventsCounter.put(HR, 0);
		resultEventsCounter.put(FR, 0);
		resultEventsCounter.put(PP, 0);
		resultEventsCounter.put(RC,0);
		resultEventsCounter.put(MP,0);
		resultEventsCounter.put(ER,0);
		resultEventsCounter.put(CN,0);
		resultEventsCounter.put(PNS,0);
		resultEventsCounter.put(PNR,0);
		 
		// Returned as is when the JSON cannot be read or has no game1, so callers always get
		// non-null counters and lists.
		ThreeReturnValues<HashMap<Integer,Integer>,ArrayList<Event>,Long> returned =new ThreeReturnValues<HashMap<Integer, Integer>, ArrayList<Event>,Long>(resultEventsCounter, resultEvents,elapsedTime);		
		JSONObject games = null;
	
		try { 	
			// Index 1 of the array is read; a shorter array throws and falls to the outer catch
			// with empty values.
			JSONObject temp = new JSONArray(jString).getJSONObject(1);	

			try {
				// A missing game1 returns the zeroed result at once, so games stays null and no
				// events are read.
				games = temp.getJSONObject("game1");
			} catch (Exception e) {
				return returned;
			}
			
			try {
				// A value that is present but not a number throws here and is treated as missing,
				// so the events are read instead.
				returned.three = Long.parseLong(games.getString("ElapsedTime"));
				return returned;
			} catch (Exception e) {
				// No elapsed time - read the events of the game below
			}
			
		} catch (Exception e) {	
			// Unreadable JSON - empty values are returned
		}
		
		// games is non-null here only when game1 was found but had no usable ElapsedTime.
		if ( games != null ) {
			returned = getEventsForString(games,currMatch,cnt,elapsedTime);
		}
		return returned;
	}
	
	/**
	 * Reads one game object in two independent steps. The first uses startTime to add one status
	 * event with counter 1; the second reads the score and the numbered event entries. A failure
	 * in one step does not stop the other. Status events carry empty text and club 0.
	 */
	public ThreeReturnValues<HashMap<Integer,Integer>,ArrayList<Event>,Long> getEventsForString(JSONObject games,Match currMatch,Context cnt, Long elapsedTime) {

		// Returned values
		HashMap<Integer,Integer> resultEventsCounter = new HashMap<Integer,Integer>();
		ArrayList<Event> resultEvents = new ArrayList<Event>();
		ThreeReturnValues<HashMap<Integer,Integer>,ArrayList<Event>,Long> returned =new ThreeReturnValues<HashMap<Integer, Integer>, ArrayList<Event>,Long>(resultEventsCounter, resultEvents,elapsedTime);
		// Defaults kept when startTime or the result cannot be read; they are still written to
		// currMatch below.
		String STATUS = "Psp";
		String RESULT = "? : ?";
		
		// Store all costs
		resultEventsCounter.put(ST, 0);
		resultEventsCounter.put(HT, 0);
		resultEventsCounter.put(CR, 0);
		resultEventsCounter.put(YC, 0);	
		resultEventsCounter.put(SC, 0);
		resultEventsCounter.put(ET, 0);
		resultEventsCounter.put(PN, 0);
		resultEventsCounter.put(HR, 0);
		resultEventsCounter.put(FR, 0);
		resultEventsCounter.put(PP, 0);
		resultEventsCounter.put(RC,0);
		resultEventsCounter.put(MP,0);
		resultEventsCounter.put(ER,0);
		resultEventsCounter.put(CN,0);
		resultEventsCounter.put(PNS, 0);
		resultEventsCounter.put(PNR, 0);
		
		// Get status from games JSON
		try {
			// A startTime longer than 20 characters is a running game; a shorter one is a status
			// code.
			String startTime = games.getString("startTime");
			
			if ( startTime.length() > 20 ) { // Running game - startime is long
				// The running value starts at index 51, and apostrophes are removed. What remains
				// is "Pen", "ET" or a minute number; for example "67" gives HT, and "12" gives ST.
				startTime = startTime.substring(51, startTime.length()).replace("'", "");
				STATUS = startTime.toString();
				if ( startTime.equals("Pen")) { // In penalties
					resultEventsCounter.put(PNS, 1);
					resultEvents.add(new Event("", "", "", "PNS", 0)); // Fake event of penalties being runned					
				} else if ( startTime.equals("ET")) { // In extended time
					resultEventsCounter.put(ET, 1);
					resultEvents.add(new Event("", "", "", "ET", 0)); // Fake event of Extended time started				
				} else // Normal 1 or 2 half
					if (Integer.parseInt(startTime) >= 46) { // Game in second half
						// Minute 46 or later counts as the second half, so a kickoff and a
						// second-half start show up as different types when compared.
						resultEventsCounter.put(HT, 1);
						resultEvents.add(new Event("", "", "", "HT", 0)); // Fake event of second half started				
					} else {
						resultEventsCounter.put(ST, 1);
						resultEvents.add(new Event("", "", "", "ST", 0)); // Fake event of first half started						
					}
				
			} else { // End of game - startTime is short
				// Codes not listed below, such as a kickoff time, set only the status and add no
				// event.
				STATUS = startTime.toString();
				
				if ( startTime.equals("HT")) {// Finished first half
					resultEventsCounter.put(HR, 1);
					resultEvents.add(new Event("", "", "", "HR", 0)); // Fake event of result of HT				
				} else if ( startTime.equals("FT") ) {// Finished 90 minutes
					resultEventsCounter.put(FR, 1);
					resultEvents.add(new Event("", "", "", "FR", 0)); // Fake event of result of FT				
				} else if ( startTime.equals("ET") ) {// Finished extend time
					resultEventsCounter.put(ET, 1);
					resultEvents.add(new Event("", "", "", "ET", 0)); // Fake event of extended time				
				} else if ( startTime.equals("AET") ) {// Finished extend time
					resultEventsCounter.put(ER, 1);
					resultEvents.add(new Event("", "", "", "ER", 0)); // Fake event of result after extended time				
				} else if ( startTime.equals("Pst") ) { // Game postponed
					resultEventsCounter.put(PP, 1);
					resultEvents.add(new Event("", "", "", "PP", 0)); // Fake event of game was postponed		
				} else if ( startTime.equals("Ssp") ) { // Game Suspended
					// A suspended game is reported with the same PP type as a postponed one.
					resultEventsCounter.put(PP, 1);
					resultEvents.add(new Event("", "", "", "PP", 0)); // Fake event of game was postponed		
				} else if ( startTime.equals("Canc") ) { // Game Canceled
					resultEventsCounter.put(CN, 1);
					resultEvents.add(new Event("", "", "", "CN", 0)); // Fake event of game was canceled		
				}
				
			}

		} catch (Exception e) {
			if ( IS_DEBUG ) {
				throw new RuntimeException(e);
			} else {
				e.printStackTrace();
			}
		}
		
		//More events - YC/RC/et
		try {
			// startTime is read again here, so this step does not depend on the first one.
			JSONObject statusRes = games.getJSONObject("statusRes");
			String startTime = games.getString("startTime");
			String result = statusRes.getString("result");
		
			RESULT = result.toString();
			// check if there is any goals
			if ( !result.equals("? : ?") ) {
				// Scores have the form "L : R" with one space on each side of the colon. For "2 :
				// 1", the colon is at index 2, so R is read from index 4 and L from the text
				// before index 1.
				int rightResult =  Integer.parseInt(result.substring(result.indexOf(":")+2, result.length()));
				int leftResult = Integer.parseInt(result.substring(0, result.indexOf(":")-1));


			
				// No goals - no results...
				if ( rightResult+leftResult != 0) {
					// The CR counter is the total number of goals; "2 : 1" gives 3, so any change
					// in the total score makes a CR event count as new.
					resultEvents.add(new Event("", result, "", "CR", 0)); // Insert fake event of current result
					resultEventsCounter.put(CR, rightResult+leftResult);
				}
			}
					
			// Score is counted again from the goal events
			int rightResult = 0;
			// The score is rebuilt from the SC events in order, so each goal event carries the
			// score just after it was scored.
			int leftResult = 0;
			int YC =0;
			int RC =0;
			int SC =0;
			int MP =0;
			int PN =0;
			String eventTime, type, playerName, isEvent,tempName;
			int clubID ;
			// Reads keys events1, events2 and so on; all but five keys of statusRes are taken to
			// be numbered events.
			for (int j=1;j<=statusRes.length()-5;j++) {
				JSONObject events = statusRes.getJSONObject("events"+j);
				isEvent = events.getString("isEvent");
			
				if ( isEvent.equals("y")) {
					type =events.getString("type");
					eventTime = events.getString("eventTime");
					playerName = events.getString("name");
					// clubID 1 is the left team; any other value counts for the right team.
					clubID = Integer.parseInt(events.getString("clubID"));
				
					if ( type.equals("SC")) {
						if ( clubID == 1 ) {
							leftResult++;
						} else {
							rightResult++;
						}
						SC++;
						resultEvents.add(new Event(eventTime, leftResult+" : "+rightResult, playerName, type, clubID));
					} else {
						resultEvents.add(new Event(eventTime, "", playerName, type, clubID));
					
						if ( type.equals("YC") ) {
							YC++;
						} else if ( type.equals("RC") ) {
							RC++;
						} else if ( type.equals("MP") ) {
							MP++;
						} else if ( type.equals("PN") ) {
							if ( eventTime.equals("999")) { // Penalties after game
								// A PN event at time "999" carries the shoot-out score in its
								// name. The single digits at positions 0 and 4 after the prefix
								// are read, so "5 : 4" gives 5 and 4.
								tempName=playerName.replace("AFTER PENALTIES : [","");
								leftResult = Integer.parseInt(tempName.substring(0, 1));
								rightResult = Integer.parseInt(tempName.substring(4, 5));

								resultEventsCounter.put(PNR, 1);
								resultEvents.add(new Event("0", leftResult + " : "+rightResult, "", "PNR", 0)); // Fake event of penalties end match	
							} else {
								PN++;
							}
						}
					}
				}
			}
			// The local counters above hide the static constants of the same names, so the class
			// name is needed to use the constants as keys. These counts are written only after the
			// whole loop; if it throws midway, the list keeps the events read so far while these
			// five counters stay 0.
			resultEventsCounter.put(ServiceFavMatches.SC, SC);
			resultEventsCounter.put(ServiceFavMatches.YC, YC);
			resultEventsCounter.put(ServiceFavMatches.RC, RC);
			resultEventsCounter.put(ServiceFavMatches.MP, MP);
			resultEventsCounter.put(ServiceFavMatches.PN, PN);
		} catch (Exception e) {
			// In builds other than debug, the events gathered before the error are still returned.
			if ( IS_DEBUG ) {
				throw new RuntimeException(e);
			} else {
				e.printStackTrace();
			}
		}
		
		// Only a call with a match updates it; the old-copy parse passes null and leaves the match
		// as it is.
		if ( currMatch != null ) {
			currMatch.setStatus(STATUS);
			currMatch.setResult(RESULT);
			if (currMatch.isPast() || currMatch.isLive() ) {
				// Sent only for live or finished matches, so receivers of this action can refresh
				// what they show.
				Intent outputIntent = new Intent("com.lorvavo.footylivescores.SJUPD");
				sendBroadcast(outputIntent);
			}
		}
		
		return returned;
	}
	
	
    /**
     * Builds the message text for one event type from the values in cv and passes it to notify.
     * Unknown types get a generic "New <type> event." text. Every call in this class passes notif
     * as true.
     */
    private void notifyForEventInDatabase(String title,boolean notif, String type,ContentValues cv, int mid, String teamName) {

		if (type.equals("ST")) {
			if (notif) {
				notify(title, "Has started", mid);
			}
		} else if (type.equals("HT")) {
			if (notif) {
				notify(title, "2nd half has started.", mid);
			}
		} else 	if (type.equals("CR")) {
			if (notif) {
				notify(title, "GOAL! "+cv.getAsString("result"), mid);
			}
		} else if (type.equals("YC")) {
			if (notif) {
				notify(title, cv.getAsString("etime")+"' yellow card for "+cv.getAsString("name")
					 +" ("+teamName+")", mid);
			}
		} else if (type.equals("YR")) {
			if (notif) {
				notify(title, cv.getAsString("etime")+"' 2nd yellow/red card "+cv.getAsString("name")
					 +" ("+teamName+")", mid);
			}
		} else if (type.equals("SC")) {
			// A scorer name containing "(pen.)" gets a penalty wording without the score.
			if ( cv.getAsString("name").contains("(pen.)") ) {
				if (notif) {
					notify(title, cv.getAsString("etime")+"' "+cv.getAsString("name")
							+ " scored a penalty for "+teamName, mid);
				}
			} else {
				// Goal havn't scored by penalties
				if (notif) {
					notify(title, cv.getAsString("etime")+"' "+cv.getAsString("name")
							+ " scored "+cv.getAsString("result") +" for "+teamName, mid);
				}	
			}
		} else if (type.equals("ET")) {
			if (notif) {
				notify(title, "Extended time has started", mid);
			}
		} else if (type.equals("PNS")) {
			if (notif) {
				notify(title, "Penalties shoot-out just started", mid);
			}
		} else if (type.equals("PNR")) {
			if (notif) {
				notify(title, "Finished "+ cv.getAsString("result")  +" after penalties", mid);
			}
		} else if (type.equals("HR")) {
			if (notif) {
				notify(title, cv.getAsString("htresult")+" at the half time break.", mid);
			}
		} else if (type.equals("FR")) {
			if (notif) {
				notify(title, "Finished "+ cv.getAsString("ftresult"), mid);
			}
		} else if (type.equals("FE")) {
			if (notif) {
				notify(title, "Finished "+ cv.getAsString("ftresult")+". Extra time is at hand.", mid);
			}
		} else if (type.equals("PP")) {
			if (notif) {
				notify(title, "Was postponed", mid);
			}
		} else if (type.equals("PPs")) {
			if (notif) {
				notify(title, "Was suspended at "+cv.getAsString("result"), mid);
			}
		} else if (type.equals("RC")) {
			if (notif) {
				notify(title, cv.getAsString("etime")+"' red card for "+cv.getAsString("name")
					 +" ("+teamName +")", mid);
			}
		} else if (type.equals("MP")) {
			if (notif) {
				notify(title, cv.getAsString("etime")+"' "+cv.getAsString("name")+
					 " missed a penalty for "+teamName, mid);
			}
		} else if (type.equals("ER")) {
			if (notif) {
				notify(title, "Finished "+ cv.getAsString("result")+" after extended time", mid);
			}
		} else if (type.equals("CN")) {
			if (notif) {
				notify(title, "Was canceled", mid);
			}
		} else {
			if (notif) {
				notify(title, "New "+type+" event.", mid);
			}
		}
	}
	
	
	// Helper
	private synchronized void notify(String Title, String Text, int mid) {
			
		// Search for any buggy simbols in the title and text - server side issue, deal lcally
    	String cleanTitle = removeBuggySimbols(Title);
    	// Both strings are cleaned before any use, so the "Finished" check for the end-of-match
    	// sound also works on decoded text.
    	String cleanText = removeBuggySimbols(Text);
    	
    	// User settings: sound on or off, the ringtone, a separate end-of-match sound and
    	// vibration.
    	SharedPreferences filePreferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
  
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.status_bar_icon;
		CharSequence tickerText = "Footy Live Scores";
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();

		Intent notificationIntent = new Intent(this, ActivityEvent.class);
		// The action is set to the current notification id. Pending intents are matched on their
		// action but not on their extras, so this keeps each notification's pending intent, with
		// its own mid, separate even though all use request code 0.
		notificationIntent.setAction(ApplicationFootballLiveScores.notificationId+"");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
        notificationIntent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);    
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.putExtra("mid", mid);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same action, so the mid
        // extra is always current.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification  notification = new Notification (icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound is on by default. The value "None" means the system default sound; any other value
		// is a ringtone URI, replaced by the end-of-match sound for messages containing
		// "Finished".
		if ( filePreferences.getBoolean("CHECKBOX_SOUND", true) ) {
			String sound = filePreferences.getString("NOTIFICATION_RINGTONE", "None");
			if ( sound.equals("None")) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				// Searching for End Match Sound
				if ( cleanText.contains("Finished") ) {
					notification.sound = Uri.parse(filePreferences.getString("NOTIFICATION_END_MATCH", ""));
				} else { 
					notification.sound = Uri.parse(sound);
				}
			}
		}
		
		if ( filePreferences.getBoolean("CHECKBOX_VIBRATION", true) )
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		notification.setLatestEventInfo(context, cleanTitle,cleanText, contentIntent);
		// Each call uses a new id, so earlier notifications stay visible instead of being
		// replaced.
		mNotificationManager.notify(ApplicationFootballLiveScores.notificationId,notification);// notification id

		// The shared counter is read and increased inside this synchronized method, so two calls
		// on this instance never post under the same id.
		ApplicationFootballLiveScores.notificationId++;
	}

	// Replaces escaped "&#x..;" character codes with the characters themselves
	protected  String removeBuggySimbols(String text) {
				
		// Assumes the hexadecimal form "&#x..;": digits start 3 characters after "&#" and end at
		// the first ";" after it, so "&#x41;" becomes "A". All copies of the same code are
		// replaced at once.
		String editS = text;
		int start = editS.indexOf("&#");
		int end;
		char ch;
		// The scan starts again from the beginning after each replacement, so codes produced by an
		// earlier replacement are also decoded.
		while ( start >= 0 ) {
			end = editS.indexOf(";", start);
			ch = (char)Integer.valueOf(editS.substring(start+3,end), 16).intValue();
			editS = editS.replace(editS.substring(start,end+1), ""+ch);
			start = editS.indexOf("&#");
		}
		return editS;
	}
	
	/**
	 * Runs once the intent queue is empty. It schedules the next run nextExecutionMillis from now
	 * while runningFavServ is set, then releases the wake lock taken in onCreate.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    if (IS_DEBUG ) {
	    	// The switch value is fixed at 1, so debug builds use the repeating alarm below.
	    	switch (1) {
		    	// Till every 10 seconds
				case 1:
					
					if ( ApplicationFootballLiveScores.runningFavServ ) {
						Intent favIntent = new Intent(this, ServiceFavMatches.class);
						PendingIntent pFavIntent = PendingIntent.getService(this, 0, favIntent, 0);
						// Debug schedule: first run after nextExecutionMillis, then every 10
						// seconds until the alarm is replaced.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+nextExecutionMillis, 10*1000, pFavIntent);
					}
					break;
				
					// Till next time it should run
				case 2:
					if ( ApplicationFootballLiveScores.runningFavServ ) {
						
						Intent favIntent = new Intent(this, ServiceFavMatches.class);
				  		PendingIntent pFavIntent = PendingIntent.getService(this, 0, favIntent, 0);
				  		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+nextExecutionMillis, pFavIntent);
					}
					break;
				
				default:
					break;
		    }
	    	
	    	// Debug only: shows when the next run is due.
	    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.status_bar_icon;
			CharSequence tickerText = "FAV SERVICE";
			long when = System.currentTimeMillis();
			Context context = getApplicationContext();
			
			Intent notificationIntent = new Intent(this, ActivityLive.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);				
			PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis((System.currentTimeMillis()+nextExecutionMillis));
			notification.setLatestEventInfo(context, "Fav Serivce", "Next Time Should Run:"+ cal.getTime().getHours()+":"+cal.getTime().getMinutes()+":"+cal.getTime().getSeconds() , contentIntent);		
			mNotificationManager.notify(2223, notification);
			
	    } else {
	    	// Make sure if I should run future FAV services runs 
			
			if ( ApplicationFootballLiveScores.runningFavServ ) {
				// Each run schedules only the next one. Each time the same service intent and
				// request code are used, so this alarm replaces any earlier one instead of adding
				// another.
				Intent favIntent = new Intent(this, ServiceFavMatches.class);
		  		PendingIntent pFavIntent = PendingIntent.getService(this, 0, favIntent, 0);
		  		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+nextExecutionMillis, pFavIntent);
			}
	    }
	    // Released last, so the device stays awake until the next alarm is set.
	    wl.release();
	  }
	  
	 /**
	  * Holds three results from one call. The fields are public and can be changed, and
	  * getEventsFromStringFull sets the third one directly.
	  */
	 public static class ThreeReturnValues<R,S,T> {
		  public R first;
		  public S second;
		  public T three;

		  public ThreeReturnValues(R first, S second, T three) {
		    this.first = first;
		    this.second = second;
		    this.three = three;
		  }
		 
		  public R getFirst(){
		    return first;
		  }
		 
		  public S getSecond(){
		    return second;
		  }
		  
		  public T getThree(){
		    return three;
		  }
		}
}
