/*
 * Checks the live screen's jobs, one test per lettered job, each starting the app through Host on
 * STORE or an extension of it. Tests act as a user would, through clicks, long-press popup
 * actions, gestures, menu items and broadcasts. They compare rows(), which flattens the adapter's
 * items into a pipe-joined string, against expected layouts. restart builds a new Host on the same
 * store file, so only what the app saved survives, such as hidden leagues and league order. The
 * helpers read live and lv, so start or open must run first.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The live screen's jobs, each from the app's start on a small store of its own. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {

	/**
	 * A match line holds its id, league id, day offset, kickoff, the first team's id and name, the
	 * second team's id and name, then an optional status and scores. Match 4 at offset -1 is
	 * listed yesterday and match 5 at 1 tomorrow. Only leagues 10 and 30 have standing lines and
	 * only match 1 has an h2h line, so Beta and match 2 get the noStandings and noH2H toasts.
	 */
	static final String[] STORE = {
			"latest|20",
			"prio|10|2|1", "prio|20|3|3", "prio|30|1|2", "prio|40|4|4",
			"league|10|Alpha League|england|44", "league|20|Beta League|spain|34",
			"league|30|Gamma League|italy|39", "league|40|Delta Cup|nowhere|99",
			"standing|10|Arsenal|3|2|1|0|5|2|7", "standing|10|Chelsea|3|1|1|1|3|3|4",
			"standing|30|Juventus|3|3|0|0|6|1|9",
			"match|1|10|0|12:00|1|Arsenal|2|Chelsea|55|1:1|1:0",
			"match|2|20|0|10:00|5|Real Madrid|6|Barcelona|FT|2:1|1:0|2:1",
			"match|3|30|0|14:00|13|Juventus|14|AC Milan",
			"match|6|40|0|16:00|21|Home Town|22|Away Town",
			"match|4|10|-1|12:00|3|Liverpool|4|Manchester United|FT|0:0|0:0|0:0",
			"match|5|20|1|12:00|7|Sevilla|8|Valencia",
			"h2h|1|1|01.01.2026|Arsenal - Chelsea|1:0"};
	/**
	 * Today's leagues each followed by their offset-0 matches, with an ad row after the first
	 * league; matches 4 and 5 belong to other days.
	 */
	static final String TODAY = "Gamma|3|ad|Alpha|1|Beta|2|Delta|6";

	private File store;
	private Host host;
	private ActivityController<ActivityLive> controller;
	private ActivityLive live;
	private ListView lv;

	private void start(String... lines) throws Exception {
		store = Host.store(lines);
		host = new Host(store);
		open();
	}

	private void open() throws Exception {
		controller = host.startApp();
		live = controller.get();
		lv = (ListView) live.findViewById(R.id.listViewLiveActivity);
	}

	/** The activity goes, then the process: a new one starts the app again on the same store. */
	private void restart() throws Exception {
		// The same store file keeps the server's records unchanged while the new Host resets the
		// app's statics.
		controller.pause().stop().destroy();
		host.close();
		host = new Host(store);
		open();
	}

	@After
	public void close() {
		if (host != null)
			host.close();
	}

	private ActivityLive.FragmentListAdapter adapter() {
		return (ActivityLive.FragmentListAdapter) lv.getAdapter();
	}

	/** The list's rows: a league's first word, a match's id, a date header's date, "ad". */
	private String rows() {
		StringBuilder rows = new StringBuilder();
		// A League row keeps only the first word of its name, e.g. "Alpha". The separator is added
		// before the kind is checked, so a later item of another kind gives an empty field and
		// indices stay equal to adapter positions.
		for (BaseItem item : new ArrayList<BaseItem>(adapter().getItems())) {
			if (rows.length() > 0)
				rows.append('|');
			if (item instanceof League)
				rows.append(((League) item).getLeagueName().split(" ")[0]);
			else if (item instanceof Match)
				rows.append(item.getId());
			else if (item instanceof DateItem)
				rows.append(((DateItem) item).getDate());
			else if (item instanceof NorbwhirlAd)
				rows.append("ad");
		}
		return rows.toString();
	}

	private String leagues() {
		// Drops each whole numeric id or "ad" field with the pipe before it, then a pipe left at
		// the start: TODAY becomes "Gamma|Alpha|Beta|Delta".
		return rows().replaceAll("\\|?(\\d+|ad)(?=\\||$)", "").replaceAll("^\\|", "");
	}

	private int pos(String row) {
		// The adapter position of the first field equal to row, or -1 when absent.
		return Arrays.asList(rows().split("\\|")).indexOf(row);
	}

	private Match match(int id) {
		// Null when the match is not in the current list, which the refresh waits allow for.
		return (Match) adapter().getItemById(id);
	}

	private View row(int pos) {
		return adapter().getView(pos, null, lv);
	}

	private View view(int id) {
		return live.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	private String localed(String key) {
		return ActivityLive.scoresme.getLocaledString(key);
	}

	private static int drawable(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static int drawable(View image) {
		return drawable(((ImageView) image).getDrawable());
	}

	private static String day(int days) {
		// A date string the given number of days from the app's current date. From index 8 on it
		// holds what the calendar shows: compared as text with the header and, without its leading
		// zero, with the popup.
		return DateCalculator.addDaysToSpecificDate(days, ApplicationFootballLiveScores.getCurrDate());
	}

	private boolean waitRows(String rows) throws Exception {
		return host.waitFor(() -> rows().equals(rows), 20000);
	}

	/** Long-presses the row and taps the popup's action (QuickAction: items from child 1 of its track). */
	private void action(int pos, int item) throws Exception {
		// Calls the long-click listener directly with a newly built row and the adapter's id for
		// the position, then taps the popup item.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(pos), pos, adapter().getItemId(pos));
		popupItem(item);
	}

	private void popupItem(int item) throws Exception {
		// After the click the Host is pumped so started services and posted work run.
		ViewGroup track = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		track.getChildAt(item + 1).performClick();
		host.pump();
	}

	private Intent started(Class<?> screen) {
		// Takes the next started activity off the queue and checks its class, so each call
		// consumes one intent.
		Intent intent = shadowOf(live).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A stroke along y=200 from x0 to x1, as a finger draws it. */
	private static Gesture stroke(float x0, float x1) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		// Twenty points 15 ms apart: point i lies at x0 + (x1 - x0) * i / 19, so point 0 is at x0
		// and point 19 at x1. From 50 to 300 each step is about 13.2 px, over 285 ms.
		for (int i = 0; i < 20; i++)
			points.add(new GesturePoint(x0 + (x1 - x0) * i / 19, 200, i * 15));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	private void swipe(float x0, float x1) {
		// The gesture goes straight to onGesturePerformed, with no touch events.
		live.onGesturePerformed((GestureOverlayView) view(R.id.gestureHolderLive), stroke(x0, x1));
	}

	/** Waits until the calendar shows the day again, as viewLoadedDate leaves it. */
	private boolean shows(int days) throws Exception {
		TextView date = (TextView) view(R.id.txtCalendarDate);
		return host.waitFor(() -> date.getText().toString().equals(day(days).substring(8))
				&& date.getVisibility() == View.VISIBLE, 20000);
	}

	private void calendar(int days) throws Exception {
		// The popup lists days -5 to 5 as track children 1 to 11, so day d is child d + 6;
		// popupItem adds 1, hence d + 5. calendar(1) taps child 7.
		view(R.id.btnCalendar).performClick();
		popupItem(days + 5);
	}

	// a
	@Test
	public void todayIsListedByLeaguePriorityWithColouredRows() throws Exception {
		start(STORE);
		assertEquals(TODAY, rows());
		assertEquals("0", text(R.id.txtLiveLeaguesCount));
		// Whole hours of the default zone's current offset; the store's 14:00 kickoff is expected
		// shifted by it, e.g. "16:00" at an offset of 2.
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
		// Fields: match id, minutes text, left and right result (empty means unchecked), colour
		// name. Match 1 has status 55 and is live, match 2 is FT, match 3 has no status; only the
		// live row shows the events icon.
		String[][] expected = {{"1", "55", "1", "1", "match_view_gardient_live"},
				{"2", "FT", "2", "1", "match_view_gardient_finished"},
				{"3", String.format("%02d:00", 14 + offset), "", "", "match_view_gardient_future"}};
		for (String[] m : expected) {
			View row = row(pos(m[0]));
			assertEquals(m[1], ((TextView) row.findViewById(R.id.txtMinutes)).getText().toString());
			if (!m[2].isEmpty()) {
				assertEquals(m[2], ((TextView) row.findViewById(R.id.txtLTeamRes)).getText().toString());
				assertEquals(m[3], ((TextView) row.findViewById(R.id.txtRTeamRes)).getText().toString());
			}
			// The colour name is looked up as a resource, then turned into the value the
			// background must have.
			int colour = live.getResources().getColor(live.getResources().getIdentifier(m[4], "color", live.getPackageName()));
			assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.mvl).getBackground()).getColor());
			assertEquals(m[0].equals("1") ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imgEventsLive).getVisibility());
		}
		View delta = row(pos("Delta"));
		// League 40's country "nowhere" has no flag, so the row shows noimage and "NOW".
		assertEquals("NOW", ((TextView) delta.findViewById(R.id.txtCountryName)).getText().toString());
		assertEquals(R.drawable.noimage, drawable(delta.findViewById(R.id.imgFlag)));
		assertEquals(R.drawable.england, drawable(row(pos("Alpha")).findViewById(R.id.imgFlag)));
		assertEquals(R.drawable.spain, drawable(row(pos("Beta")).findViewById(R.id.imgFlag)));
		// Comparing top-left pixels proves the two flags differ as images, not only as ids.
		assertNotEquals(pixel(R.drawable.england), pixel(R.drawable.spain));
		assertEquals("Delta Cup", ((TextView) delta.findViewById(R.id.txtLeagueName)).getText().toString());
	}

	// b
	@Test
	public void otherDaysThroughTheCalendarAndSwipesWithinFiveDays() throws Exception {
		start(STORE);
		view(R.id.btnCalendar).performClick();
		// Before any choice, children 1 to 11 must show the day numbers for -5 to 5.
		ViewGroup days = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		for (int d = -5; d <= 5; d++)
			assertEquals(String.valueOf(Integer.parseInt(day(d).substring(8))),
					((TextView) days.getChildAt(d + 6).findViewById(R.id.txt_lowertext)).getText().toString());
		popupItem(6);
		assertTrue(shows(1));
		// Tomorrow holds only match 5, in Beta.
		assertTrue(waitRows("Beta|5"));
		swipe(50, 300); // left to right: "right", a day back
		assertTrue(shows(0));
		assertEquals(TODAY, rows());
		swipe(50, 300);
		assertTrue(shows(-1));
		// Yesterday holds only match 4, in Alpha.
		assertTrue(waitRows("Alpha|4"));
		swipe(300, 50); // right to left: "left", a day on
		assertTrue(shows(0));

		calendar(-5);
		assertTrue(shows(-5));
		// Five days back, a further back swipe keeps the day; five days on, a forward swipe does;
		// a back swipe from there still works.
		swipe(50, 300);
		assertTrue(shows(-5));
		calendar(5);
		assertTrue(shows(5));
		swipe(300, 50);
		assertTrue(shows(5));
		swipe(50, 300);
		assertTrue(shows(4));
	}

	// c
	@Test
	public void hiddenLeagueStaysHiddenAfterARestartAndShowsAgain() throws Exception {
		start(STORE);
		// Hiding Alpha removes its rows and raises the counter to 1; the pump lets the choice be
		// saved before the restart.
		row(pos("Alpha")).findViewById(R.id.btnHideLeague).performClick();
		assertEquals("Gamma|3|ad|Beta|2|Delta|6", rows());
		assertEquals("1", text(R.id.txtLiveLeaguesCount));
		host.pump();

		restart();
		assertEquals("Gamma|3|ad|Beta|2|Delta|6", rows());
		// btnHome switches to the hidden leagues, where Alpha shows with the add_league button.
		view(R.id.btnHome).performClick();
		assertEquals("Alpha|1", rows());
		assertEquals("3", text(R.id.txtLiveLeaguesCount));
		assertEquals(R.drawable.active_active, drawable(view(R.id.btnHome)));
		View alpha = row(pos("Alpha")).findViewById(R.id.btnHideLeague);
		assertEquals(R.drawable.add_league, drawable(alpha));
		// Adding Alpha back empties that view; back on all leagues, TODAY returns with a count of
		// 0, and the restart keeps it.
		alpha.performClick();
		host.pump();
		assertEquals("", rows());
		view(R.id.btnHome).performClick();
		assertEquals(TODAY, rows());
		assertEquals(R.drawable.hidden_active, drawable(view(R.id.btnHome)));
		assertEquals("0", text(R.id.txtLiveLeaguesCount));

		restart();
		assertEquals(TODAY, rows());
	}

	// d
	@Test
	public void leagueActionsOpenTablesAndKeepTheOrderAsCustom() throws Exception {
		start(STORE);
		// League item 0 opens standings but Beta, with none, gets a toast; item 1 opens
		// ActivityMaster; both set leagueTempLeague to the chosen league.
		action(pos("Gamma"), 0);
		started(ActivityStandings.class);
		assertEquals(30, ApplicationFootballLiveScores.leagueTempLeague.getId());
		action(pos("Beta"), 0);
		assertNull(shadowOf(live).getNextStartedActivity());
		assertEquals(localed("noStandings"), ShadowToast.getTextOfLatestToast());
		action(pos("Alpha"), 1);
		started(ActivityMaster.class);
		assertEquals(10, ApplicationFootballLiveScores.leagueTempLeague.getId());

		// From "Gamma|Alpha|Beta|Delta": item 5 sends Gamma to the bottom, item 3 moves it up one
		// past Delta, item 4 moves Alpha down one, item 2 sends Delta to the top. The restart
		// shows the order was saved.
		action(pos("Gamma"), 5);
		assertEquals("Alpha|Beta|Delta|Gamma", leagues());
		action(pos("Gamma"), 3);
		assertEquals("Alpha|Beta|Gamma|Delta", leagues());
		action(pos("Alpha"), 4);
		assertEquals("Beta|Alpha|Gamma|Delta", leagues());
		action(pos("Delta"), 2);
		assertEquals("Delta|Beta|Alpha|Gamma", leagues());

		restart();
		assertEquals("Delta|Beta|Alpha|Gamma", leagues());
	}

	// d: the last league shown is moved to the bottom while a league that has no match today ranks below it
	@Test
	public void lastLeagueShownMovedToTheBottomStaysLast() throws Exception {
		String[] more = Arrays.copyOf(STORE, STORE.length + 1);
		// League 50 gets a priority but has no match today, so it ranks below Delta without being
		// shown.
		more[STORE.length] = "prio|50|5|5";
		start(more);
		ActivityLive.FragmentListAdapter list = adapter();
		// The move runs on a daemon thread joined for at most 10 seconds, so a move that never
		// returns fails the assertion instead of blocking the run, and cannot keep the JVM alive.
		Thread move = new Thread(() -> list.moveLeague(40, ActivityLive.LEAUGE_MOVEMENT_DIRECTION_BOTTOM));
		move.setDaemon(true);
		move.start();
		move.join(10000);
		assertFalse("the move never ended", move.isAlive());
		action(pos("Delta"), 5);
		assertEquals(TODAY, rows());
	}

	// d: a league that the priority list lacks is moved up, then other leagues move
	@Test
	public void leagueWithoutPriorityMovedUpLeavesTheOtherMovesWorking() throws Exception {
		String[] more = Arrays.copyOf(STORE, STORE.length + 2);
		more[STORE.length] = "league|50|Epsilon League|france|33";
		more[STORE.length + 1] = "match|9|50|0|12:00|31|Lyon|32|Nice";
		start(more);
		// Epsilon has no priority line and is listed last.
		assertEquals("Gamma|Alpha|Beta|Delta|Epsilon", leagues());
		action(pos("Epsilon"), 3);
		assertEquals("Gamma|Alpha|Beta|Epsilon|Delta", leagues());
		action(pos("Gamma"), 5);
		assertEquals("Alpha|Beta|Epsilon|Delta|Gamma", leagues());

		restart();
		// After the restart Epsilon is back at the end, while the saved order of the others holds.
		assertEquals("Alpha|Beta|Delta|Gamma|Epsilon", leagues());
	}

	// e
	@Test
	public void matchActionsOpenScreensFollowTeamsAndSetAlerts() throws Exception {
		start(STORE);
		// Match item 0 opens events with an int "mid", item 1 the league's standings, item 2
		// head-to-head with "mid" as a string. For match 2 items 1 and 2 give only toasts, and no
		// screen starts.
		action(pos("1"), 0);
		assertEquals(1, started(ActivityEvent.class).getIntExtra("mid", 0));
		action(pos("1"), 1);
		started(ActivityStandings.class);
		assertEquals(10, ApplicationFootballLiveScores.leagueTempLeague.getId());
		action(pos("1"), 2);
		assertEquals("1", started(ActivityH2h.class).getStringExtra("mid"));
		action(pos("2"), 1);
		assertEquals(localed("noStandings"), ShadowToast.getTextOfLatestToast());
		action(pos("2"), 2);
		assertEquals(localed("noH2H"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(live).getNextStartedActivity());

		// Item 3 follows the first team (id 1), and a second time only toasts; item 4 follows the
		// second team (id 2); item 5 shows the alerts dialog.
		action(pos("1"), 3);
		assertEquals(localed("favTeamAdded"), ShadowToast.getTextOfLatestToast());
		assertTrue(SingletonFavTeams.isFavTeam(1));
		action(pos("1"), 3);
		assertEquals(localed("favTeamAlreadyAdded"), ShadowToast.getTextOfLatestToast());
		action(pos("1"), 4);
		assertTrue(SingletonFavTeams.isFavTeam(2));

		action(pos("1"), 5);
		AlertDialog alerts = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alerts.isShowing());
		assertEquals(localed("SubscribeFor"), shadowOf(alerts).getTitle().toString());
	}

	// the Events action's slip
	@Test
	public void eventsActionOpensTheLongPressedMatch() throws Exception {
		start(STORE);
		// A tap opens match 2 and its events screen sets visMatch; the long-press Events action on
		// match 3 must then show match 3, not the one left in visMatch.
		lv.performItemClick(row(pos("2")), pos("2"), 2);
		Robolectric.buildActivity(ActivityEvent.class, started(ActivityEvent.class)).setup().pause().stop().destroy();
		assertEquals(2, ActivityEvent.visMatch.getId());

		action(pos("3"), 0);
		ActivityController<ActivityEvent> events = Robolectric.buildActivity(ActivityEvent.class, started(ActivityEvent.class)).setup();
		try {
			assertEquals(3, ActivityEvent.visMatch.getId());
			assertEquals("Juventus", ((TextView) events.get().findViewById(R.id.txtEventsClub1TeamName)).getText().toString());
		} finally {
			events.pause().stop().destroy();
		}
	}

	// f
	@Test
	public void starredMatchesAreListedInMyGamesByDate() throws Exception {
		start(STORE);
		View star = row(pos("1")).findViewById(R.id.btnAddToFav);
		// Matches 1 and 3 are starred today and 5 tomorrow; the pump lets them be saved.
		star.performClick();
		assertEquals(R.drawable.add_to_fav_active, drawable(star));
		assertTrue(match(1).isFav());
		row(pos("3")).findViewById(R.id.btnAddToFav).performClick();
		calendar(1);
		assertTrue(shows(1));
		row(pos("5")).findViewById(R.id.btnAddToFav).performClick();
		host.pump();

		view(R.id.btnMyGames).performClick();
		// Date headers are built as the app formats them; My Games lists each date's header before
		// its matches.
		String today = new DateItem(0).setDate(day(0)).getDate(), tomorrow = new DateItem(0).setDate(day(1)).getDate();
		assertEquals(today + "|1|3|" + tomorrow + "|5", rows());
		assertTrue(live.getTitle().toString().contains(localed("mygamesTitle")));
		star = row(pos("1")).findViewById(R.id.btnAddToFav);
		// Unstarring in My Games flips the icon and isFav; the match is gone once Home and My
		// Games rebuild the view.
		star.performClick();
		assertEquals(R.drawable.add_to_fav, drawable(star));
		assertFalse(match(1).isFav());
		view(R.id.btnHome).performClick();
		view(R.id.btnMyGames).performClick();
		assertEquals(today + "|3|" + tomorrow + "|5", rows());
	}

	// g
	@Test
	public void liveOnlyFilterShowsLiveMatchesAndBack() throws Exception {
		start(STORE);
		// The same item toggles live-only: only match 1 is live, the counter is hidden and the
		// title says so; a second click restores today.
		shadowOf(live).clickMenuItem(R.id.menuLiveShowAll);
		assertEquals("Alpha|1", rows());
		assertEquals(View.INVISIBLE, view(R.id.txtLiveLeaguesCount).getVisibility());
		assertTrue(live.getTitle().toString().contains(localed("liveTitle")));
		shadowOf(live).clickMenuItem(R.id.menuLiveShowAll);
		assertEquals(TODAY, rows());
		assertEquals(View.VISIBLE, view(R.id.txtLiveLeaguesCount).getVisibility());
	}

	// h
	@Test
	public void refreshAndReloadAllFetchAgain() throws Exception {
		start(STORE);
		// The store is rewritten at each step: status 70, then 75 for match 1, then a new match 7,
		// then 8 in its place.
		String[] next = STORE.clone();
		int m1 = Arrays.asList(STORE).indexOf("match|1|10|0|12:00|1|Arsenal|2|Chelsea|55|1:1|1:0");
		next[m1] = "match|1|10|0|12:00|1|Arsenal|2|Chelsea|70|2:1|1:0";
		Host.rewrite(store, next);
		view(R.id.btnRefresh).performClick();
		// The button shows refresh_working while the refresh runs, and refresh again when it ends.
		assertEquals(R.drawable.refresh_working, drawable(view(R.id.btnRefresh)));
		assertTrue(host.waitFor(() -> match(1) != null && match(1).getStatus().equals("70")
				&& drawable(view(R.id.btnRefresh)) == R.drawable.refresh, 20000));

		next[m1] = "match|1|10|0|12:00|1|Arsenal|2|Chelsea|75|2:1|1:0";
		Host.rewrite(store, next);
		shadowOf(live).clickMenuItem(R.id.menuLiveRefresh);
		assertTrue(host.waitFor(() -> match(1) != null && match(1).getStatus().equals("75"), 20000));

		next = Arrays.copyOf(next, next.length + 1);
		next[next.length - 1] = "match|7|20|0|18:00|9|Getafe|10|Girona";
		Host.rewrite(store, next);
		shadowOf(live).clickMenuItem(R.id.menuLiveReload);
		assertTrue(waitRows("Gamma|3|ad|Alpha|1|Beta|2|7|Delta|6"));

		next[next.length - 1] = "match|8|20|0|18:00|9|Getafe|10|Girona";
		Host.rewrite(store, next);
		// With isChangeTimeZone set, restarting the activity clears the flag and loads the list
		// again, bringing match 8.
		ApplicationFootballLiveScores.isChangeTimeZone = true;
		controller.pause().stop().restart().start().resume();
		assertFalse(ApplicationFootballLiveScores.isChangeTimeZone);
		assertTrue(waitRows("Gamma|3|ad|Alpha|1|Beta|2|8|Delta|6"));

		calendar(3);
		assertTrue(shows(3));
		// Three days on has no match; tapping the empty message's parent starts a refresh.
		assertEquals("", rows());
		((View) view(R.id.txtLiveEmpty1).getParent()).performClick();
		assertEquals(R.drawable.refresh_working, drawable(view(R.id.btnRefresh)));
		assertTrue(host.waitFor(() -> drawable(view(R.id.btnRefresh)) == R.drawable.refresh, 20000));
	}

	// i
	@Test
	public void menuOpensScreensRatesAndExitClosesEveryScreen() throws Exception {
		store = Host.store(STORE);
		host = new Host(store);
		// A stored count of 19 makes this launch show the rate dialog and reset the count to 0.
		host.app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit().putLong("launch_count", 19).commit();
		open();
		assertEquals(1, rateDialogs());
		assertEquals(0, host.app.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).getLong("launch_count", -1));
		shadowOf(live).clickMenuItem(R.id.menuLiveRate);
		assertEquals(2, rateDialogs());

		shadowOf(live).clickMenuItem(R.id.menuLiveMyTeams);
		started(ActivityFavTeams.class);
		shadowOf(live).clickMenuItem(R.id.menuLiveSettings);
		started(ActivitySettings.class);
		shadowOf(live).clickMenuItem(R.id.menuLiveContactUs);
		started(ActivityContactUs.class);
		shadowOf(live).clickMenuItem(R.id.menuLiveTutorial);
		// The tutorial is built so a second screen is open when Exit is confirmed; confirming
		// finishes it and the live screen.
		ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class, started(ActivityTutorial.class)).setup().get();

		shadowOf(live).clickMenuItem(R.id.menuLiveExit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(localed("menuExit") + "?", shadowOf(exit).getMessage().toString());
		assertFalse(live.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(live.isFinishing());
		assertTrue(tutorial.isFinishing());
	}

	private static int grey(int colour) {
		// Integer grey with weights 0.3, 0.6, 0.1: white gives (765 + 1530 + 255) / 10 = 255,
		// black 0.
		return (Color.red(colour) * 3 + Color.green(colour) * 6 + Color.blue(colour)) / 10;
	}

	private int pixel(int drawable) {
		return BitmapFactory.decodeResource(host.app.getResources(), drawable).getPixel(0, 0);
	}

	private int rateDialogs() {
		// Counts every dialog with the rate text shown during the test, and requires both its
		// texts to differ from the panel by more than 128 grey levels.
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView rate = (TextView) dialog.findViewById(R.id.txtRate1);
			if (rate != null && rate.getText().toString().equals(localed("RateText"))) {
				int panel = ((ColorDrawable) dialog.findViewById(R.id.relLayoutRate).getBackground()).getColor();
				for (int id : new int[] {R.id.txtRate1, R.id.txtRate2})
					assertTrue(Math.abs(grey(((TextView) dialog.findViewById(id)).getCurrentTextColor()) - grey(panel)) > 128);
				count++;
			}
		}
		return count;
	}

	// j
	@Test
	public void newerVersionOnTheServerListIsOfferedOnceADay() throws Exception {
		String[] newer = STORE.clone();
		newer[0] = "latest|21";
		start(newer);
		// The first start only records the server's version; the prompt appears at the next
		// opening, and its positive button starts a VIEW intent for the app's store page.
		assertEquals("21", ApplicationFootballLiveScores.latest_version);

		controller.pause().stop().destroy();
		open();
		int prompts = updatePrompts().size();
		assertTrue(prompts > 0);
		updatePrompts().get(prompts - 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(live).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lorvavo.footylivescores", market.getDataString());

		controller.pause().stop().destroy();
		// Opening again the same day adds no prompt.
		open();
		assertEquals(prompts, updatePrompts().size());
	}

	private ArrayList<AlertDialog> updatePrompts() {
		ArrayList<AlertDialog> prompts = new ArrayList<AlertDialog>();
		// String.valueOf lets dialogs without a message be compared without a null check.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && localed("downUpdate").equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				prompts.add((AlertDialog) dialog);
		return prompts;
	}

	// k
	@Test
	public void lostAndRegainedNetworkShowsInTitleAndRefreshButton() throws Exception {
		start(STORE);
		String title = live.getTitle().toString();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a disconnected network and a CH_NETWORK broadcast of status 2, delivered by idling,
		// the title gains the netDownTitle suffix and refresh is disabled.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		host.app.sendBroadcast(new Intent("CH_NETWORK").putExtra("EXTRA_NET_STATUS", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title + " (" + localed("netDownTitle") + ")", live.getTitle().toString());
		assertEquals(R.drawable.refreshnonet, drawable(view(R.id.btnRefresh)));
		assertFalse(view(R.id.btnRefresh).isEnabled());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Status 1 with a connected network restores the title and the button.
		host.app.sendBroadcast(new Intent("CH_NETWORK").putExtra("EXTRA_NET_STATUS", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, live.getTitle().toString());
		assertEquals(R.drawable.refresh, drawable(view(R.id.btnRefresh)));
		assertTrue(view(R.id.btnRefresh).isEnabled());
	}

	// l
	@Test
	public void adRowsSitBetweenLeaguesAndHoldAnAd() throws Exception {
		// Two more leagues with priorities and one match each make six leagues today.
		String[] more = Arrays.copyOf(STORE, STORE.length + 6);
		System.arraycopy(new String[] {"prio|50|5|5", "prio|60|6|6", "league|50|Epsilon League|france|33",
				"league|60|Zeta League|portugal|351", "match|9|50|0|12:00|31|Lyon|32|Nice",
				"match|10|60|0|12:00|41|Porto|42|Braga"}, 0, more, STORE.length, 6);
		start(more);
		assertEquals("Gamma|3|ad|Alpha|1|Beta|2|Delta|6|Epsilon|9|ad|Zeta|10", rows());
		// Ad rows sit after the first and the fifth league, at positions 2 and 11; each must show
		// its holder with one TextView reading "Ad".
		for (int pos : new int[] {2, 11}) {
			ViewGroup holder = (ViewGroup) row(pos).findViewById(R.id.adLayoutHolder);
			assertTrue(host.waitFor(() -> holder.getVisibility() == View.VISIBLE && holder.getChildCount() == 1
					&& ((TextView) holder.getChildAt(0)).getText().toString().equals("Ad"), 20000));
		}
	}
}
