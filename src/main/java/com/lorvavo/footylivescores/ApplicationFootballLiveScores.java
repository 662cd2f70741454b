/*
 * Holds the process-wide state that screens, services and the widget share through static fields:
 * cached days of matches, favourite matches, league ranks, server addresses and run flags.
 * Instance methods cover what needs the Application's resources, such as locale-prefixed strings
 * and network checks. Static helpers use mContext, which onCreate sets, so they can't run before
 * the application is created. Favourites and custom league ranks are changed in memory, marked as
 * changed, and written to internal storage only by the saveXIfNeeded methods.
 */
package com.lorvavo.footylivescores;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixribex.norbwhirl.IdsForTheAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by every screen and service: the loaded days, favourites, league order, locale,
 * network state and the match server's address.
 */
public class ApplicationFootballLiveScores extends Application {

	public static final boolean isDebugMode = false;
	public static boolean isAdsDebugMode = false;
	public static IdsForTheAds adsIds = new IdsForTheAds("", "", "", "");
	public static String adsPrioUrl = ServiceDatabaseFiller.ADS_PRIO_LINK;
	public static int adsRowsInLiveActivity = 3;

	/**
	 * System property that points the server-list fetch at another address than PRIO_SERV_LINK.
	 */
	public static final String SERVER_LIST_PROPERTY = "footylivescores.serverlist";
	public static String SERVER_URL = "http://www.matchdata.example";
	public static String SERVER_SECOND_URL = "http://www2.matchdata.example";
	public static String latest_version = "";
	public static boolean isServerURLSet = false;

	/**
	 * The LANGUAGE preference indexes this array, and the entry is put in front of every localized
	 * resource name: LANGUAGE 2 makes key "Goalscorers" look up "freGoalscorers". A stored value
	 * outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] LOCALES = {"eng", "ger", "fre", "esp", "ita", "por"};
	private static final String FILE_FAV_MATCHES = "favmatches.txt";
	private static final String FILE_CUSTOM_PRIORITIES = "cust.lgp";

	public static Context mContext;
	public static GoogleAnalyticsTracker analyticsTracker = GoogleAnalyticsTracker.getInstance();

	/**
	 * In milliseconds; onCreate replaces it with the saved REFRESH_PERIOD, which defaults to
	 * 60000, one minute.
	 */
	public static int refreshPeriod = 60000;
	public static boolean isLiveRunning, isEventRunning, isMyGamesSelected, isChangeTimeZone;
	public static boolean isFavHolder, runningFavServ;
	public static int notificationId = 1;

	/** One day's list, split into the shown leagues and the ones the user hid. */
	public static class MatchesForDate {
		public ArrayList<BaseItem> activeLeagues = new ArrayList<BaseItem>();
		public ArrayList<BaseItem> hiddenLeagues = new ArrayList<BaseItem>();
	}

	/**
	 * Keyed by date string; ConcurrentHashMap lets different threads put and get days without an
	 * outside lock.
	 */
	public static ConcurrentHashMap<String, MatchesForDate> cachedDates = new ConcurrentHashMap<String, MatchesForDate>();
	public static ConcurrentHashMap<String, ArrayList<BaseItem>> allMatches = new ConcurrentHashMap<String, ArrayList<BaseItem>>();
	public static ArrayList<Match> myGamesMatches = new ArrayList<Match>();
	/**
	 * Null until loadFavMatches first runs; addFavMatch and removeFavMatch load it on demand and
	 * then lock on the list itself.
	 */
	public static ArrayList<Match> favMatches;
	private static boolean isFavMatchesChanged;
	public static League leagueTempLeague;

	/** league id -> rank, 1 being the top. */
	public static HashMap<Integer, Integer> leaguePriorities = new HashMap<Integer, Integer>();
	public static boolean isLeaguePrioritiesChanged;

	/** The first three letters of a country name, shown when no string names the country. */
	public static HashMap<String, String> threeLettersCountry = new HashMap<String, String>() {
		// get is overridden, so every lookup answers whatever was put: "england" gives "ENG", a
		// two-letter name stays whole, and null becomes "NUL" through String.valueOf.
		@Override
		public String get(Object country) {
			String name = String.valueOf(country);
			return name.substring(0, Math.min(3, name.length())).toUpperCase(Locale.US);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		refreshPeriod = getSharedPreferences("PREFERENCES", MODE_PRIVATE).getInt("REFRESH_PERIOD", 60000);
		// Reports each connectivity change as a CH_NETWORK broadcast whose EXTRA_NET_STATUS is 1
		// when connected and 2 when not, checked when the change is delivered.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent changed = new Intent("CH_NETWORK");
				changed.putExtra("EXTRA_NET_STATUS", isNetworkAvaliable() ? 1 : 2);
				sendBroadcast(changed);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	// ---- locale ----

	public int getCurrLocale() {
		return getSharedPreferences("PREFERENCES", MODE_PRIVATE).getInt("LANGUAGE", 0);
	}

	public String getCurrLocaleString() {
		return LOCALES[getCurrLocale()];
	}

	public void setLocale(int locale) {
		getSharedPreferences("PREFERENCES", MODE_PRIVATE).edit().putInt("LANGUAGE", locale).commit();
	}

	public String getLocaledString(String key) {
		// getIdentifier returns 0 for an unknown name and getString then throws, so a key that is
		// missing for the current prefix throws.
		return getString(getResources().getIdentifier(getCurrLocaleString() + key, "string", getPackageName()));
	}

	public int getLocaledDrawableID(String name) {
		int id = getResources().getIdentifier(getCurrLocaleString() + name, "drawable", getPackageName());
		// Falls back to the unprefixed drawable; when neither exists the result is 0.
		return id != 0 ? id : getResources().getIdentifier(name, "drawable", getPackageName());
	}

	// ---- network ----

	public boolean isNetworkAvaliable() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isOnline() {
		return isNetworkAvaliable();
	}

	public static void updateTitleBar(Activity activity, boolean isOnline, String extra) {
		// For example, offline with extra "Goalscorers", the title becomes the app name, then " -
		// Goalscorers", then the localized netDownTitle in brackets.
		String title = activity.getString(R.string.app_name);
		if (extra != null)
			title += " - " + extra;
		if (!isOnline)
			title += " (" + ((ApplicationFootballLiveScores) activity.getApplication()).getLocaledString("netDownTitle") + ")";
		activity.setTitle(title);
	}

	/**
	 * Reads the server list (SERVER_URL, SERVER_SECOND_URL, latest_version, a line each); the
	 * defaults stay when it can't be had.
	 */
	public static void getServer() {
		try {
			// The system property, when set, is used instead of PRIO_SERV_LINK; connect and read
			// each give up after six seconds.
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(SERVER_LIST_PROPERTY, ServiceDatabaseFiller.PRIO_SERV_LINK)).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String first = reader.readLine(), second = reader.readLine(), version = reader.readLine();
			reader.close();
			// Both addresses must be present before anything changes, so a short answer keeps
			// every default and leaves isServerURLSet false; a missing third line only empties
			// latest_version.
			if (first != null && second != null) {
				SERVER_URL = first.trim();
				SERVER_SECOND_URL = second.trim();
				latest_version = version == null ? "" : version.trim();
				isServerURLSet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- dates ----

	public static String getCurrDate() {
		return DateCalculator.getDate(0, DateCalculator.Period.NORMAL)[0];
	}

	public static int compareTwoDates(String date1, String date2) {
		return compareTwoDates(date1, date2, true);
	}

	/**
	 * The whole days from date2 to date1 (yyyy-MM-dd), or only their sign when asSign; 0 when
	 * either is not a date.
	 */
	public static int compareTwoDates(String date1, String date2, boolean asSign) {
		// Strict parsing rejects an impossible day, such as month 13, instead of rolling it over.
		// UTC keeps each day exactly 24 hours long, so the difference between midnights divides
		// evenly.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// The days are counted from date2 to date1: date1 ten days after date2 gives 10, or 1
			// with asSign, and the reverse gives -10 or -1.
			long days = (format.parse(date1).getTime() - format.parse(date2).getTime()) / (1000L * 60 * 60 * 24);
			return asSign ? Long.signum(days) : (int) days;
		} catch (ParseException e) {
			// An unparseable date gives 0, the same answer as two equal dates, so callers can't
			// tell the two apart.
			return 0;
		}
	}

	// ---- files in internal storage ----

	public static void saveStringToFile(String name, String text, Context cnt) {
		try {
			// MODE_PRIVATE replaces what the file held; a failure is only printed, and the caller
			// isn't told.
			FileOutputStream out = cnt.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The file's text, its lines joined with "\n" when needsNewLines; null when missing or empty. */
	public static String getStringFromFile(String name, Context cnt, boolean needsNewLines) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(cnt.openFileInput(name), "UTF-8"));
			StringBuilder str = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				str.append(line);
				if (needsNewLines)
					str.append("\n");
			}
			reader.close();
			// readLine drops line ends, so with needsNewLines false all lines run together. An
			// empty file reads as null, the same as a missing one.
			return str.length() == 0 ? null : str.toString();
		} catch (Exception e) {
			return null;
		}
	}

	// ---- favourite matches ----

	public static void loadFavMatches() {
		ArrayList<Match> loaded = new ArrayList<Match>();
		// Each line holds one match in the ConvertToString form that saveFavMatchesIfNeeded
		// writes, one match per line.
		String content = getStringFromFile(FILE_FAV_MATCHES, mContext, true);
		if (content != null)
			for (String line : content.split("\n"))
				loaded.add(Match.CreateMatchFromString(line));
		favMatches = loaded;
	}

	public static void addFavMatch(Match match) {
		if (favMatches == null)
			loadFavMatches();
		// Locks the list object, the same lock that removeFavMatch and saveFavMatchesIfNeeded
		// take.
		synchronized (favMatches) {
			// Matches are compared by id, so starring the same match twice adds it once, and the
			// early return skips the service start.
			for (Match fav : favMatches)
				if (fav.getId() == match.getId())
					return;
			match.setFav(true);
			favMatches.add(match);
			isFavMatchesChanged = true;
		}
		// Only reached when a match was actually added; the flag is raised before the service is
		// started.
		runningFavServ = true;
		mContext.startService(new Intent(mContext, ServiceFavMatches.class));
	}

	public void removeFavMatch(Match match) {
		if (favMatches == null)
			loadFavMatches();
		synchronized (favMatches) {
			// Walks backwards so removing an entry doesn't skip the one after it, and removes
			// every entry with that id.
			for (int i = favMatches.size() - 1; i >= 0; i--)
				if (favMatches.get(i).getId() == match.getId())
					favMatches.remove(i);
			match.setFav(false);
			// Marks a change even when no entry matched, so the next save rewrites the file
			// anyway.
			isFavMatchesChanged = true;
		}
	}

	public static void saveFavMatchesIfNeeded() {
		// Nothing is written until a change was marked.
		if (!isFavMatchesChanged || favMatches == null)
			return;
		StringBuilder str = new StringBuilder();
		synchronized (favMatches) {
			for (Match match : favMatches)
				str.append(match.ConvertToString()).append("\n");
		}
		saveStringToFile(FILE_FAV_MATCHES, str.toString(), mContext);
		isFavMatchesChanged = false;
	}

	public static void saveAllThingsIfNeeded() {
		saveFavMatchesIfNeeded();
		saveLeaguesPriorityIfNeeded();
		SingletonFavTeams.saveIfNeeded(mContext);
	}

	// ---- league order ----

	/** order: 0 alphabetical, 1 most popular, 2 the user's own order. */
	public static void loadLeaguePrioritiesFromFile(int order, Context cnt) {
		// order indexes these names, so it must be 0, 1 or 2; of the three, this class only writes
		// the custom file, in saveLeaguesPriorityIfNeeded.
		String[] files = {"alp.lgp", "mlp.lgp", FILE_CUSTOM_PRIORITIES};
		HashMap<Integer, Integer> loaded = new HashMap<Integer, Integer>();
		String content = getStringFromFile(files[order], cnt, true);
		if (content != null)
			for (String line : content.split("\n")) {
				String[] items = line.split("\\|");
				// Each line is "leagueId|rank", so "44|1" ranks league 44 first. A line without a
				// bar or with a non-number throws, and this method doesn't catch it.
				loaded.put(Integer.parseInt(items[0]), Integer.parseInt(items[1]));
			}
		leaguePriorities = loaded;
	}

	public static void saveLeaguesPriorityIfNeeded() {
		if (!isLeaguePrioritiesChanged)
			return;
		StringBuilder str = new StringBuilder();
		// HashMap order is arbitrary, so the lines come out in no fixed order;
		// loadLeaguePrioritiesFromFile reads them into a map and doesn't depend on order.
		for (Integer lid : leaguePriorities.keySet())
			str.append(lid).append("|").append(leaguePriorities.get(lid)).append("\n");
		saveStringToFile(FILE_CUSTOM_PRIORITIES, str.toString(), mContext);
		isLeaguePrioritiesChanged = false;
	}

	/** Orders the leagues by rank, each with the items under it; unranked leagues go last. */
	public static void sortLeaguesByPriority(ArrayList<BaseItem> items) {
		// Each league header starts a new group that takes the rows after it; rows before the
		// first header form a group of their own.
		ArrayList<ArrayList<BaseItem>> groups = new ArrayList<ArrayList<BaseItem>>();
		for (BaseItem item : items) {
			if (groups.isEmpty() || item.getItemType() == BaseItem.ITEM_TYPE_LEAGUE)
				groups.add(new ArrayList<BaseItem>());
			groups.get(groups.size() - 1).add(item);
		}
		// Collections.sort is stable, so leagues of equal rank, including all unranked ones, keep
		// their order. With ranks 44:1 and 7:2, the groups [7, a], [12, b], [44, c] become [44,
		// c], [7, a], [12, b].
		Collections.sort(groups, new Comparator<ArrayList<BaseItem>>() {
			@Override
			public int compare(ArrayList<BaseItem> g1, ArrayList<BaseItem> g2) {
				// Integer.compare is used instead of subtraction because getRank returns MIN_VALUE
				// and MAX_VALUE, whose difference would overflow.
				return Integer.compare(getRank(g1.get(0)), getRank(g2.get(0)));
			}
		});
		items.clear();
		for (ArrayList<BaseItem> group : groups)
			items.addAll(group);
	}

	/**
	 * A leading group without a league header gets MIN_VALUE so it stays first; a league missing
	 * from leaguePriorities gets MAX_VALUE and goes last.
	 */
	private static int getRank(BaseItem first) {
		if (first.getItemType() != BaseItem.ITEM_TYPE_LEAGUE)
			return Integer.MIN_VALUE;
		Integer rank = leaguePriorities.get(first.getId());
		return rank == null ? Integer.MAX_VALUE : rank;
	}

	public static void sortAllDaysByPriority() {
		for (MatchesForDate day : cachedDates.values()) {
			sortLeaguesByPriority(day.activeLeagues);
			sortLeaguesByPriority(day.hiddenLeagues);
		}
	}

	// ---- logos ----

	/** Shows the logo that ServiceAddFavTeamsMatches saved for the team, if there is one. */
	public static void loadLittleLogo(final int teamId, final ImageView img) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Negative ids get an underscore instead of the minus sign: team -12 reads
				// biglogo_12, team 12 reads biglogo12.
				String num = teamId < 0 ? "_" + -teamId : "" + teamId;
				File logo = new File(Environment.getExternalStorageDirectory(), "Android/com.lorvavo.footylivescores/logos80/biglogo" + num);
				// Decoded on the worker thread; onPostExecute runs on the UI thread and leaves the
				// image as it was when no file or no bitmap came back.
				return logo.exists() ? BitmapFactory.decodeFile(logo.getPath()) : null;
			}

			@Override
			protected void onPostExecute(Bitmap logo) {
				if (logo != null)
					img.setImageBitmap(logo);
			}
		}.execute();
	}
}
