/*
 * Runs the favourite services end to end under Robolectric against a Host whose store is rewritten
 * between runs, so a match seems to go on. Tests star matches from the live list or follow teams
 * by writing SingletonFavTeams' file, then read the alarms the services schedule, fire them
 * through the host, and check the notifications posted. Static helpers that find a service's
 * alarm, a match's row, the started services and the notifications are package-visible so other
 * tests can use them. Every test closes its Host in finally.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourite matches and teams in the background: the services, their alarms and notifications. */
@RunWith(RobolectricTestRunner.class)
public class AlertsServiceTest {

	/**
	 * The league row that every store here starts with; match rows refer to it by id 1.
	 */
	static final String LEAGUE = "league|1|Premier League|england|44";

	@Test
	public void followedTeamsUpcomingMatchesGoToMyGamesAndTheServiceWakesAtMidnight() throws Exception {
		// Team 1 plays in 301, 302 and 303 but not 304, and 301 already carries FT, so My Games
		// should hold 302 and 303 only.
		Host host = new Host(Host.store(LEAGUE,
				"match|301|1|0|12:00|1|Arsenal|3|Liverpool|FT|1:0|1:0|1:0",
				"match|302|1|0|16:00|2|Chelsea|1|Arsenal",
				"match|303|1|1|14:00|1|Arsenal|4|Manchester United",
				"match|304|1|1|14:00|2|Chelsea|3|Liverpool"));
		try {
			// The favourite-teams file holds team id 1, so that team is followed before the app
			// starts.
			ApplicationFootballLiveScores.saveStringToFile(SingletonFavTeams.FILE_FAV_TEAMS, "1", host.app);
			ActivityLive live = start(host).get();

			live.findViewById(R.id.btnMyGames).performClick();
			assertEquals("[302, 303]", matchIds(((ListView) live.findViewById(R.id.listViewLiveActivity)).getAdapter()).toString());
			ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(host, ServiceAddFavTeamsMatches.class);
			// Next local midnight, built as today at 00:00:00.000 plus one day; the alarm must
			// fire exactly then and carry task id 2.
			Calendar midnight = Calendar.getInstance();
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			midnight.set(Calendar.MILLISECOND, 0);
			midnight.add(Calendar.DAY_OF_YEAR, 1);
			assertEquals(midnight.getTimeInMillis(), alarm.triggerAtTime);
			assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra(ServiceAddFavTeamsMatches.EXTRA_TASK_ID, 0));

			// Once a half-day slot: the alarm's run the same day loads nothing and only sets the next alarm.
			host.fireAlarms();
			// The run that the alarm started must put a fresh ServiceAddFavTeamsMatches alarm
			// back.
			assertTrue(host.waitFor(() -> alarmFor(host, ServiceAddFavTeamsMatches.class) != null, 5000));
		} finally {
			host.close();
		}
	}

	@Test
	public void favouriteMatchNotifiesEachNewEventOpensItOnTapAndStopsWithoutFavourites() throws Exception {
		// Match 201 is under way at 0:0 with no events, so starring it alone must post no
		// notification.
		File store = Host.store(LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea|10|0:0");
		Host host = new Host(store);
		try {
			ListView list = (ListView) start(host).get().findViewById(R.id.listViewLiveActivity);
			// Starring adds a favourite and so starts ServiceFavMatches; its alarm appearing shows
			// the service has scheduled itself.
			star(list, 201);
			assertTrue(host.waitFor(() -> alarmFor(host, ServiceFavMatches.class) != null, 10000));
			assertEquals(0, notifications(host).size());

			// A ringtone URI saved before the next run must come back as the notification's sound.
			host.app.getSharedPreferences("PREFERENCES", 0).edit().putString("NOTIFICATION_RINGTONE", "content://media/internal/audio/media/7").commit();
			// The new store has a 1:0 score and one SC event for team 1 at minute 12, which must
			// become exactly one notification.
			Host.rewrite(store, LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea|14|1:0", "event|201|SC|1|12|Bukayo Saka");
			// Backdates the last download by the match's refresh period, so the fired alarm finds
			// the match due.
			timePasses(host, 201);
			host.fireAlarms();
			assertTrue(host.waitFor(() -> notifications(host).size() == 1 && alarmFor(host, ServiceFavMatches.class) != null, 10000));
			Notification goal = notifications(host).get(0);
			assertEquals("Arsenal - Chelsea", String.valueOf(goal.extras.getCharSequence(Notification.EXTRA_TITLE)));
			assertEquals("12' Bukayo Saka scored 1 : 0 for Arsenal", String.valueOf(goal.extras.getCharSequence(Notification.EXTRA_TEXT)));
			assertEquals(Uri.parse("content://media/internal/audio/media/7"), goal.sound);
			// With sound and vibration left on, the sound comes from the URI and vibration is the
			// only default flag.
			assertEquals(Notification.DEFAULT_VIBRATE, goal.defaults);
			assertNotNull(host.app.getResources().getDrawable(goal.icon));

			// The notification's saved intent must open ActivityEvent for this match.
			ActivityController<ActivityEvent> event = Robolectric.buildActivity(ActivityEvent.class, shadowOf(goal.contentIntent).getSavedIntent()).setup();
			assertEquals("Arsenal", ((TextView) event.get().findViewById(R.id.txtEventsClub1TeamName)).getText().toString());
			event.pause().stop().destroy();

			// Starring again removes the only favourite, so the next run finds none, clears
			// runningFavServ and leaves no ServiceFavMatches alarm.
			star(list, 201);
			host.fireAlarms();
			assertTrue(host.waitFor(() -> !ApplicationFootballLiveScores.runningFavServ, 10000));
			// Runs pending main-looper work before the alarm list is checked.
			host.pump();
			assertNull(alarmFor(host, ServiceFavMatches.class));
		} finally {
			host.close();
		}
	}

	@Test
	public void theMatchsOwnAlertSetAndTheSettingsDecideWhatIsNotifiedAndHow() throws Exception {
		File store = Host.store(LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea|10|0:0");
		Host host = new Host(store);
		try {
			ActivityLive live = start(host).get();
			ListView list = (ListView) live.findViewById(R.id.listViewLiveActivity);
			star(list, 201);
			assertTrue(host.waitFor(() -> alarmFor(host, ServiceFavMatches.class) != null, 10000));

			// The row is found by match id because the league row comes before it; 201 is also
			// passed as the row id.
			int pos = position(list.getAdapter(), 201);
			list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, 201);
			((ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks)).getChildAt(6).performClick();
			AlertDialog alerts = ShadowAlertDialog.getLatestAlertDialog();
			host.pump();
			// Index 2 is the goals kind, so goals stop notifying for this match while the other
			// kinds stay on.
			alerts.getListView().performItemClick(alerts.getListView(), 2, 2); // untick goals (SC)
			alerts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.pump();
			// Sound and vibration are turned off in settings, so the next notification must have
			// no sound and defaults 0.
			host.app.getSharedPreferences("PREFERENCES", 0).edit().putBoolean("CHECKBOX_SOUND", false).putBoolean("CHECKBOX_VIBRATION", false).commit();

			// Adds a goal and a yellow card; with goals unticked, only the card is notified.
			Host.rewrite(store, LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea|25|1:0",
					"event|201|SC|1|12|Bukayo Saka", "event|201|YC|2|23|Moises Caicedo");
			runAgain(host, 201);
			assertTrue(host.waitFor(() -> notifications(host).size() == 1, 10000));
			Notification card = notifications(host).get(0);
			assertEquals("23' yellow card for Moises Caicedo (Chelsea)", String.valueOf(card.extras.getCharSequence(Notification.EXTRA_TEXT)));
			assertNull(card.sound);
			assertEquals(0, card.defaults);

			// Half time and a red card come in one run, and the second notification reports the
			// count, "You have 2 events.", instead of one event's text.
			Host.rewrite(store, LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea|HT|1:0|1:0",
					"event|201|SC|1|12|Bukayo Saka", "event|201|YC|2|23|Moises Caicedo", "event|201|RC|2|40|Cole Palmer");
			runAgain(host, 201);
			assertTrue(host.waitFor(() -> notifications(host).size() == 2, 10000));
			assertEquals("You have 2 events.", String.valueOf(notifications(host).get(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
		} finally {
			host.close();
		}
	}

	@Test
	public void cleanUpDeletesOnlyDayFilesMoreThanFiveDaysOldOnceADay() throws Exception {
		Host host = new Host(Host.store(LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea"));
		try {
			String today = ApplicationFootballLiveScores.getCurrDate();
			// Day files are named by their date string: the one six days old must be deleted,
			// while the five-day-old file and the favourite-teams file must stay.
			File old = new File(host.app.getFilesDir(), DateCalculator.addDaysToSpecificDate(-6, today));
			File recent = new File(host.app.getFilesDir(), DateCalculator.addDaysToSpecificDate(-5, today));
			for (File file : new File[] {old, recent})
				ApplicationFootballLiveScores.saveStringToFile(file.getName(), "[]", host.app);
			ApplicationFootballLiveScores.saveStringToFile(SingletonFavTeams.FILE_FAV_TEAMS, "3", host.app);
			start(host);
			assertTrue(host.waitFor(() -> !old.exists(), 10000));
			assertTrue(recent.exists());
			assertTrue(new File(host.app.getFilesDir(), SingletonFavTeams.FILE_FAV_TEAMS).exists());

			// The old file is written again and ServiceCleanUp is run directly on the same day; it
			// must leave the file, since cleaning runs once a day.
			ApplicationFootballLiveScores.saveStringToFile(old.getName(), "[]", host.app);
			Robolectric.buildService(ServiceCleanUp.class).create().get().onHandleIntent(new Intent(host.app, ServiceCleanUp.class));
			assertTrue(old.exists());
		} finally {
			host.close();
		}
	}

	@Test
	public void bootMediaAndForceFavBroadcastsStartTheServices() throws Exception {
		Host host = new Host(Host.store(LEAGUE));
		try {
			// Boot must start ServiceFavMatches and ServiceAddFavTeamsMatches with task 2, and set
			// runningFavServ.
			host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			assertEquals("[ServiceFavMatches, ServiceAddFavTeamsMatches 2]", startedServices(host));
			assertTrue(ApplicationFootballLiveScores.runningFavServ);

			// Cleared so the effect of the media broadcast can be seen on its own.
			ApplicationFootballLiveScores.runningFavServ = false;
			// Robolectric registers manifest receivers by their actions alone, so the mount point's
			// file: data that Android sends would match nothing here.
			host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
			assertEquals("[ServiceFavMatches]", startedServices(host));
			assertTrue(ApplicationFootballLiveScores.runningFavServ);

			// An explicit broadcast to ForceFav starts both services, the teams service with task
			// 0.
			host.app.sendBroadcast(new Intent(host.app, ForceFav.class));
			assertEquals("[ServiceFavMatches, ServiceAddFavTeamsMatches 0]", startedServices(host));
		} finally {
			host.close();
		}
	}

	/** Starts the app and waits until its ServiceAddFavTeamsMatches run is over, so none is left running after the test. */
	static ActivityController<ActivityLive> start(Host host) throws Exception {
		ActivityController<ActivityLive> live = host.startApp();
		assertTrue(host.waitFor(() -> alarmFor(host, ServiceAddFavTeamsMatches.class) != null, 20000));
		return live;
	}

	/** What the services' schedule would see once the match's refresh period has gone by. */
	private static void timePasses(Host host, int mid) {
		SharedPreferences fav = host.app.getSharedPreferences(ServiceFavMatches.FILE_FAVSERVICE, 0);
		// With the last download at 1000000 and a period of 60000, the stored value becomes
		// 940000, so a full period seems to have passed.
		long last = fav.getLong(mid + ServiceFavMatches.ADDED_TO_KEY_LAST_DOWNAD, 0) - fav.getLong(mid + ServiceFavMatches.ADDED_TO_KEY_REF_PER, 0);
		fav.edit().putLong(mid + ServiceFavMatches.ADDED_TO_KEY_LAST_DOWNAD, last).commit();
	}

	/**
	 * Waits for the alarm that the previous run set, then backdates the match and fires it.
	 */
	private static void runAgain(Host host, int mid) throws Exception {
		assertTrue(host.waitFor(() -> alarmFor(host, ServiceFavMatches.class) != null, 10000));
		timePasses(host, mid);
		host.fireAlarms();
	}

	static ShadowAlarmManager.ScheduledAlarm alarmFor(Host host, Class<?> service) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		// Compares the service class named by the alarm's saved intent; the first alarm that
		// matches is returned, and null means none is scheduled.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
				return alarm;
		return null;
	}

	static List<Notification> notifications(Host host) {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String startedServices(Host host) {
		// Idling the main looper first delivers pending broadcasts, so the services they start are
		// queued before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<String> names = new ArrayList<>();
		Intent intent;
		// Each call removes one started intent, so the list holds only the starts since the last
		// call. substring(1) drops the leading dot of the short class name, and
		// ServiceAddFavTeamsMatches entries add their task id, 0 when it is absent.
		while ((intent = shadowOf(host.app).getNextStartedService()) != null)
			names.add(intent.getComponent().getShortClassName().substring(1)
					+ (intent.getComponent().getClassName().equals(ServiceAddFavTeamsMatches.class.getName())
							? " " + intent.getIntExtra(ServiceAddFavTeamsMatches.EXTRA_TASK_ID, 0) : ""));
		return names.toString();
	}

	static int position(ListAdapter rows, int mid) {
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Match && ((Match) rows.getItem(i)).getId() == mid)
				return i;
		throw new AssertionError("no row for match " + mid);
	}

	static void star(ListView list, int mid) {
		// Builds the row view fresh and clicks its star button, the same toggle that adds a
		// favourite and, clicked again, removes it.
		list.getAdapter().getView(position(list.getAdapter(), mid), null, list).findViewById(R.id.btnAddToFav).performClick();
	}

	private static List<Integer> matchIds(ListAdapter rows) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Match)
				ids.add(((Match) rows.getItem(i)).getId());
		return ids;
	}
}
