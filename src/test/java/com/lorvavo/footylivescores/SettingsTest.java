/*
 * Opens ActivitySettings from the live screen's menu and checks that each choice is saved and
 * acted on. Values go to the PREFERENCES or FavService.PREF_FAV_MAP_FILE preference files and show
 * in the live list, the match screen, the alert store and the localised texts. A fresh Host and
 * store are made before each test and closed after it. The live and settings controllers are kept
 * in fields: openSettings pauses and stops the live screen and builds settings, backToLive
 * destroys settings and resumes the live screen. click, choose, list and pickRingtone work on the
 * settings activity, so they need openSettings first. One test scans the main sources for
 * getLocaledString keys and checks each language's string.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen from the live screen's menu: each setting saved and acted on, in six languages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The store file is kept so a test can rewrite it while the host serves it.
	 */
	private Host host;
	private File store;
	/**
	 * live stays null until startApp runs. settings is replaced by each openSettings.
	 */
	private ActivityController<ActivityLive> live;
	private ActivityController<ActivitySettings> settings;

	@Before
	public void setUp() throws Exception {
		// An empty suffix leaves match 1001 without status or score.
		host = new Host(store = Host.store(store("")));
	}

	/** The store, with what is after match 1001's teams (status, score, half-time score). */
	private static String[] store(String match1001) {
		// Three leagues with one match each. Without a stored order the live list shows leagues
		// [1, 2, 3]; alphabetically they are [2, 1, 3].
		return new String[] {"prio|1|1|2", "prio|2|2|1", "prio|3|3|3",
				"league|1|Premier League|england|44",
				"league|2|Bundesliga|germany|49",
				"league|3|Serie A|italy|39",
				"match|1001|1|0|10:00|1|Arsenal|3|Liverpool" + match1001,
				"match|2001|2|0|10:30|9|Bayern Munich|11|Schalke 04",
				"match|3001|3|0|11:00|13|Juventus|16|Napoli"};
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void defaultAlertsAreSavedAndEveryMatchsOwnAlertsCanBeReset() throws Exception {
		live = host.startApp();
		quickAction(Match.class, 1001, 5); // the match's own alerts
		// Confirming saves the match's own alerts, so PREF_UNIQUE_ALERTS is no longer empty.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertFalse(host.app.getSharedPreferences("FavService.PREF_UNIQUE_ALERTS", Context.MODE_PRIVATE).getAll().isEmpty());

		openSettings();
		click(ActivitySettings.DEFAULT_EVENTS);
		AlertDialog alerts = latestAlert();
		assertEquals(host.app.getString(R.string.engSubscribeFor), shadowOf(alerts).getTitle().toString());
		shadowOf(alerts).clickOnItem(0); // untick "ST"
		alerts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		// With ST unticked, the saved default is the other thirteen codes, comma-joined in list
		// order.
		assertEquals("SC,HT,HR,FR,YC,RC,ET,ER,PNS,PS,MP,PP,CN", favService().getString("DEFAULT_ALERTS", null));

		// Saving new defaults asks whether to reset every match's own alerts; confirming empties
		// PREF_UNIQUE_ALERTS.
		AlertDialog reset = latestAlert();
		assertEquals(host.app.getString(R.string.engResetAlerts), shadowOf(reset).getMessage().toString());
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertTrue(host.app.getSharedPreferences("FavService.PREF_UNIQUE_ALERTS", Context.MODE_PRIVATE).getAll().isEmpty());

		// Reopening shows the saved state: item 0 (ST) unticked and item 2 still ticked.
		click(ActivitySettings.DEFAULT_EVENTS);
		assertFalse(latestAlert().getListView().isItemChecked(0));
		assertTrue(latestAlert().getListView().isItemChecked(2));
	}

	/** 15 s chosen: a new score shows on the live list and the match screen before the old fixed 40 s and 60 s. */
	@Test
	public void refreshPeriodIsHowSoonANewScoreShows() throws Exception {
		// Minute 20 at 0:0 makes match 1001 live before the app starts.
		Host.rewrite(store, store("|20|0:0|0:0"));
		openSettings();
		// Entry 0 is 15 s, stored in milliseconds as 15000.
		choose(ActivitySettings.REFRESH_PERIOD, 0);
		assertEquals(15000, prefs().getInt(ActivitySettings.REFRESH_PERIOD, 0));
		backToLive();
		// Refresh cuts short the wait that began before the choice; the next waits are the chosen one.
		live.get().findViewById(R.id.btnRefresh).performClick();
		// The refresh button's drawable returns to R.drawable.refresh when the refresh is done.
		assertTrue(host.waitFor(() -> shadowOf(((ImageButton) live.get().findViewById(R.id.btnRefresh)).getDrawable())
				.getCreatedFromResId() == R.drawable.refresh, 20000));
		ListView list = (ListView) live.get().findViewById(R.id.listViewLiveActivity);
		int row = AlertsServiceTest.position(list.getAdapter(), 1001);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 1001);
		ActivityController<ActivityEvent> event = Robolectric.buildActivity(ActivityEvent.class, shadowOf(live.get()).getNextStartedActivity()).setup();
		// The score is read only after the loading dialog has been shown and closed.
		assertTrue(host.waitFor(() -> event.get().dlgLoading != null && !event.get().dlgLoading.isShowing(), 20000));
		TextView score = (TextView) event.get().findViewById(R.id.txtEventsMainResultClub1);
		assertEquals("0", score.getText().toString());

		// A goal at minute 21. The 25 s limit exceeds 15 s but not the 40 s or 60 s, so both
		// screens must poll on the chosen period.
		Host.rewrite(store, store("|21|1:0|0:0"));
		assertTrue(host.waitFor(() -> "1".equals(score.getText().toString())
				&& "1".equals(((Match) list.getAdapter().getItem(AlertsServiceTest.position(list.getAdapter(), 1001))).getlTeamRes()), 25000));
		// The event activity is built here rather than by the helpers, so it is torn down here.
		event.pause().stop().destroy();
	}

	@Test
	public void leagueOrderSortsTheLiveListAndAsksBeforeLeavingCustom() throws Exception {
		openSettings();
		assertEquals("[1, 2, 3]", leagues().toString());
		choose(ActivitySettings.LEAGUE_ORDER, ActivitySettings.LEAGUE_ORDER_ALPHABETICAL);
		// Each change of order shows a progress dialog, and the list is checked only after it
		// closes.
		waitForReorder();
		// Alphabetical order is stored as 0 and gives [2, 1, 3].
		assertEquals(0, prefs().getInt(ActivitySettings.LEAGUE_ORDER, -1));
		backToLive();
		assertEquals("[2, 1, 3]", leagues().toString());

		// Item 2 in the league popup moves league 3 to the top, which switches the stored order to
		// custom, shown as "2".
		quickAction(League.class, 3, 2); // move to top
		assertEquals("[3, 2, 1]", leagues().toString());
		openSettings();
		assertEquals("2", list(ActivitySettings.LEAGUE_ORDER).getValue());

		choose(ActivitySettings.LEAGUE_ORDER, ActivitySettings.LEAGUE_ORDER_MOST_POPULAR);
		AlertDialog confirm = latestAlert();
		assertEquals(host.app.getString(R.string.engchangeOrdText), shadowOf(confirm).getMessage().toString());
		// Declining the confirmation keeps the custom order, 2.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pump();
		assertEquals(2, prefs().getInt(ActivitySettings.LEAGUE_ORDER, -1));

		choose(ActivitySettings.LEAGUE_ORDER, ActivitySettings.LEAGUE_ORDER_MOST_POPULAR);
		// Confirming switches the order to most popular, 1, which gives [1, 2, 3] again.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		waitForReorder();
		assertEquals(1, prefs().getInt(ActivitySettings.LEAGUE_ORDER, -1));
		backToLive();
		assertEquals("[1, 2, 3]", leagues().toString());

		openSettings();
		// Choosing custom again restores the manual order [3, 2, 1], so the app keeps it through
		// the other choices.
		choose(ActivitySettings.LEAGUE_ORDER, ActivitySettings.LEAGUE_ORDER_CUSTOM);
		waitForReorder();
		backToLive();
		assertEquals("[3, 2, 1]", leagues().toString());
	}

	@Test
	public void timeZoneIsSavedAndTheDaysAreLoadedAgainForIt() throws Exception {
		openSettings();
		// Entry i stores i - 12, so entry 17 stores +5. The kick-offs 10:00, 10:30 and 11:00 then
		// show five hours later once the days reload.
		choose(ActivitySettings.TIME_ZONE, 12 + 5);
		assertEquals(5, prefs().getInt(ActivitySettings.TIME_ZONE, 0));
		backToLive();
		assertTrue("kick-off shown in GMT5", host.waitFor(() -> statuses().contains("15:00"), 20000));
		assertEquals("[15:00, 15:30, 16:00]", statuses().toString());
	}

	@Test
	public void chosenLanguageIsShownOnEveryScreen() throws Exception {
		openSettings();
		// Entry 1 is German, whose keys carry the "ger" prefix; the restart notice already appears
		// in German.
		choose(ActivitySettings.LANGUAGE, 1);
		assertEquals(1, prefs().getInt(ActivitySettings.LANGUAGE, 0));
		assertEquals(host.app.getString(R.string.gersettingsNeedRestart), shadowOf(latestAlert()).getMessage().toString());
		backToLive();

		assertTrue(live.get().getTitle().toString().endsWith(host.app.getString(R.string.geractiveTitle)));
		// The menu callbacks run on a fresh MenuBuilder to read the item title the activity sets.
		MenuBuilder menu = new MenuBuilder(live.get());
		live.get().onCreateOptionsMenu(menu);
		live.get().onPrepareOptionsMenu(menu);
		assertEquals(host.app.getString(R.string.germenuSettings), menu.findItem(R.id.menuLiveSettings).getTitle());

		openSettings();
		assertTrue(settings.get().getTitle().toString().endsWith(host.app.getString(R.string.gerSettings)));
		assertEquals(host.app.getString(R.string.gersettingsTitleRefreshPeriod),
				settings.get().findPreference(ActivitySettings.REFRESH_PERIOD).getTitle());
	}

	@Test
	public void everyLocalisedKeyExistsInEachLanguageRJavaNames() throws Exception {
		TreeSet<String> keys = new TreeSet<>();
		// Captures only literal keys, so a getLocaledString call with a computed argument is not
		// counted.
		Pattern call = Pattern.compile("getLocaledString\\(\\s*\"([^\"]*)\"\\s*\\)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				while (m.find())
					keys.add(m.group(1));
			}
		}
		// Over 100 keys shows the sources were found; the relative path assumes the test runs from
		// the module directory.
		assertTrue(keys.size() > 100);
		ApplicationFootballLiveScores app = (ApplicationFootballLiveScores) host.app;
		String[] prefixes = {"eng", "ger", "fre", "esp", "ita", "por"};
		List<String> missing = new ArrayList<>();
		for (int locale = 0; locale < prefixes.length; locale++) {
			// Locale index i is paired with prefixes[i], from 0 for eng to 5 for por.
			app.setLocale(locale);
			for (String key : keys) {
				// Keys that have no R.string field for this prefix are skipped. A key that exists
				// must resolve to non-empty text, and an exception counts as missing.
				if (!inRJava(prefixes[locale] + key))
					continue;
				try {
					if (app.getLocaledString(key).isEmpty())
						missing.add(prefixes[locale] + key);
				} catch (RuntimeException e) {
					missing.add(prefixes[locale] + key);
				}
			}
		}
		assertEquals("[]", missing.toString());
	}

	@Test
	public void pollingIntervalIsSavedWithTheSlowDownNotice() throws Exception {
		openSettings();
		choose(ActivitySettings.POLLING_INTERVAL, 2);
		// The polling interval goes to the FavService file, not PREFERENCES. Entry 2 is 120000 ms
		// and brings the slow-down notice.
		assertEquals(120000, favService().getInt(ActivitySettings.POLLING_INTERVAL, 0));
		assertEquals(host.app.getString(R.string.engsettingsMySlowDownNTF), shadowOf(latestAlert()).getMessage().toString());

		choose(ActivitySettings.POLLING_INTERVAL, 0);
		// Entry 0 is 20000 ms, and no dialog is showing after it.
		assertEquals(20000, favService().getInt(ActivitySettings.POLLING_INTERVAL, 0));
		assertFalse("no notice for the fastest interval", latestAlert().isShowing());
	}

	@Test
	public void screenOpensOnTheServicesDefaultsThenOnTheStoredChoices() throws Exception {
		openSettings();
		// With nothing stored, the zone shows the device's whole-hour offset: for example, a +5:30
		// offset is 19800000 ms, which divides to 5.
		int deviceHours = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
		assertEquals(String.valueOf(deviceHours), list(ActivitySettings.TIME_ZONE).getValue());
		assertEquals("1", list(ActivitySettings.LEAGUE_ORDER).getValue());
		assertEquals("20000", list(ActivitySettings.POLLING_INTERVAL).getValue());
		assertTrue(((CheckBoxPreference) settings.get().findPreference(ActivitySettings.CHECKBOX_SOUND)).isChecked());

		// Values are written directly to both files, then the screen is reopened to show it reads
		// them instead of the defaults.
		host.app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit()
				.putInt(ActivitySettings.TIME_ZONE, -5).putInt(ActivitySettings.LEAGUE_ORDER, 0)
				.putBoolean(ActivitySettings.CHECKBOX_SOUND, false).commit();
		favService().edit().putInt(ActivitySettings.POLLING_INTERVAL, 600000).commit();
		backToLive();
		openSettings();
		assertEquals("-5", list(ActivitySettings.TIME_ZONE).getValue());
		assertEquals("0", list(ActivitySettings.LEAGUE_ORDER).getValue());
		assertEquals("600000", list(ActivitySettings.POLLING_INTERVAL).getValue());
		assertFalse(((CheckBoxPreference) settings.get().findPreference(ActivitySettings.CHECKBOX_SOUND)).isChecked());
	}

	@Test
	public void ringtonesSoundAndVibrationAreSaved() throws Exception {
		openSettings();
		pickRingtone(ActivitySettings.RINGTONE_DEFAULT, "content://media/internal/audio/media/7");
		pickRingtone(ActivitySettings.RINGTONE_END_MATCH, "content://media/internal/audio/media/8");
		// Both checkboxes default to on, so one click each leaves them false.
		click(ActivitySettings.CHECKBOX_SOUND);
		click(ActivitySettings.CHECKBOX_VIBRATION);
		assertEquals("content://media/internal/audio/media/7", prefs().getString(ActivitySettings.RINGTONE_DEFAULT, null));
		assertEquals("content://media/internal/audio/media/8", prefs().getString(ActivitySettings.RINGTONE_END_MATCH, null));
		assertFalse(prefs().getBoolean(ActivitySettings.CHECKBOX_SOUND, true));
		assertFalse(prefs().getBoolean(ActivitySettings.CHECKBOX_VIBRATION, true));
	}

	// ---- the user's steps ----

	private void openSettings() throws Exception {
		// The live screen starts once per test, and later calls reuse it.
		if (live == null)
			live = host.startApp();
		shadowOf(live.get()).clickMenuItem(R.id.menuLiveSettings);
		Intent intent = shadowOf(live.get()).getNextStartedActivity();
		assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
		// The live screen is paused and stopped but not destroyed, so backToLive can restart it.
		live.pause().stop();
		settings = Robolectric.buildActivity(ActivitySettings.class, intent).setup();
		pump();
	}

	private void backToLive() throws Exception {
		settings.pause().stop().destroy();
		live.restart().start().resume();
		pump();
	}

	private void click(String key) throws Exception {
		ListView list = settings.get().getListView();
		Preference preference = settings.get().findPreference(key);
		ListAdapter rows = list.getAdapter();
		// The preference's row is found by identity in the adapter rather than by a fixed
		// position.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == preference) {
				list.performItemClick(null, i, rows.getItemId(i));
				pump();
				return;
			}
		throw new AssertionError(key + " is not listed");
	}

	/** Opens the list and taps its entry at index. */
	private void choose(String key, int index) throws Exception {
		click(key);
		// The list dialog opened by click must be the latest dialog when the entry is tapped.
		shadowOf(latestAlert()).clickOnItem(index);
		pump();
	}

	private void pickRingtone(String key, String uri) throws Exception {
		click(key);
		// A ringtone preference starts the system picker for a result, and receiveResult hands the
		// chosen uri back to the settings activity.
		Intent picker = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(settings.get()).receiveResult(picker, android.app.Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(uri)));
		pump();
	}

	/** Long-presses the live list's row for the league or match id and taps the popup's item at pos. */
	private void quickAction(Class<? extends BaseItem> kind, int id, int pos) throws Exception {
		ListView list = (ListView) live.get().findViewById(R.id.listViewLiveActivity);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (kind.isInstance(rows.getItem(i)) && ((BaseItem) rows.getItem(i)).getId() == id) {
				list.getOnItemLongClickListener().onItemLongClick(list, rows.getView(i, null, list), i, rows.getItemId(i));
				// The popup's items are the children of R.id.tracks. Child 0 is passed over, so
				// pos counts from child 1.
				ViewGroup track = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
				track.getChildAt(1 + pos).performClick();
				pump();
				return;
			}
		throw new AssertionError(kind.getSimpleName() + " " + id + " is not listed");
	}

	private void waitForReorder() throws Exception {
		// The dialog is taken once, before waiting, so later dialogs cannot replace the one being
		// watched.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.waitFor(() -> !progress.isShowing(), 10000));
	}

	private void pump() throws Exception {
		host.pump();
	}

	// ---- what is shown and stored ----

	private static AlertDialog latestAlert() {
		// The latest dialog is returned even when it is already closed; assertNotNull fails only
		// when none has been shown.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private List<Integer> leagues() {
		ListAdapter rows = ((ListView) live.get().findViewById(R.id.listViewLiveActivity)).getAdapter();
		List<Integer> ids = new ArrayList<>();
		// League ids in the order the live list shows them; match rows are skipped.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof League)
				ids.add(((League) rows.getItem(i)).getId());
		return ids;
	}

	private List<String> statuses() {
		ListAdapter rows = ((ListView) live.get().findViewById(R.id.listViewLiveActivity)).getAdapter();
		List<String> shown = new ArrayList<>();
		// A list without an adapter yields an empty list, so waitFor can poll while the days
		// reload.
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Match)
				shown.add(((Match) rows.getItem(i)).getStatus());
		return shown;
	}

	private ListPreference list(String key) {
		return (ListPreference) settings.get().findPreference(key);
	}

	private SharedPreferences prefs() {
		// PREFERENCES holds the screen's own settings. favService() holds the polling interval and
		// the default alerts.
		return host.app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
	}

	private SharedPreferences favService() {
		return host.app.getSharedPreferences("FavService.PREF_FAV_MAP_FILE", Context.MODE_PRIVATE);
	}

	private static boolean inRJava(String name) {
		try {
			// A name counts as present only when R.string has a field of that name.
			R.string.class.getField(name);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}
}
