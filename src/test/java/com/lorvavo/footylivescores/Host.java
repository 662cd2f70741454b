/*
 * Supplies, for Robolectric tests, the host-side behaviour the app relies on. The constructor
 * clears the app's static state as a new process would and links the files directory to where
 * Android keeps it. It also starts a MatchServer on a record file, points the app's server-list
 * property at it and registers an in-memory MediaStore provider. Tests then call pump or waitFor
 * to run the services the app requested and the main looper, and fireAlarms to deliver scheduled
 * alarms. close destroys running services and stops the server; the tests close one Host before
 * building the next.
 */
package com.lorvavo.footylivescores;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import matchserver.MatchServer;
import peks.android.sql.SqlDataCon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's part that Robolectric leaves out: it runs the services the app starts (and stops),
 * fires due alarms, keeps a small MediaStore, and starts the match server stand-in that the app's
 * server-list setting points at.
 */
public class Host {

	public final Application app = RuntimeEnvironment.getApplication();
	public final MatchServer server;
	/**
	 * One controller per service class name, so a second start of a running class reaches the same
	 * instance, as Android delivers it.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

	public Host(File store) throws Exception {
		newProcess();
		linkFilesIntoDataDirectory();
		server = MatchServer.start(0, store);
		// Set after the statics are cleared, so isServerURLSet is already false when the app next
		// looks for its server list.
		System.setProperty(ApplicationFootballLiveScores.SERVER_LIST_PROPERTY, server.url() + "/prioServ.txt");
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** Robolectric keeps the app's static fields from test to test; a new process would not. */
	private static void newProcess() throws Exception {
		ApplicationFootballLiveScores.cachedDates.clear();
		ApplicationFootballLiveScores.allMatches.clear();
		ApplicationFootballLiveScores.myGamesMatches.clear();
		ApplicationFootballLiveScores.favMatches = null;
		ApplicationFootballLiveScores.leaguePriorities = new HashMap<>();
		ApplicationFootballLiveScores.isServerURLSet = false;
		ApplicationFootballLiveScores.latest_version = "";
		ApplicationFootballLiveScores.runningFavServ = false;
		ApplicationFootballLiveScores.isChangeTimeZone = false;
		ServiceDatabaseFiller.hiddenLeagues = null;
		ServiceDatabaseFiller.datesToBeLoaded.clear();
		SingletonFavTeams.favTeamsIds = null;
		SingletonFavTeams.needsSave = false;
		SingletonFavTeams.allTeams = null;
		ActivityFavTeams.allTeams.clear();
		ActivityFavTeams.favTeams.clear();
		ActivityEvent.visMatch = null;
		// The SqlDataCon singleton is private; clearing it through reflection makes the next
		// getInstance work from scratch, as in a new process.
		Field sql = SqlDataCon.class.getDeclaredField("instance");
		sql.setAccessible(true);
		sql.set(null, null);
	}

	/**
	 * Android keeps an app's files in &lt;data directory&gt;/data/&lt;package&gt;/files, where ServiceCleanUp
	 * looks; Robolectric keeps them elsewhere. With ANDROID_DATA set (the build sets it), that path
	 * here leads to the app's files.
	 */
	private void linkFilesIntoDataDirectory() throws Exception {
		// Without the variable nothing is linked, and the files stay only in Robolectric's own
		// directory.
		if (System.getenv("ANDROID_DATA") == null)
			return;
		Path files = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/files").toPath();
		Files.createDirectories(files.getParent());
		// A link left by an earlier Host is removed first, since createSymbolicLink fails when the
		// path already exists.
		Files.deleteIfExists(files);
		Files.createSymbolicLink(files, app.getFilesDir().toPath());
	}

	public void close() {
		// Controllers are destroyed and forgotten, so a later pump starts services afresh; the
		// server-list property stays set.
		for (ServiceController<? extends Service> service : running.values())
			service.destroy();
		running.clear();
		server.stop();
	}

	/** Starts what the app asked to start, stops what it asked to stop, and idles the main looper. */
	@SuppressWarnings("unchecked")
	public void pump() throws Exception {
		// Reaps IntentServices that stopped themselves first, so a service started again in this
		// pump gets a new controller instead of the finished one.
		for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
			ServiceController<? extends Service> service = it.next();
			if (service.get() instanceof IntentService && shadowOf(service.get()).isStoppedBySelf()) {
				it.remove();
				service.destroy();
			}
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = running.get(name);
			if (service == null) {
				// Built and created only once per class name; Class.forName loads the component
				// class, and this cast is what the unchecked warning covers.
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				running.put(name, service);
			}
			// Every delivery passes flags 0 and start id 1.
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			// A stop request for a service that is not running finds nothing and is ignored.
			ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
			if (service != null)
				service.destroy();
		}
		// Idling runs whatever services and broadcasts posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds; false after the timeout. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception {
		// Each round pumps, tests the condition, then sleeps 50 ms so server and background
		// threads can progress, so even a condition already true costs one pump. A 10000 ms limit
		// gives at most about 200 rounds, fewer when pumps take time, and timing out returns false
		// rather than throwing.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			pump();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Writes a store for the stand-in server: one record a line (see MatchStore). */
	public static File store(String... lines) throws Exception {
		File file = File.createTempFile("store", ".txt");
		file.deleteOnExit();
		rewrite(file, lines);
		return file;
	}

	/** Replaces the store's records at once, so the server never reads half a file. */
	public static void rewrite(File store, String... lines) throws Exception {
		File next = new File(store.getPath() + ".new");
		// Lines are joined by "\n" with no final newline and written to a sibling ".new" file,
		// which is then moved over the store; ATOMIC_MOVE throws where the file system cannot move
		// atomically.
		Files.write(next.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		Files.move(next.toPath(), store.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** Starts the app as its launcher does and waits until the day's list is shown. */
	public ActivityController<ActivityLive> startApp() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<ActivityLive> live = Robolectric.buildActivity(ActivityLive.class, launch).setup();
		ListView list = (ListView) live.get().findViewById(R.id.listViewLiveActivity);
		// A store with no match for today never fills the list, so startApp throws after 60
		// seconds.
		if (!waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 60000))
			throw new AssertionError("the day's list was not shown");
		return live;
	}

	/** Hands the services their alarms, as if each were due now. */
	public int fireAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Copied first because getNextScheduledAlarm removes an alarm from the shadow's list. One
		// alarm is removed per copy, so all are cleared, and each copy's saved intent goes to
		// startService. The services run only at the next pump, and the result is 0 when nothing
		// was scheduled.
		ArrayList<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>(alarms.getScheduledAlarms());
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			alarms.getNextScheduledAlarm();
			app.startService(shadowOf(alarm.operation).getSavedIntent());
		}
		return due.size();
	}

	/** The MediaStore: keeps what is inserted, answers queries on the DATA column. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Rows live only in this provider instance.
		 */
		private final ArrayList<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned id is the row's 1-based position, the same id query reports for it.
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		/**
		 * Projection, selection and sort are ignored: with no args every row comes back, otherwise
		 * only rows whose DATA equals args[0].
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", MediaStore.MediaColumns.DATA});
			for (int i = 0; i < rows.size(); i++)
				if (args == null || args[0].equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA)))
					cursor.addRow(new Object[] {i + 1, rows.get(i).getAsString(MediaStore.MediaColumns.DATA)});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
