/*
 * Shows one match in detail: a header with the teams, score, status, league and a stadium/weather
 * slot, then the match events and the line-up. onStart fills the header from the stored favourite
 * match chosen by the "mid" extra. When the network is up, a Timer runs DownloadEventsTask, which
 * calls checkForNewEvents on the timer thread to fetch and parse the match JSON, then posts to the
 * UI thread, where loadEvents rebuilds the rows. A second Timer alternates the stadium name with
 * the weather icon. A broadcast receiver registered from onStart to onStop restarts or stops
 * downloads as the network comes and goes.
 */
package com.lorvavo.footylivescores;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixribex.norbwhirl.NorbWhirlAdLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings( "unused" )
public class ActivityEvent extends ActivityAutoExit
{

	/**
	 * EMPTY_NO_EVENTS and EMPTY_NO_NET are the texts NetworkReceiver puts into the empty view; the
	 * other paths use localized strings from the application object instead.
	 */
	private static final String EMPTY_LOADING			= "Loading events, please wait.";
	private static final String EMPTY_NO_EVENTS			= "No information yet.";
	private static final String EMPTY_NO_NET			= "Please enable your internet connection to download the match events.";

	/**
	 * Values accepted by changeRefreshButtonState; each picks the refresh button's enabled flag,
	 * stickiness and localized drawable.
	 */
	private static final int REFRESH_DISABLED			= 0;
	private static final int REFRESH_ENABLED			= 1;
	private static final int REFRESH_NO_NET				= 2;

	/**
	 * EXTRA_MID is read by initMatch as an int id, and EXTRA_IS_LIVEACTIVITY_LAST is read by the
	 * home button to choose between finishing and bringing ActivityLive to the front.
	 */
	public static final String EXTRA_MID				= "mid";
	public static final String EXTRA_IS_NEW_TASK		= "_ISNEW_TASK";
	public static final String EXTRA_IS_LIVEACTIVITY_LAST = "IS_LAST_LIVE";

	static final int TEAM_1 = 1;
	static final int TEAM_2 = 2;
	private final String TAG = "ActivityEvent";
	ApplicationFootballLiveScores scoresme;
	ProgressDialog dlgAddTeam;
	ProgressDialog dlgLoading;
	/**
	 * Events parsed by checkForNewEvents, in feed order; a new list is assigned at the start of
	 * every check and read on the UI thread by loadEvents.
	 */
	private ArrayList< Event > mEvents;
	/**
	 * One animation shared by the status text and both score texts; it is started only when their
	 * text changes.
	 */
	private static Animation fadeinout;
	/**
	 * True between onStart and onStop; DownloadEventsTask rebuilds the event views only while it
	 * is set.
	 */
	boolean flag;
	/**
	 * Set while checkForNewEvents is working so that a second caller returns false instead of
	 * downloading again.
	 */
	boolean checking = false;
	protected LayoutInflater inflater;
	private Context mContext;
	/**
	 * The match on screen, set by initMatch from the favourite matches. Being static, it keeps the
	 * previous match when the extra is 0 or no favourite has that id.
	 */
	public static Match visMatch;
	private TextView txtStatus;
	private TextView txtDate;
	private TextView txtClub1;
	private TextView txtClub2;
	private TextView txtLeagueName;
	private TextView txtCountryName;
	private TextView txtResult1, txtResult2;
	private ImageView imgLeagueFlag, imgCl1, imgCl2, imgWeather, imgLive;
	private TextView txtDegree;
	private MyImageButton btnRefresh;
	MyImageButton btnAddMatch;
	Timer timer;
	TimerTask timerTask;
	League visLeague;
	ContentValues vals;

	/* Weather related */
	private TextView txtStadium;
	/**
	 * A TimerTask that has been cancelled can't be scheduled again, so every reset of the
	 * stadium/weather switch replaces both the Timer and the task.
	 */
	Timer timerWeather = new Timer();
	SwitchWeatherStadiumTask timerWeatherTask = new SwitchWeatherStadiumTask();
	/**
	 * Written on the timer thread by checkForNewEvents and read on the UI thread to set the icon,
	 * the degree text and the popup text.
	 */
	int weatherCode;
	String weatherDegree;
	/**
	 * True only when the feed's weather code is between 0 and 47 and the temperature parses to
	 * something other than 200.
	 */
	boolean isWeatherAvailable = false;
	/**
	 * Which half of the stadium/weather slot is visible; both the popup and the switch task flip
	 * it.
	 */
	boolean isStaidumShowing = false;

	/**
	 * Message shown in place of the rows: loading, no events or no network.
	 */
	private TextView emptyTextView;
	
	/**
	 * The line-up view currently attached; it is removed before a new one is added, so only one is
	 * ever on screen.
	 */
	ViewGroup lastLineUp;
	RelativeLayout relativeLayoutHolder;
	/**
	 * Holds the event rows; it is created once and reused by every loadEvents call.
	 */
	RelativeLayout layoutEventsHolder;
	
	/**
	 * Rebuilt by DownloadEventsTask after each check and used by loadEvents to build the line-up
	 * view.
	 */
	LineUp lineup;
	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Android requires window features to be requested before setContentView; this one enables
		// the title-bar spinner that the refresh button turns on.
		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		setContentView( R.layout.events );
		inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		mEvents = new ArrayList< Event >();

		scoresme = (ApplicationFootballLiveScores) getApplication();
		ApplicationFootballLiveScores.isEventRunning = true;
		// Passed to every title bar update so the title carries the localized screen name.
		titleExtra = scoresme.getLocaledString( "MatchEvents" );

		btnRefresh = (MyImageButton) findViewById( R.id.btnEventsRefresh );
		fadeinout = AnimationUtils.loadAnimation( this, R.anim.fadeinout );

		/* Initiate vars */
		txtStatus = (TextView) findViewById( R.id.txtEventsStatus );
		txtDate = (TextView) findViewById( R.id.txtEventsDate );
		txtClub1 = (TextView) findViewById( R.id.txtEventsClub1TeamName );
		txtClub2 = (TextView) findViewById( R.id.txtEventsClub2TeamName );
		txtResult1 = (TextView) findViewById( R.id.txtEventsMainResultClub1 );
		txtResult2 = (TextView) findViewById( R.id.txtEventsMainresultClub2 );
		imgCl1 = (ImageView) findViewById( R.id.imgEventsClub1Logo );
		imgCl2 = (ImageView) findViewById( R.id.imgEventsClub2Logo );
		imgLive = (ImageView) findViewById( R.id.imgEventsLive );
		btnAddMatch = (MyImageButton) findViewById( R.id.btnEventsAddMatch );

		txtLeagueName = (TextView) findViewById( R.id.txtEventsLeagueLeagueName );
		txtCountryName = (TextView) findViewById( R.id.txtEventsLeagueCountryName );
		imgLeagueFlag = (ImageView) findViewById( R.id.imgEventsLeagueFlag );
		relativeLayoutHolder = (RelativeLayout) findViewById( R.id.eventsRelativeLayoutHolder );
		imgWeather = (ImageView) findViewById( R.id.imgEventsWeather );
		txtDegree = (TextView) findViewById( R.id.txtEventsDegrees );

		adViewHolder = (LinearLayout) findViewById( R.id.eventsAdView );
		txtStadium = (TextView) findViewById( R.id.txtEventsStadium );

		/* An empty layout holder placed inside the relative layout holder */
		layoutEventsHolder = new RelativeLayout( this );
		
		/* Init the ads */
		ArrayList< ArrayList< Integer >> defprio = NorbWhirlAdLoader.getDefaultPriority( 3, 7, 2, 1, 1, 2, 9, 9, 1, 2, 7, 2, 1, 7, 1, 2 );
		// Ads go into adViewHolder using the application's priority URL, ad ids, debug flag and
		// the default priority list built just above.
		InitAds( adViewHolder, 4, ApplicationFootballLiveScores.adsPrioUrl, ApplicationFootballLiveScores.adsIds,
				ApplicationFootballLiveScores.isAdsDebugMode, false, defprio );

		mContext = this;
		whichTeamWasSelcted = 0;

		/* Add the empty TextView showing a loading message/no network message */
		emptyTextView = new TextView( this );
		// The message fills the space under the ad view until loadEvents hides it.
		emptyTextView.setGravity( Gravity.CENTER );
		LayoutParams params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		params.addRule( RelativeLayout.BELOW, R.id.eventsAdView );
		relativeLayoutHolder.addView( emptyTextView, params );

		// The first text depends on the network state at creation; the download task and the
		// network receiver change it later.
		if( scoresme.isNetworkAvaliable() )
		{
			emptyTextView.setText( scoresme.getLocaledString( "emptLoading" ) );
		}
		else
		{
			emptyTextView.setText( scoresme.getLocaledString( "emptNoNet" ) );
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The header is filled from stored data before any download, so the screen shows something
		// even when offline.
		initViewFromDb( getIntent() );

		mContext = this;
		// onStop finishes this activity unless a navigation action cleared this flag before
		// leaving.
		hasToFinish = true;

		/* If there is an Internet connection */
		if( scoresme.isNetworkAvaliable() )
		{
			// An earlier dialog is dismissed first so dialogs don't stack; any exception from
			// showing the dialog is ignored, and the download is still scheduled.
			try
			{
				if( dlgLoading != null )
				{
					dlgLoading.dismiss();
					dlgLoading = null;
				}

				dlgLoading = ProgressDialog.show( this, scoresme.getLocaledString( "Loading" ), scoresme.getLocaledString( "LoadingW" ) );
			}
			catch( Exception e )
			{
			}

			if( timer != null )
			{
				timer.cancel();
				timer.purge();
			}

			// A cancelled Timer can't take new tasks, so a fresh Timer and task are built each
			// time. The first download runs after 100 ms, then every refreshPeriod milliseconds.
			timer = new Timer();
			timerTask = new DownloadEventsTask();

			/* Download new information in the background every refresh period chosen in Settings */
			timer.schedule( timerTask, 100, ApplicationFootballLiveScores.refreshPeriod );
		}
		else
		{
			/* If there is no Internet connection, show the data kept in the DB */
			initViewFromDb( getIntent() );
		}

		// Set before the receiver is registered so that downloads started from here or by the
		// receiver are allowed to draw.
		flag = true;
		// Registration is paired with the unregister in onStop; the same receiver object is used
		// both times.
		registerReceiver( networkReceiver, new IntentFilter( "CH_NETWORK" ) );
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The global favourite flag mirrors the favourite state of the match on screen each time
		// the screen comes back.
		if( visMatch != null )
		{
			ApplicationFootballLiveScores.isFavHolder = visMatch.isFav();
		}
		ApplicationFootballLiveScores.updateTitleBar( this, scoresme.isNetworkAvaliable(), titleExtra );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Unregistered here because onStart registers it again on the next start.
		unregisterReceiver( networkReceiver );

		// Results that arrive after this point still update the score, but the event rows are not
		// rebuilt.
		flag = false;

		/* The timer can be stopped since it downloads information in a given time interval */
		if( timer != null )
		{
			// Downloads stop while the screen is hidden; onStart creates a new Timer when the
			// screen is shown again.
			timer.cancel();
			timer.purge();
		}

		// True unless the last navigation wanted to come back here, so leaving by home or My Games
		// closes this screen.
		if( hasToFinish )
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the global flag set in onCreate, then stops both timers for good.
		ApplicationFootballLiveScores.isEventRunning = false;

		if( timer != null )
		{
			timer.cancel();
		}

		if( timerWeather != null )
		{
			timerWeather.cancel();
			timerWeather.purge();
		}

		if( timerWeatherTask != null )
		{
			timerWeatherTask.cancel();
			timerWeatherTask = null;
		}

		timer = null;
		timerTask = null;
	}

	/* Events are downloaded, so show them with the line-up */
	private void loadEvents()
	{
		// Rebuilds the event rows on the UI thread. Rows are chained with RelativeLayout BELOW
		// rules, so every row and separator gets its own id: the first row 999998, then for i = 1,
		// 2, ... separator 999999 + 2i and row 999999 + 2i + 1. With three events the ids run
		// 999998, 1000001, 1000002, 1000003, 1000004; none of them clashes with the holder's own
		// id 999999.
		synchronized( mEvents )
		{
			try
			{
				if( !mEvents.isEmpty() )
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

					/* Remove the Loading... or return-to-check-error message */
					emptyTextView.setVisibility( View.GONE );

					LayoutParams paramsEventLayoutHolder = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
					paramsEventLayoutHolder.addRule( RelativeLayout.BELOW, R.id.eventsAdView );
					
					// Old rows are dropped because every call adds all events again.
					layoutEventsHolder.removeAllViews();
					layoutEventsHolder.setId( 999999 );
					
					// The holder is attached only on the first successful build; later calls
					// refill the same holder.
					if( layoutEventsHolder.getParent() == null )
					{
						relativeLayoutHolder.addView( layoutEventsHolder, paramsEventLayoutHolder );
					}
					
					RelativeLayout.LayoutParams paramsFirstItem = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
					// Pins the first item to the top of the holder.
					paramsFirstItem.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
					
					View firstItem = inflater.inflate( R.layout.evl, null );
					layoutEventsHolder.addView( firstItem, paramsFirstItem );
					
					fillEventItem( firstItem, mEvents.get( 0 ) );

					View lastItem = firstItem;
					// The loop's first separator reads this id through lastItem.getId(), so it
					// must be set before the loop starts.
					lastItem.setId( 999998 );
					View separator;
					RelativeLayout.LayoutParams paramsSeparator;
					RelativeLayout.LayoutParams paramsNewItem;
					
					for( int i = 1; i < mEvents.size(); i++ )
					{
						separator = inflater.inflate( R.layout.event_separator, null );
						paramsSeparator = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, 1 );
						paramsSeparator.addRule( RelativeLayout.BELOW, lastItem.getId() );
						layoutEventsHolder.addView( separator, paramsSeparator );
						// The id is set before the next row's rule reads separator.getId(); if the
						// rule read the id first, it would not point at this separator.
						separator.setId( 999999 + 2*i );
						
						View newItem = inflater.inflate( R.layout.evl, null );
						paramsNewItem = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
						paramsNewItem.addRule( RelativeLayout.BELOW, separator.getId() );
						layoutEventsHolder.addView( newItem, paramsNewItem );
						
						fillEventItem( newItem, mEvents.get( i ) );

						lastItem = newItem;
						// The next separator's BELOW rule reads this id on the following pass.
						lastItem.setId( 999999 + 2*i+1 );
					}
					
					// The line-up goes below the event holder, so the old line-up is removed first
					// to avoid two line-ups on screen.
					if( lastLineUp != null )
					{
						relativeLayoutHolder.removeView( lastLineUp );
					}
					LayoutParams paramsLineUp = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
					paramsLineUp.addRule( RelativeLayout.BELOW, layoutEventsHolder.getId() );
					ViewGroup lineUpView = lineup.getLineUpLayout( mEvents );
					lastLineUp = lineUpView;
					relativeLayoutHolder.addView( lineUpView, paramsLineUp );
				}
				else if( lineup.isLineUpLoaded() )
				{
					// With no events but a loaded line-up, the line-up sits straight under the ad
					// view and the empty message is hidden.
					if( lastLineUp != null )
					{
						relativeLayoutHolder.removeView( lastLineUp );
					}
					LayoutParams paramsLineUp = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
					paramsLineUp.addRule( RelativeLayout.BELOW, R.id.eventsAdView );
					ViewGroup lineUpView = lineup.getLineUpLayout( mEvents );
					relativeLayoutHolder.addView( lineUpView, paramsLineUp );
					lastLineUp = lineUpView;
					emptyTextView.setVisibility( View.INVISIBLE );
				}
				else
				{
					// Neither events nor a line-up: the current message (loading, no events or no
					// network) stays visible.
					emptyTextView.setVisibility( View.VISIBLE );
				}
				relativeLayoutHolder.invalidate();
			}
			catch( Exception e )
			{
				// Any failure lands here and leaves the message visible; this includes lineup
				// still being null because no check has ever completed.
				emptyTextView.setVisibility( View.VISIBLE );
				e.printStackTrace();
			}
		}
	}

	/* Clicked on the Staidum/Weather button */
	public void showWeatherPopup( View view )
	{
		// Taps do nothing until a download has reported usable weather. Otherwise the tap flips
		// the stadium/weather slot, restarts the automatic switch and shows a toast that describes
		// the weather.
		if( isWeatherAvailable )
		{
			if( isStaidumShowing )
			{
				txtStadium.setVisibility( View.INVISIBLE );
				imgWeather.setVisibility( View.VISIBLE );
				txtDegree.setVisibility( View.VISIBLE );
				isStaidumShowing = isStaidumShowing ? false : true;
			}
			else
			{
				txtStadium.setVisibility( View.VISIBLE );
				imgWeather.setVisibility( View.INVISIBLE );
				txtDegree.setVisibility( View.INVISIBLE );
				isStaidumShowing = isStaidumShowing ? false : true;
			}

			/* Reset the automatic switch */
			timerWeather.cancel();
			timerWeather.purge();
			timerWeatherTask.cancel();

			// The next automatic flip comes 12 s after the tap, and then every 12 s, instead of
			// the 4 s period set by checkForNewEvents.
			timerWeather = new Timer();
			timerWeatherTask = new SwitchWeatherStadiumTask();

			/* Switch every 12 seconds */
			timerWeather.scheduleAtFixedRate( timerWeatherTask, 12000, 12000 );
			timerWeatherTask.isShechduled = true;

			/* Show a small pop up to display a concatenated weather + stadium message */
			StringBuilder bld = new StringBuilder( "" );

			// The weather text is a string resource named from the locale prefix, "wcode" and the
			// code; for code 5 the name is the prefix followed by "wcode5". If no such resource
			// exists, an exception ends the method.
			bld.append( getResources().getString( getResources().getIdentifier(
				scoresme.getCurrLocaleString() + "wcode" + weatherCode, "string", "com.lorvavo.footylivescores" ) ) );

			/* Add the preposition as per the language */
			switch( scoresme.getCurrLocale() )
			{
				// The locale index picks the preposition placed before the stadium name; indices
				// other than 0 to 5 add nothing, so the stadium follows the weather text directly.
				case 0:
					bld.append( " at " );
					break;
				case 1:
					bld.append( " in " );
					break;
				case 2:
					bld.append( " à " );
					break;
				case 3:
					bld.append( " en " );
					break;
				case 4:
					bld.append( " a " );
					break;
				case 5:
					bld.append( " em " );
					break;
			}

			bld.append( txtStadium.getText() );

			visMatch.getStatus();

			/* If the match already played, show a special message */
			if( visMatch.isPast() )
			{
				// For a finished match, a locale-specific phrase is added; as above, other locale
				// indices add nothing.
				switch( scoresme.getCurrLocale() )
				{
					case 0:
						bld.append( " during the game " );
						break;
					case 1:
						bld.append( " w\u00e4hrend des Spiels" );
						break;
					case 2:
						bld.append( " pendant le match" );
						break;
					case 3:
						bld.append( " durante el partido " );
						break;
					case 4:
						bld.append( " durante la partita" );
						break;
					case 5:
						bld.append( " durante o jogo" );
						break;
				}
			}

			Toast newToast = Toast.makeText( this, bld.toString(), Toast.LENGTH_SHORT );
			// The toast sits 78 dp plus 5 px below the top. At density 2.0: (int)(78 × 2 + 0.5) =
			// 156, plus 5 gives 161 px.
			float scale = getResources().getDisplayMetrics().density;
			newToast.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ( (int) ( 78 * scale + 0.5f ) + 5 ) );
			newToast.show();
		}
	}

	/* Get image depending on the weather code */
	int getWeatherDrawableID( int code )
	{
		// Maps a feed weather code to an icon. Every code from 0 to 47 has a case, the same range
		// checkForNewEvents accepts; any other code returns 0, so the starting value here is
		// always overwritten.
		int drawableId = R.drawable.wheather1;

		switch( code )
		{
			case 6:
			case 7:
				drawableId = R.drawable.wheather3;
				break;
			case 28:
				drawableId = R.drawable.wheather13;
				break;
			case 14:
				drawableId = R.drawable.wheather7;
				break;
			case 2:
			case 3:
			case 4:
			case 17:
			case 35:
			case 45:
				drawableId = R.drawable.wheather1;
				break;
			case 8:
				drawableId = R.drawable.wheather4;
				break;
			case 26:
				drawableId = R.drawable.wheather12;
				break;
			case 44:
			case 30:
				drawableId = R.drawable.wheather15;
				break;
			case 37:
			case 38:
			case 39:
			case 40:
			case 42:
			case 47:
				drawableId = R.drawable.wheather16;
				break;
			case 29:
				drawableId = R.drawable.wheather18;
				break;
			case 36:
			case 32:
				drawableId = R.drawable.wheather14;
				break;
			case 18:
			case 16:
				drawableId = R.drawable.wheather7;
				break;
			case 31:
			case 33:
				drawableId = R.drawable.wheather19;
				break;
			case 27:
				drawableId = R.drawable.wheather17;
				break;
			case 34:
				drawableId = R.drawable.wheather15;
				break;
			case 25:
				drawableId = R.drawable.wheather8;
				break;
			case 46:
				drawableId = R.drawable.wheather7;
				break;
			case 9:
			case 10:
				drawableId = R.drawable.wheather4;
				break;
			case 0:
				drawableId = R.drawable.wheather1;
				break;
			case 5:
				drawableId = R.drawable.wheather2;
				break;
			case 41:
			case 43:
				drawableId = R.drawable.wheather6;
				break;
			case 11:
			case 12:
				drawableId = R.drawable.wheather5;
				break;
			case 13:
				drawableId = R.drawable.wheather6;
				break;
			case 23:
			case 24:
				drawableId = R.drawable.wheather11;
				break;
			case 20:
				drawableId = R.drawable.wheather9;
				break;
			case 15:
				drawableId = R.drawable.wheather8;
				break;
			case 1:
				drawableId = R.drawable.wheather1;
				break;
			case 21:
			case 22:
				drawableId = R.drawable.wheather10;
				break;
			case 19:
				drawableId = R.drawable.wheather10;
				break;
			default:
				drawableId = 0;
				break;
		}

		return drawableId;
	}

	/* Fill event data (player's name + yellow card etc) */
	private void fillEventItem( View item, Event currEvnt )
	{
		// Fills one event row. All fields are hidden first and only the side of the club that owns
		// the event is shown. An event whose club is neither LeftClub nor RightClub leaves the row
		// blank.
		ImageView imgEventsIMG;

		ImageView imgEventsClub1 = (ImageView) item.findViewById( R.id.imgEventsClub1 );
		ImageView imgEventsClub2 = (ImageView) item.findViewById( R.id.imgEventsClub2 );
		TextView txtEventsClub1Minutes = (TextView) item.findViewById( R.id.txtEventsClub1Minutes );
		TextView txtEventsClub1Name = (TextView) item.findViewById( R.id.txtEventsClub1Name );
		TextView txtEventsClub2Minutes = (TextView) item.findViewById( R.id.txtEventsClub2Minutes );
		TextView txtEventsClub2Name = (TextView) item.findViewById( R.id.txtEventsClub2Name );
		TextView txtEventsResult = (TextView) item.findViewById( R.id.txtEventsResult );

		/* First, hide all fields (some might be shown later) */
		txtEventsResult.setVisibility( View.INVISIBLE );

		imgEventsClub1.setVisibility( View.INVISIBLE );
		imgEventsClub2.setVisibility( View.INVISIBLE );
		txtEventsClub2Minutes.setVisibility( View.INVISIBLE );
		txtEventsClub2Name.setVisibility( View.INVISIBLE );
		txtEventsClub1Minutes.setVisibility( View.INVISIBLE );
		txtEventsClub1Name.setVisibility( View.INVISIBLE );

		try
		{
			imgEventsIMG = null;

			/* Check which team is concerned by the event */
			if( currEvnt.getClub() == Event.LeftClub )
			{
				imgEventsIMG = imgEventsClub1;
				// The minute gets an apostrophe: a time of 45 is shown as "45'".
				txtEventsClub1Minutes.setText( new StringBuilder( String.valueOf( currEvnt.getEtime() ) ).append( "'" ).toString() );
				txtEventsClub1Name.setText( currEvnt.getName().toString() );
				imgEventsClub1.setVisibility( View.VISIBLE );
				txtEventsClub1Minutes.setVisibility( View.VISIBLE );
				txtEventsClub1Name.setVisibility( View.VISIBLE );
			}
			else if( currEvnt.getClub() == Event.RightClub )
			{
				imgEventsIMG = imgEventsClub2;
				txtEventsClub2Minutes.setText( new StringBuilder( String.valueOf( currEvnt.getEtime() ) ).append( "'" ).toString() );
				txtEventsClub2Name.setText( currEvnt.getName().toString() );
				imgEventsClub2.setVisibility( View.VISIBLE );
				txtEventsClub2Minutes.setVisibility( View.VISIBLE );
				txtEventsClub2Name.setVisibility( View.VISIBLE );
			}

			if( imgEventsIMG != null )
			{
				try
				{
					/* Depending on the type of event, show a different icon */
					if( currEvnt.getType().equals( "YC" ) )
					{
						// Only a scorer event shows the running score text built during parsing.
						// An unknown type hides the icon but keeps the minute and the name.
						imgEventsIMG.setImageResource( R.drawable.ycard );
					}
					else if( currEvnt.getType().equals( "SC" ) )
					{
						imgEventsIMG.setImageResource( R.drawable.scorer );
						txtEventsResult.setVisibility( View.VISIBLE );
						txtEventsResult.setText( currEvnt.getResult() );
					}
					else if( currEvnt.getType().equals( "PN" ) )
					{
						imgEventsIMG.setImageResource( R.drawable.penalty );
					}
					else if( currEvnt.getType().equals( "RC" ) )
					{
						imgEventsIMG.setImageResource( R.drawable.rcard );
					}
					else if( currEvnt.getType().equals( "MP" ) )
					{
						imgEventsIMG.setImageResource( R.drawable.missedpenalty );
					}
					else if( currEvnt.getType().equals( "YR" ) )
					{
						imgEventsIMG.setImageResource( R.drawable.yrcard );
					}
					else
						imgEventsIMG.setVisibility( View.INVISIBLE );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/* Load the logo from SDCARD */
	@SuppressWarnings( "unused" )
	private Bitmap loadDownloadedLogo( int id ) throws FileNotFoundException
	{
		// The file name is the id, with "_" in place of a minus sign: id 7 gives "7" and id -12
		// gives "_12". A missing file throws FileNotFoundException, and an undecodable file gives
		// a null bitmap from BitmapFactory.
		String name;
		if( id < 0 )
		{
			name = "_" + ( -id );
		}
		else
		{
			name = String.valueOf( id );
		}

		File root = Environment.getExternalStorageDirectory();
		File dir = new File( root.getAbsolutePath() + "/Android/com.lorvavo.footylivescores/logos40" );
		dir.mkdirs();
		File file = new File( dir, name );

		FileInputStream fin = new FileInputStream( file );
		return BitmapFactory.decodeStream( fin );
	}

	/**
	 * Fills the parts of the header that don't change during a match: date, team names, league,
	 * flag, logos, country and the favourite icons. It calls initMatch first so that visMatch is
	 * set; if visMatch is still null, the catch below ends the work.
	 */
	private void initSimpleView( Intent intent )
	{
		/* At first load the matchs with some navigation data e.g. date, team names, leagues etc. */

		txtStadium.setVisibility( View.INVISIBLE );
		// The slot starts on weather, which matches isStaidumShowing being false.
		imgWeather.setVisibility( View.VISIBLE );
		txtDegree.setVisibility( View.VISIBLE );

		initMatch( intent );

		try
		{
			Resources res = getResources();
			final int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 3, res.getDisplayMetrics() );

			txtDate.setText( visMatch.getDateTime() );

			txtClub1.setText( visMatch.getlTeamName() );
			txtClub2.setText( visMatch.getrTeamName() );
			txtLeagueName.setText( visMatch.getLeague().getLeagueName() );

			try
			{
				// The flag is a drawable named after the league's country key. If no such drawable
				// exists, getIdentifier gives 0, getDrawable throws, and the placeholder image is
				// used.
				imgLeagueFlag.setImageDrawable( res.getDrawable( res.getIdentifier(
					visMatch.getLeague().getFlagAndCountryName(), "drawable", "com.lorvavo.footylivescores" ) ) );
			}
			catch( Exception e )
			{
				imgLeagueFlag.setImageResource( R.drawable.noimage );
			}

			// A placeholder is set first so a logo from an earlier match never stays on screen
			// while the new one is loaded.
			imgCl1.setImageResource( R.drawable.noteamlogo );
			ApplicationFootballLiveScores.loadLittleLogo( visMatch.getlTeamId(), imgCl1 );

			imgCl2.setImageResource( R.drawable.noteamlogo );
			ApplicationFootballLiveScores.loadLittleLogo( visMatch.getrTeamId(), imgCl2 );

			try
			{
				// The country name comes from a string resource with the same key, then from the
				// three-letter country map, and finally falls back to an empty text.
				txtCountryName.setText( res.getString( res.getIdentifier(
					visMatch.getLeague().getFlagAndCountryName(), "string", "com.lorvavo.footylivescores" ) ) );
			}
			catch( Exception e )
			{
				try
				{
					txtCountryName.setText( ApplicationFootballLiveScores.threeLettersCountry.get( visMatch.getLeague().getFlagAndCountryName() ) );
				}
				catch( Exception e1 )
				{
					txtCountryName.setText( "" );
				}
			}

			if( visMatch.isFav() )
			{
				btnAddMatch.setDrawableLocalized( "addtofavgame_no1", scoresme );
			}

			// These flags record the current favourite state that onAddTeam1 and onAddTeam2
			// toggle.
			if( SingletonFavTeams.isFavTeam( visMatch.getlTeamId() ) )
			{
				isLTeamFav = true;
				( (ImageView) findViewById( R.id.imgEventsTeam1AD ) ).setImageResource( R.drawable.events_del_team );
			}
			else
			{
				isLTeamFav = false;
				( (ImageView) findViewById( R.id.imgEventsTeam1AD ) ).setImageResource( R.drawable.events_add_team );
			}

			if( SingletonFavTeams.isFavTeam( visMatch.getrTeamId() ) )
			{
				isRTeamFav = true;
				( (ImageView) findViewById( R.id.imgEventsTeam2AD ) ).setImageResource( R.drawable.events_del_team );
			}
			else
			{
				isRTeamFav = false;
				( (ImageView) findViewById( R.id.imgEventsTeam2AD ) ).setImageResource( R.drawable.events_add_team );
			}

			// Offline, the refresh button is disabled; NetworkReceiver enables it again when the
			// network returns.
			if( !scoresme.isNetworkAvaliable() )
			{
				changeRefreshButtonState( REFRESH_DISABLED );
			}

		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds the stored status and score to the simple header. The live icon stays hidden until a
	 * download reports the match as live, and any failure leaves those fields as they were.
	 */
	private void initViewFromDb( Intent intent )
	{
		/* Initialize the layout from the value kept in the DB (e.g. when no internet) */

		initSimpleView( intent );

		try
		{
			String status = visMatch.getStatus();

			txtStatus.setText( status );
			txtResult1.setText( visMatch.getlTeamRes() );
			txtResult2.setText( visMatch.getrTeamRes() );

			imgLive.setVisibility( View.INVISIBLE );
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Sets the refresh button's look. Only the enabled state is non-sticky and resets the pressed
	 * state; a value outside the three constants changes nothing.
	 */
	public void changeRefreshButtonState( int state )
	{
		switch( state )
		{
			case REFRESH_ENABLED:
				btnRefresh.setEnabled( true );

				btnRefresh.setDrawableLocalized( "refresh", scoresme );
				btnRefresh.setStickable( false );
				btnRefresh.changeState( false );
				break;
			case REFRESH_DISABLED:
				btnRefresh.setEnabled( false );
				btnRefresh.setStickable( true );
				btnRefresh.setDrawableLocalized( "refresh_working", scoresme );
				break;
			case REFRESH_NO_NET:
				btnRefresh.setEnabled( false );
				btnRefresh.setStickable( true );
				btnRefresh.setDrawableLocalized( "refreshnonet", scoresme );
				break;
		}
	}

	public void onSelected( View v )
	{
		v.setSelected( true );
	}

	/**
	 * Handles the header buttons. Actions that should return here set hasToFinish to false, and
	 * actions that leave for good set it to true, so that onStop decides whether to finish.
	 */
	public void onClick( View v )
	{
		if( v.getId() == R.id.btnEventsHome )
		{
			// When the live screen launched this one, finishing is enough to return to it;
			// otherwise ActivityLive is brought to the front.
			boolean isLiveLast = getIntent().getBooleanExtra( EXTRA_IS_LIVEACTIVITY_LAST, false );
			if( isLiveLast )
			{
				finish();
			}
			else
			{
				Intent intent = new Intent( this, ActivityLive.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivity( intent );
				hasToFinish = true;
			}
		}
		else if( v.getId() == R.id.btnEventsH2H )
		{
			// Head-to-head opens only when the match says it is available; otherwise a toast
			// explains why nothing happens.
			if( visMatch != null && visMatch.isH2hAvailable() )
			{
				Intent intent = new Intent( this, ActivityH2h.class );
				intent.putExtra( "mid", String.valueOf( visMatch.getId() ) );
				intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivity( intent );
				hasToFinish = false;
			}
			else
			{
				Toast.makeText( this, scoresme.getLocaledString( "noH2H" ), Toast.LENGTH_SHORT ).show();
			}
		}
		else if( v.getId() == R.id.btnEventsAddMatch )
		{
			if( visMatch != null )
			{
				if( !visMatch.isFav() )
				{
					btnAddMatch.setDrawableLocalized( "addtofavgame_no1", scoresme );
					ApplicationFootballLiveScores.addFavMatch( visMatch );
					Toast.makeText( this, scoresme.getLocaledString( "added" ), Toast.LENGTH_SHORT ).show();
				}
				else
				{
					btnAddMatch.setDrawableLocalized( "addtofavgame", scoresme );
					scoresme.removeFavMatch( visMatch );
					Toast.makeText( this, scoresme.getLocaledString( "removed" ), Toast.LENGTH_SHORT ).show();
				}
			}
			// The global favourite flag is inverted on every tap of this button.
			ApplicationFootballLiveScores.isFavHolder = ApplicationFootballLiveScores.isFavHolder ? false : true;
		}
		else if( v.getId() == R.id.btnEventsRefresh )
		{
			if( visMatch != null )
			{
				// A refresh runs unless events are already shown for a finished match, since a
				// finished match gets no new data.
				if( !( !mEvents.isEmpty() && visMatch.isPast() ) )
				{
					setProgressBarIndeterminateVisibility( true );
					changeRefreshButtonState( REFRESH_DISABLED );
					// Clearing the flag makes sure the new task's check is not skipped by one
					// marked as running.
					checking = false;

					if( timer != null )
					{
						timer.cancel();
						timer.purge();
					}

					timer = new Timer();
					timerTask = new DownloadEventsTask();
					// An immediate download, then every refresh period as usual.
					timer.schedule( timerTask, 0, ApplicationFootballLiveScores.refreshPeriod );
					emptyTextView.setText( scoresme.getLocaledString( "emptLoading" ) );
				}
			}
		}
		else if( v.getId() == R.id.btnEventsStandings )
		{
			if( visMatch != null )
			{
				// The league is stored in the application's shared field before the standings
				// check.
				ApplicationFootballLiveScores.leagueTempLeague = visMatch.getLeague();
				if( ApplicationFootballLiveScores.leagueTempLeague.isStandingsAvailable() )
				{
					Intent intent = new Intent( this, ActivityStandings.class );
					intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					startActivity( intent );
					hasToFinish = false;
				}
				else
				{
					Toast.makeText( this, scoresme.getLocaledString( "noStandings" ), Toast.LENGTH_SHORT ).show();
				}
			}
		}
	}

	/**
	 * Reads a file from app-private storage in 1024-character chunks until read returns -1. It
	 * uses the default charset and throws FileNotFoundException if the file does not exist.
	 */
	private String getStringFromFile( String link ) throws IOException
	{
		FileInputStream fIn = openFileInput( link );
		InputStreamReader isr = new InputStreamReader( fIn );

		StringBuffer bf = new StringBuffer();
		char[] inputBuffer = new char[1024];

		for( ;; )
		{
			int count = isr.read( inputBuffer );
			if( count < 0 )
			{
				break;
			}
			bf.append( new String( inputBuffer, 0, count ) );
		}

		isr.close();
		fIn.close();

		return bf.toString();
	}

	/**
	 * Downloads the match data and rebuilds the list of events
	 * 
	 * @param link the server path from which the events should be downloaded
	 * 
	 * @return true if the events were checked, false if a check was already running
	 */
	boolean checkForNewEvents( String link, int mid ) throws JSONException
	{
		// The Timer thread and the refresh button can both start a check. While one is running,
		// later calls return false without downloading. If anything below throws,
		// DownloadEventsTask clears checking for the next run.
		if( !checking )
		{
			checking = true;
			// The running scores lr and rr start at 0 and are stamped on each event, so every
			// event carries the score reached at that point.
			mEvents = new ArrayList< Event >();
			int lr = 0, rr = 0;
			boolean isLRESChanged = false;
			boolean isRRESChanged = false;

			String jString = ServiceDatabaseFiller.getStringFromServer( link );
			
			// The feed is a JSON array whose element at index 1 holds the match object; a shorter
			// array or a non-object there throws out of the method.
			JSONArray jArray = new JSONArray( jString );
			JSONObject competitions = jArray.getJSONObject( 1 );
			
			// Load weather and stadium
			try
			{
				// Without a stadium key, the whole weather and stadium block is skipped and the
				// slot keeps its earlier content.
				final String stadium = competitions.getString( "stadium" );
				try
				{
					weatherCode = Integer.parseInt( competitions.getString( "weatherCode" ) );
					weatherDegree = competitions.getString( "weatherTemp" );

					// Examples: code 12 with temperature "18" gives true; temperature "200" gives
					// false; code 48 gives false; a value that isn't a number goes to the catch
					// and gives false.
					isWeatherAvailable = weatherCode >= 0 && weatherCode <= 47 && Integer.parseInt( weatherDegree ) != 200;
				}
				catch( Exception e1 )
				{
					isWeatherAvailable = false;
				}

				runOnUiThread( new Runnable() {

					public void run()
					{
						// Nothing in the slot changes when the stadium is the marker "niy" in
						// either of the two spellings checked. The weather icon and switch start
						// only when both a stadium and usable weather exist.
						try
						{
							/* Was the stadium returned from server? */
							if( !stadium.equals( "niy" ) && !stadium.equals( "NIY" ) )
							{
								/* If the weather is also set! */
								if( isWeatherAvailable )
								{
									imgWeather.setImageResource( getWeatherDrawableID( weatherCode ) );
									txtDegree.setText( weatherDegree + "\u2103" );

									/* Start switching between weather and stadium */
									if( !timerWeatherTask.isShechduled )
									{
										try
										{
											// The switch is scheduled once and uses a 4 s period.
											// If the task can't be scheduled, a new Timer and task
											// replace it, and the flag then stops later checks
											// from scheduling again.
											timerWeather.scheduleAtFixedRate( timerWeatherTask, 4000, 4000 );
										}
										catch( Exception e )
										{
											timerWeather = new Timer();
											timerWeatherTask = new SwitchWeatherStadiumTask();
											timerWeather.scheduleAtFixedRate( timerWeatherTask, 4000, 4000 );
										}
										timerWeatherTask.isShechduled = true;
									}
								}
								txtStadium.setText( stadium );
							}
						}
						catch( Exception e )
						{
						}
					}
				} );
			}
			catch( Exception e1 )
			{
				e1.printStackTrace();
			}

			// A missing game1, statusRes or result key throws out of the method;
			// DownloadEventsTask then resets checking.
			JSONObject games = competitions.getJSONObject( "game1" );
			JSONObject statusRes = games.getJSONObject( "statusRes" );
			String result = statusRes.getString( "result" );

			// Update status
			try
			{
				String startTime = ( games.getString( "startTime" ) );
				if( startTime.length() > 20 )
				{
					// A start time longer than 20 characters is a running match: the first 51
					// characters are dropped and apostrophes removed. A string of 21 to 51
					// characters makes substring throw, and the catch below leaves the status
					// unchanged. A short one (HT, FT, ET, AET, Pst, Ssp, Canc or a kick-off time) is
					// the status as it is.
					startTime = startTime.substring( 51, startTime.length() ).replace( "'", "" );
				}
					final String currTime = startTime;
					// The match status is updated on every check, but the visible status text
					// changes only for a live or finished match, and only when the new text
					// differs.
					visMatch.setStatus( startTime );
					if( visMatch.isLive() || visMatch.isPast() )
					{
						runOnUiThread( new Runnable() {
							public void run()
							{
								if( !txtStatus.getText().equals( currTime ) )
								{
									txtStatus.setText( currTime );
									txtStatus.startAnimation( fadeinout );
								}
							}
						} );
					}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

			// Events Parsing
			String isEvent;

			// statusRes holds keys events1 to eventsN plus five other keys, so the loop bound is
			// its key count minus five: 12 keys give events1 to events7. Entries whose isEvent is
			// not "y" are skipped.
			for( int j = 1; j <= statusRes.length() - 5; j++ )
			{
				JSONObject events = statusRes.getJSONObject( "events" + j );
				isEvent = events.getString( "isEvent" );

				if( isEvent.equals( "y" ) )
				{
					String type = events.getString( "type" );
					if( type.equals( "SC" ) )
					{
						String club = events.getString( "clubID" );
						// Only scorer events move the score: clubID "1" counts for the left team
						// and any other value for the right. For a left goal and then a right
						// goal, the two events carry "1 : 0" and "1 : 1".
						if( club.equals( "1" ) )
						{
							lr++;
						}
						else
						{
							rr++;
						}
					}

					String etime = events.getString( "eventTime" );
					String name = events.getString( "name" );
					String club = events.getString( "clubID" );

					// A clubID that isn't a number drops only this event; parsing goes on with the
					// next one.
					try
					{
						mEvents.add( new Event( etime, String.format( "%d : %d", lr, rr ), name, type, Integer.parseInt( club ) ) );
					}
					catch( Exception e1 )
					{
						e1.printStackTrace();
					}
				}
			}

			// The result is split at the colon: "2 : 1" gives "2" and "1". A result with no colon
			// throws, and the score texts stay as they were.
			final String[] result2 = result.split( ":" );
			final String lRes = result2[0].trim();
			final String rRes = result2[1].trim();

			String oldLRes = txtResult1.getText().toString();
			String oldRRes = txtResult2.getText().toString();

			// Each side is compared with the text on screen, so only a side that changed is
			// rewritten and animated.
			if( lRes.compareTo( oldLRes ) != 0 )
			{
				isLRESChanged = true;
			}

			if( rRes.compareTo( oldRRes ) != 0 )
			{
				isRRESChanged = true;
			}

			final boolean leftChanged = isLRESChanged;
			final boolean rightChanged = isRRESChanged;

			runOnUiThread( new Runnable() {

				public void run()
				{
					if( leftChanged )
					{
						txtResult1.setText( lRes );
						txtResult1.startAnimation( fadeinout );
					}

					if( rightChanged )
					{
						txtResult2.setText( rRes );
						txtResult2.startAnimation( fadeinout );
					}
				}
			} );

			// Cleared only when the whole check succeeds.
			checking = false;

			return true;
		}

		return false;
	}

	/**
	 * Set by initSimpleView from the favourite teams and toggled by the two add-team handlers.
	 */
	boolean isRTeamFav, isLTeamFav;
	int whichTeamWasSelcted;

	/**
	 * Toggles the left team in the favourite teams and swaps its icon; visMatch must already be
	 * set. onAddTeam2 does the same for the right team.
	 */
	public void onAddTeam1( View v )
	{
		if( isLTeamFav )
		{
			SingletonFavTeams.removeFavTeam( visMatch.getlTeamId() );
			Toast.makeText( this, scoresme.getLocaledString( "favTeamDeled" ), Toast.LENGTH_SHORT ).show();
			isLTeamFav = false;
			( (ImageView) findViewById( R.id.imgEventsTeam1AD ) ).setImageResource( R.drawable.events_add_team );
		}
		else
		{
			SingletonFavTeams.addFavTeam( visMatch.getlTeamId() );
			Toast.makeText( this, scoresme.getLocaledString( "favTeamAdded" ), Toast.LENGTH_LONG ).show();
			isLTeamFav = true;
			( (ImageView) findViewById( R.id.imgEventsTeam1AD ) ).setImageResource( R.drawable.events_del_team );
		}
	}

	public void onAddTeam2( View v )
	{
		if( isRTeamFav )
		{
			SingletonFavTeams.removeFavTeam( visMatch.getrTeamId() );
			Toast.makeText( this, scoresme.getLocaledString( "favTeamDeled" ), Toast.LENGTH_SHORT ).show();
			isRTeamFav = false;
			( (ImageView) findViewById( R.id.imgEventsTeam2AD ) ).setImageResource( R.drawable.events_add_team );
		}
		else
		{
			SingletonFavTeams.addFavTeam( visMatch.getrTeamId() );
			Toast.makeText( this, scoresme.getLocaledString( "favTeamAdded" ), Toast.LENGTH_LONG ).show();
			isRTeamFav = true;
			( (ImageView) findViewById( R.id.imgEventsTeam2AD ) ).setImageResource( R.drawable.events_del_team );
		}
	}

	private void initMatch( Intent intent )
	{
		// The id 0, which is also the value when the extra is absent, leaves visMatch unchanged.
		int mid = intent.getIntExtra( EXTRA_MID, 0 );

		if( mid != 0 )
		{
			// Favourite matches are loaded only when they haven't been loaded yet.
			if( ApplicationFootballLiveScores.favMatches == null )
				ApplicationFootballLiveScores.loadFavMatches();

			Iterator< Match > it = ApplicationFootballLiveScores.favMatches.iterator();
			Match mch;
			while( it.hasNext() )
			{
				mch = it.next();
				// The first favourite with the same id is used. If none matches, visMatch keeps
				// its previous value.
				if( mch.getId() == mid )
				{
					visMatch = mch;
					break;
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread: it downloads and parses, then hands all view work to the UI
	 * thread.
	 */
	class DownloadEventsTask extends TimerTask
	{

		public void run()
		{
			try
			{
				// The feed path is built from the match id: id 123 gives
				// "/JSON/MidJsons/match-123.zip".
				checkForNewEvents( "/JSON/MidJsons/match-" + visMatch.getId() + ".zip", visMatch.getId() );
				// The line-up is rebuilt after every successful check; if the check throws, the
				// previous line-up object is kept.
				lineup = new LineUp(ActivityEvent.this, visMatch.getId());
			}
			catch( Exception e )
			{
				checking = false;
				e.printStackTrace();
			}

			// This UI update runs even after a failed check, so the loading dialog always closes
			// and the button comes back.
			runOnUiThread( new Runnable() {

				public void run()
				{
					if( dlgLoading != null )
					{
						try
						{
							dlgLoading.dismiss();
						}
						catch( Exception e )
						{
						}
					}
					// From here on, an empty list means no events rather than still loading.
					emptyTextView.setText( scoresme.getLocaledString( "emptNoEvents" ) );

					/* Events received, list filled, so shown in the view */
					if( flag )
					{
						// Drawing happens only while the screen is started; the spinner and the
						// refresh button are reset along with it.
						loadEvents();
						setProgressBarIndeterminateVisibility( false );
						changeRefreshButtonState( REFRESH_ENABLED );
					}

					/* Show the live indicator and stop downloading once the match is over */
					try
					{
						// The live icon follows the match status on each run. For a finished match
						// the Timer is cancelled, so no further downloads run.
						imgLive.setVisibility( visMatch.isLive() ? View.VISIBLE : View.INVISIBLE );

						if( visMatch.isPast() )
						{
							timer.cancel();
							timer.purge();
						}
					}
					catch( Exception e )
					{
					}
				}
			} );
		}
	}

	/**
	 * Each run posts one flip of the stadium/weather slot to the UI thread, the same flip a tap on
	 * the popup makes.
	 */
	class SwitchWeatherStadiumTask extends TimerTask
	{

		/**
		 * Lets checkForNewEvents know the task is already on a Timer, so it is scheduled at most
		 * once.
		 */
		public boolean isShechduled = false;

		public void run()
		{
			runOnUiThread( new Runnable() {

				public void run()
				{
					if( isStaidumShowing )
					{
						txtStadium.setVisibility( View.INVISIBLE );
						imgWeather.setVisibility( View.VISIBLE );
						txtDegree.setVisibility( View.VISIBLE );
						isStaidumShowing = isStaidumShowing ? false : true;
					}
					else
					{
						txtStadium.setVisibility( View.VISIBLE );
						imgWeather.setVisibility( View.INVISIBLE );
						txtDegree.setVisibility( View.INVISIBLE );
						isStaidumShowing = isStaidumShowing ? false : true;
					}
				}
			} );
		}
	}

	/**
	 * A list adapter that fills rows the same way fillEventItem does. It keeps the row's child
	 * views in a holder stored in the view tag, so a reused row skips the findViewById lookups.
	 */
	class EventListAdapter extends BaseAdapter
	{

		class EventViewHolder
		{

			ImageView imgEventsClub1;
			ImageView imgEventsClub2;
			TextView txtEventsClub1Minutes;
			TextView txtEventsClub1Name;
			TextView txtEventsClub2Minutes;
			TextView txtEventsClub2Name;
			TextView txtEventsResult;
		}

		private final Object mLock = new Object();
		private final String TAG = "EventListAdapter";
		ArrayList< Event > items;
		Context mContext;

		@SuppressWarnings( "unchecked" )
		public EventListAdapter( Context context, ArrayList< Event > objects )
		{
			// The adapter works on a shallow copy, so later changes to the caller's list don't
			// affect its count.
			items = (ArrayList< Event >) objects.clone();
			mContext = context;
		}

		@SuppressWarnings( "unused" )
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View v = convertView;
			EventViewHolder holder = null;
			try
			{
				Event currEvnt = (Event) getItem( position );

				// A new row is inflated and its holder built only when there is no view to reuse.
				if( convertView == null )
				{
					holder = new EventViewHolder();
					v = inflater.inflate( getResources().getLayout( R.layout.evl ), null );

					holder.imgEventsClub1 = (ImageView) v.findViewById( R.id.imgEventsClub1 );
					holder.imgEventsClub2 = (ImageView) v.findViewById( R.id.imgEventsClub2 );
					holder.txtEventsClub1Minutes = (TextView) v.findViewById( R.id.txtEventsClub1Minutes );
					holder.txtEventsClub1Name = (TextView) v.findViewById( R.id.txtEventsClub1Name );
					holder.txtEventsClub2Minutes = (TextView) v.findViewById( R.id.txtEventsClub2Minutes );
					holder.txtEventsClub2Name = (TextView) v.findViewById( R.id.txtEventsClub2Name );
					holder.txtEventsResult = (TextView) v.findViewById( R.id.txtEventsResult );

					v.setTag( holder );
				}
				else
				{
					holder = (EventViewHolder) v.getTag();
				}

				// ////FILL IN EVENTS///////////////
				ImageView imgEventsIMG;

				// Every field is hidden again because a reused row may still show the other side
				// of an earlier event.
				holder.txtEventsResult.setVisibility( View.INVISIBLE );
				holder.imgEventsClub1.setVisibility( View.INVISIBLE );
				holder.imgEventsClub2.setVisibility( View.INVISIBLE );
				holder.txtEventsClub2Minutes.setVisibility( View.INVISIBLE );
				holder.txtEventsClub2Name.setVisibility( View.INVISIBLE );
				holder.txtEventsClub1Minutes.setVisibility( View.INVISIBLE );
				holder.txtEventsClub1Name.setVisibility( View.INVISIBLE );

				imgEventsIMG = null;
				if( currEvnt.getClub() == Event.LeftClub )
				{
					imgEventsIMG = holder.imgEventsClub1;
					holder.txtEventsClub1Minutes.setText( new StringBuilder( String.valueOf( currEvnt.getEtime() ) ).append( "'" ).toString() );
					holder.txtEventsClub1Name.setText( currEvnt.getName().toString() );
					holder.imgEventsClub1.setVisibility( View.VISIBLE );
					holder.txtEventsClub1Minutes.setVisibility( View.VISIBLE );
					holder.txtEventsClub1Name.setVisibility( View.VISIBLE );
				}
				else if( currEvnt.getClub() == Event.RightClub )
				{
					imgEventsIMG = holder.imgEventsClub2;
					holder.txtEventsClub2Minutes.setText( new StringBuilder( String.valueOf( currEvnt.getEtime() ) ).append( "'" ).toString() );
					holder.txtEventsClub2Name.setText( currEvnt.getName().toString() );
					holder.imgEventsClub2.setVisibility( View.VISIBLE );
					holder.txtEventsClub2Minutes.setVisibility( View.VISIBLE );
					holder.txtEventsClub2Name.setVisibility( View.VISIBLE );
				}

				if( imgEventsIMG != null )
				{
					try
					{
						if( currEvnt.getType().equals( "YC" ) )
							imgEventsIMG.setImageResource( R.drawable.ycard );
						else if( currEvnt.getType().equals( "SC" ) )
						{
							imgEventsIMG.setImageResource( R.drawable.scorer );
							holder.txtEventsResult.setVisibility( View.VISIBLE );
							holder.txtEventsResult.setText( currEvnt.getResult() );
						}
						else if( currEvnt.getType().equals( "PN" ) )
							imgEventsIMG.setImageResource( R.drawable.penalty );
						else if( currEvnt.getType().equals( "RC" ) )
							imgEventsIMG.setImageResource( R.drawable.rcard );
						else if( currEvnt.getType().equals( "MP" ) )
							imgEventsIMG.setImageResource( R.drawable.missedpenalty );
						else if( currEvnt.getType().equals( "YR" ) )
							imgEventsIMG.setImageResource( R.drawable.yrcard );
						else
							imgEventsIMG.setVisibility( View.INVISIBLE );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
			catch( Exception e )
			{
			}

			// If anything above throws, the row is returned as it stands, which may be null when
			// no view was given.
			return v;
		}

		public int getCount()
		{
			return items.size();
		}

		public Object getItem( int position )
		{
			return items.get( position );
		}

		public long getItemId( int position )
		{
			return position;
		}

		/**
		 * Empties the adapter's copy under its own lock; the caller's list is not touched.
		 */
		public void clear()
		{
			if( items != null )
			{
				synchronized( mLock )
				{
					items.clear();
				}
			}
		}
	}

	/**
	 * One receiver object is used for both register and unregister, which Android needs in order
	 * to match them.
	 */
	NetworkReceiver networkReceiver = new NetworkReceiver();
	String titleExtra;
	LinearLayout adViewHolder;

	/**
	 * Handles "CH_NETWORK" broadcasts. Status 1 restarts downloads at once, status 2 stops them
	 * and marks the screen offline, and any other value, including a missing extra, is ignored.
	 */
	private class NetworkReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive( Context context, Intent intent )
		{
			int netStatus = intent.getIntExtra( "EXTRA_NET_STATUS", 0 );

			switch( netStatus )
			{
				case 1:
				{
					ApplicationFootballLiveScores.updateTitleBar( ActivityEvent.this, true, titleExtra );

					// The old Timer is cancelled and a new one starts with no delay, so the screen
					// updates as soon as the network returns.
					if( timer != null )
					{
						timer.cancel();
						timer.purge();
					}
					timer = new Timer();
					timerTask = new DownloadEventsTask();
					timer.schedule( timerTask, 0, ApplicationFootballLiveScores.refreshPeriod );
					emptyTextView.setText( EMPTY_NO_EVENTS );

					changeRefreshButtonState( REFRESH_ENABLED );
					break;
				}
				case 2:
				{
					ApplicationFootballLiveScores.updateTitleBar( ActivityEvent.this, false, titleExtra );
					// Downloads stop until a status-1 broadcast or a manual refresh starts them
					// again.
					if( timer != null )
					{
						timer.cancel();
						timer.purge();
					}

					emptyTextView.setText( EMPTY_NO_NET );
					changeRefreshButtonState( REFRESH_NO_NET );
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inf = getMenuInflater();
		inf.inflate( R.menu.event_menu, menu );

		return true;
	}

	/**
	 * Titles are set again each time the menu is prepared, so they follow the current locale.
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{

		menu.findItem( R.id.menuEventGoalScorer ).setTitle(
			scoresme.getLocaledString( "menuGoalscorers" ) );
		menu.findItem( R.id.menuEventMyGames ).setTitle(
			scoresme.getLocaledString( "menuMyGames" ) );
		menu.findItem( R.id.menuEventMyTeams ).setTitle(
			scoresme.getLocaledString( "menuMyTeams" ) );
		menu.findItem( R.id.menuEventSettings ).setTitle(
			scoresme.getLocaledString( "menuSettings" ) );
		return super.onPrepareOptionsMenu( menu );
	}

	/**
	 * Read by onStop to decide whether to finish. onStart sets it back to true, and navigation
	 * that should return to this screen sets it to false.
	 */
	boolean hasToFinish = true;

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Goal scorers, My Teams and Settings keep this screen for the return trip. My Games sets
		// its global selection flag and lets this screen finish. Any other item returns false.
		if( item.getItemId() == R.id.menuEventGoalScorer )
		{
			ApplicationFootballLiveScores.leagueTempLeague = visMatch.getLeague();
			Intent intent = new Intent( this, ActivityMaster.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			hasToFinish = false;
			startActivity( intent );
		}
		else if( item.getItemId() == R.id.menuEventMyTeams )
		{
			Intent intent = new Intent( this, ActivityFavTeams.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			hasToFinish = false;
			startActivity( intent );
		}
		else if( item.getItemId() == R.id.menuEventMyGames )
		{
			ApplicationFootballLiveScores.isMyGamesSelected = true;

			Intent intent = new Intent( this, ActivityLive.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			hasToFinish = true;
			startActivity( intent );
		}
		else if( item.getItemId() == R.id.menuEventSettings )
		{

			Intent intent = new Intent( this, ActivitySettings.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			hasToFinish = false;
			startActivity( intent );
		}
		else
			return false;

		return true;
	}

}
