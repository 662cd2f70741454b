/*
 * Drives the match screen ActivityEvent end to end under Robolectric. Each test writes
 * pipe-separated records through Host, starts the live list, taps a match row to capture the
 * intent it starts, builds the ActivityEvent from that intent and waits until its loading dialog
 * closes. Helpers flatten views into strings (timeline rows, line-up rows, drawable resource
 * names) so assertions compare plain text. Later data changes go through Host.rewrite followed by
 * a Refresh tap, a network broadcast or a poll, then host.waitFor. start must run before open, and
 * close() tears down every screen and the live list before closing the host.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventScreenTest {

	/**
	 * The league record every test starts with; the header is expected to show its name, the ENG
	 * code and the england flag.
	 */
	static final String LEAGUE = "league|1|Premier League|england|44";
	/**
	 * Five events of match 501; the third field picks the side (1 left, 2 right) and the fourth
	 * the minute, as the timeline assertion shows; only SC rows carry the running score.
	 */
	static final String[] GOALS_AND_CARDS = {
			"event|501|SC|1|10|Ethan Nwosu", "event|501|YC|2|20|Mo Sadiq", "event|501|SC|2|30|Mo Sadiq",
			"event|501|MP|2|40|Luca Ferro", "event|501|SC|1|50|Declan Rhodes"};

	private Host host;
	private File store;
	private ActivityController<ActivityLive> live;
	/**
	 * Every event screen opened, so close() can destroy those that leave() did not.
	 */
	private final List<ActivityController<ActivityEvent>> screens = new ArrayList<>();

	@After
	public void close() {
		try {
			for (ActivityController<ActivityEvent> c : screens)
				if (!c.get().isDestroyed())
					c.pause().stop().destroy();
			// The live list is destroyed after its child screens, and host.close() runs in finally
			// even if a teardown throws.
			live.pause().stop().destroy();
		} finally {
			host.close();
		}
	}

	private void start(String... lines) throws Exception {
		store = Host.store(lines);
		host = new Host(store);
		live = host.startApp();
	}

	/**
	 * The given lines come first and the extra array after, so league and match records precede
	 * the events that refer to them.
	 */
	private static String[] with(String[] more, String... lines) {
		List<String> all = new ArrayList<>(Arrays.asList(lines));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	/** Taps the live list's row of the match whose left team is lTeam and opens the screen it starts. */
	private ActivityEvent open(String lTeam) throws Exception {
		ListView list = (ListView) live.get().findViewById(R.id.listViewLiveActivity);
		ListAdapter rows = list.getAdapter();
		// The adapter mixes League and Match items, so each position is checked for a Match with
		// that left team name.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Match && ((Match) rows.getItem(i)).getlTeamName().equals(lTeam)) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				// performItemClick only records the started intent on the shadow; show() has to
				// build the activity from it.
				return show(shadowOf(live.get()).getNextStartedActivity());
			}
		throw new AssertionError("no row for " + lTeam);
	}

	/** Starts the screen as Android would and waits for its first download. */
	private ActivityEvent show(Intent intent) throws Exception {
		assertEquals(ActivityEvent.class.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume with the tapped row's intent.
		ActivityController<ActivityEvent> c = Robolectric.buildActivity(ActivityEvent.class, intent).setup();
		screens.add(c);
		ActivityEvent ev = c.get();
		// dlgLoading is null until the screen creates it, so the null check keeps the wait from
		// passing before loading begins; the cap is 20 s.
		assertTrue(host.waitFor(() -> ev.dlgLoading != null && !ev.dlgLoading.isShowing(), 20000));
		return ev;
	}

	private void leave(ActivityEvent ev) {
		// Only that screen's controller is destroyed; close() later skips it through isDestroyed.
		for (ActivityController<ActivityEvent> c : screens)
			if (c.get() == ev)
				c.pause().stop().destroy();
	}

	private void refresh(ActivityEvent ev, int id, String expected) throws Exception {
		ev.findViewById(R.id.btnEventsRefresh).performClick();
		// Waiting for both the expected text and an enabled Refresh button lets the next step
		// start only once both hold.
		assertTrue(host.waitFor(() -> text(ev, id).equals(expected) && ev.findViewById(R.id.btnEventsRefresh).isEnabled(), 20000));
	}

	/** The poll timer still takes tasks only while it was not cancelled. */
	private static boolean polling(ActivityEvent ev) {
		try {
			// Timer.schedule throws IllegalStateException on a cancelled timer; the task is set an
			// hour ahead so it never runs during a test.
			ev.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 3600000);
			return true;
		} catch (IllegalStateException cancelled) {
			return false;
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(ActivityEvent ev, int id) {
		return text(ev.getWindow().getDecorView(), id);
	}

	static String res(Drawable d) {
		// A drawable built from a resource reports its id; one decoded from a file, or none at
		// all, gives "none".
		int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		return id <= 0 ? "none" : ApplicationFootballLiveScores.mContext.getResources().getResourceEntryName(id);
	}

	static String image(View root, int id) {
		return res(((ImageView) root.findViewById(id)).getDrawable());
	}

	static String image(ActivityEvent ev, int id) {
		return image(ev.getWindow().getDecorView(), id);
	}

	private static int visibility(ActivityEvent ev, int id) {
		return ev.findViewById(id).getVisibility();
	}

	/** The timeline, one line a row: side, minute, name, icon and the running score on goals. */
	private static List<String> timeline(ActivityEvent ev) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < ev.layoutEventsHolder.getChildCount(); i++) {
			View row = ev.layoutEventsHolder.getChildAt(i);
			// Children without a result view are not event rows and are skipped.
			if (row.findViewById(R.id.txtEventsResult) == null)
				continue;
			// The side is read from which name view is visible, and the score is appended only
			// when its view is visible, e.g. "1 10' Ethan Nwosu scorer 1 : 0".
			boolean left = row.findViewById(R.id.txtEventsClub1Name).getVisibility() == View.VISIBLE;
			String s = left ? "1 " + text(row, R.id.txtEventsClub1Minutes) + " " + text(row, R.id.txtEventsClub1Name) + " " + image(row, R.id.imgEventsClub1)
					: "2 " + text(row, R.id.txtEventsClub2Minutes) + " " + text(row, R.id.txtEventsClub2Name) + " " + image(row, R.id.imgEventsClub2);
			if (row.findViewById(R.id.txtEventsResult).getVisibility() == View.VISIBLE)
				s += " " + text(row, R.id.txtEventsResult);
			rows.add(s);
		}
		return rows;
	}

	/** A line-up part's rows: each row's texts and icons in their order, rows split by " | ". */
	private static String rows(ActivityEvent ev, int id) {
		// Reads from lastLineUp, the line-up view the screen last built.
		ViewGroup part = (ViewGroup) ev.lastLineUp.findViewById(id);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < part.getChildCount(); i++) {
			String row = flat(part.getChildAt(i)).trim();
			if (!row.isEmpty())
				rows.add(row);
		}
		return String.join(" | ", rows);
	}

	private static String flat(View v) {
		// Invisible and gone views add nothing, so parts the screen hides drop out of the row
		// text.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().length() == 0 ? "" : ((TextView) v).getText() + " ";
		// Line-up icons are read from the background, not the image drawable.
		if (v instanceof ImageView)
			return res(v.getBackground()) + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(flat(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The message the screen adds to its holder while there is nothing to show. */
	private static TextView empty(ActivityEvent ev) {
		// Returns the first TextView child of the holder and fails if the screen added none.
		for (int i = 0; i < ev.relativeLayoutHolder.getChildCount(); i++)
			if (ev.relativeLayoutHolder.getChildAt(i) instanceof TextView)
				return (TextView) ev.relativeLayoutHolder.getChildAt(i);
		throw new AssertionError("no message");
	}

	private String string(int id) {
		return host.app.getString(id);
	}

	@Test
	public void headerShowsTheMatch() throws Exception {
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|2:1|1:0");
		File logos = new File(Environment.getExternalStorageDirectory(), "Android/com.lorvavo.footylivescores/logos80");
		logos.mkdirs();
		// The app icon copied as biglogo1 gives the left club a logo file; it shows as "none"
		// because a decoded file has no resource id, unlike the right club's noteamlogo
		// placeholder.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), new File(logos, "biglogo1").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ActivityEvent ev = open("Arsenal");

		// The header date is expected to be today's date.
		assertEquals(LocalDate.now().toString(), text(ev, R.id.txtEventsDate));
		assertEquals("Premier League", text(ev, R.id.txtEventsLeagueLeagueName));
		assertEquals("ENG", text(ev, R.id.txtEventsLeagueCountryName));
		assertEquals("england", image(ev, R.id.imgEventsLeagueFlag));
		assertEquals("Arsenal", text(ev, R.id.txtEventsClub1TeamName));
		assertEquals("Liverpool", text(ev, R.id.txtEventsClub2TeamName));
		assertEquals("2", text(ev, R.id.txtEventsMainResultClub1));
		assertEquals("1", text(ev, R.id.txtEventsMainresultClub2));
		assertEquals("67", text(ev, R.id.txtEventsStatus));
		assertEquals(View.VISIBLE, visibility(ev, R.id.imgEventsLive));
		assertEquals("addtofavgame", image(ev, R.id.btnEventsAddMatch));
		assertEquals("events_add_team", image(ev, R.id.imgEventsTeam1AD));
		assertEquals("events_add_team", image(ev, R.id.imgEventsTeam2AD));
		// The logo is waited for, since it can appear after the first download finishes.
		assertTrue(host.waitFor(() -> image(ev, R.id.imgEventsClub1Logo).equals("none"), 10000));
		assertEquals("noteamlogo", image(ev, R.id.imgEventsClub2Logo));
	}

	@Test
	public void timelineShowsEventsAndRefreshShowsAChangedScore() throws Exception {
		start(with(GOALS_AND_CARDS, LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|2:1|1:0"));
		ActivityEvent ev = open("Arsenal");
		// Running score traced over the SC rows only: left 1 : 0, right 1 : 1, left 2 : 1; the
		// cards and MP rows carry none.
		assertEquals(Arrays.asList("1 10' Ethan Nwosu scorer 1 : 0", "2 20' Mo Sadiq ycard", "2 30' Mo Sadiq scorer 1 : 1",
				"2 40' Luca Ferro missedpenalty", "1 50' Declan Rhodes scorer 2 : 1"), timeline(ev));
		assertTrue(polling(ev));

		// The rewrite adds a left goal at minute 74 and sets status 75 and score 3:1; after
		// Refresh it is the sixth row, index 5, with 2 : 1 plus one left goal.
		Host.rewrite(store, with(GOALS_AND_CARDS, LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|75|3:1|1:0",
				"event|501|SC|1|74|Ethan Nwosu"));
		refresh(ev, R.id.txtEventsMainResultClub1, "3");
		assertEquals("1", text(ev, R.id.txtEventsMainresultClub2));
		assertEquals("75", text(ev, R.id.txtEventsStatus));
		assertEquals("1 74' Ethan Nwosu scorer 3 : 1", timeline(ev).get(5));
		assertTrue(polling(ev));
	}

	/** The match file's short statuses: HT keeps the match live; FT ends the live mark, the polling and Refresh. */
	@Test
	public void shortStatusesEndTheMatch() throws Exception {
		String[] goal = {LEAGUE, "event|501|SC|1|10|Ethan Nwosu"};
		start(with(goal, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|44|1:0"));
		ActivityEvent ev = open("Arsenal");

		Host.rewrite(store, with(goal, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|HT|1:0|1:0"));
		// HT keeps the live mark and the poll timer.
		refresh(ev, R.id.txtEventsStatus, "HT");
		assertEquals(View.VISIBLE, visibility(ev, R.id.imgEventsLive));
		assertTrue(polling(ev));

		// The FT record carries an extra score field; after it the live mark goes invisible and
		// the timer is cancelled.
		Host.rewrite(store, with(goal, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|FT|2:0|1:0|2:0", "event|501|SC|1|80|Ethan Nwosu"));
		refresh(ev, R.id.txtEventsStatus, "FT");
		assertEquals("2", text(ev, R.id.txtEventsMainResultClub1));
		assertEquals(View.INVISIBLE, visibility(ev, R.id.imgEventsLive));
		assertFalse(polling(ev));

		// A later Refresh tap must not start polling again.
		ev.findViewById(R.id.btnEventsRefresh).performClick();
		assertFalse(polling(ev));
	}

	/** A match file without data yet fails the check; the next poll still shows the match once it starts. */
	@Test
	public void pollingGoesOnAfterAFailedCheck() throws Exception {
		// The match record ends after the team names, with no status or score yet.
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool");
		int period = ApplicationFootballLiveScores.refreshPeriod;
		// The period is lowered only around open() and restored in finally so the static value
		// does not leak into later tests.
		ApplicationFootballLiveScores.refreshPeriod = 1000;
		ActivityEvent ev;
		try {
			ev = open("Arsenal");
		} finally {
			ApplicationFootballLiveScores.refreshPeriod = period;
		}
		Host.rewrite(store, LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|5|1:0|0:0");
		// No tap follows the rewrite, so only polling can bring the score in within 10 s.
		assertTrue(host.waitFor(() -> text(ev, R.id.txtEventsMainResultClub1).equals("1"), 10000));
	}

	@Test
	@Config(qualifiers = "w400dp-h1500dp")
	public void lineUpShowsStatisticsTeamsAndSubstitutions() throws Exception {
		// Team fields map in order to possession, shots, shots on goal, fouls, corners, offside
		// and saves (54, 9, 4, 8, 5, 1, 2 for Arsenal); players are number:name, and a sub record
		// lists the player coming on before the one going off.
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|1:0|1:0",
				"event|501|SC|1|10|Ethan Nwosu", "event|501|YC|2|20|Mo Sadiq",
				"lineup|501|Mark Hendley|53112|England|Emirates",
				"team|501|1|Arsenal|Coach A|4-3-3|54|9|4|8|5|1|2",
				"team|501|2|Liverpool|Coach B|4-4-2|46|7|3|10|3|2|3",
				"players|501|1|start|1:Ethan Nwosu,7:Dan Okafor",
				"players|501|1|bench|13:Adam Lyle",
				"players|501|2|start|1:Mo Sadiq,9:Luca Ferro",
				"players|501|2|bench|12:Rob Sanchez",
				"sub|501|1|60|Adam Lyle|Dan Okafor",
				"sub|501|2|30|Rob Sanchez|Luca Ferro");
		ActivityEvent ev = open("Arsenal");

		assertEquals("54 Ball possession 46 | 9 Shots 7 | 4 Shots on goal 3 | 8 Fouls 10 | 5 Corner kicks 3 | 1 Offside 2 | 2 Saves 3",
				rows(ev, R.id.lineup_statistics_tl));
		TableLayout stats = (TableLayout) ev.lastLineUp.findViewById(R.id.lineup_statistics_tl);
		// The possession bar is drawn from the left with 54 and 46 as its two shares.
		LineUp.CustomTextView bar = (LineUp.CustomTextView) stats.getChildAt(0).findViewById(R.id.content0);
		assertTrue(bar.left);
		assertEquals(54f, bar.a, 0);
		assertEquals(46f, bar.b, 0);
		assertEquals("Referee - Mark Hendley / Attendance - 53112", text(ev.lastLineUp, R.id.txtReffAttendance));
		assertEquals("Arsenal | Liverpool", rows(ev, R.id.lineupTeamHeader));
		assertEquals("Coach A 4-3-3 | Coach B 4-4-2", rows(ev, R.id.layoutTraineeFormation));
		// The left team reads icon, name, number and the right team number, name, icon; Dan Okafor
		// gets substout1, Adam Lyle substin1.
		assertEquals("scorer Ethan Nwosu 1 | substout1 Dan Okafor 7", rows(ev, R.id.lineup_teamA));
		assertEquals("1 Mo Sadiq ycard | 9 Luca Ferro substout1", rows(ev, R.id.lineup_teamB));
		assertEquals("substin1 Adam Lyle 13", rows(ev, R.id.lineup_teamA_bench));
		assertEquals("12 Rob Sanchez substin1", rows(ev, R.id.lineup_teamB_bench));
		// A left-team substitution reads minute, out, in and a right-team one out, in, minute.
		assertEquals("Luca Ferro Rob Sanchez 30' | 60' Dan Okafor Adam Lyle", rows(ev, R.id.lineup_subs_tl));
		// On a screen taller than the line-up, every substitution row keeps its height.
		TableLayout subs = (TableLayout) ev.lastLineUp.findViewById(R.id.lineup_subs_tl);
		assertTrue(host.waitFor(() -> subs.getHeight() > 0, 5000));
		for (int i = 0; i < subs.getChildCount(); i++)
			if (subs.getChildAt(i) instanceof TableRow)
				assertTrue(subs.getChildAt(i).getHeight() > 0);
	}

	@Test
	public void weatherAndStadiumTakeTurnsAndATapShowsBoth() throws Exception {
		// Per the assertions, the venue record's 12 selects the wheather5 icon and engwcode12
		// text, and 9 is shown as degrees.
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|1:0|1:0", "venue|501|Emirates|12|9");
		ActivityEvent ev = open("Arsenal");
		assertEquals("wheather5", image(ev, R.id.imgEventsWeather));
		assertEquals("9\u2103", text(ev, R.id.txtEventsDegrees));
		assertEquals("Emirates", text(ev, R.id.txtEventsStadium));
		assertEquals(View.VISIBLE, visibility(ev, R.id.imgEventsWeather));
		// Weather and stadium swap on a timer; the wait allows up to 8 s for the stadium to
		// replace the weather icon.
		assertTrue(host.waitFor(() -> visibility(ev, R.id.txtEventsStadium) == View.VISIBLE
				&& visibility(ev, R.id.imgEventsWeather) == View.INVISIBLE, 8000));

		((View) ev.findViewById(R.id.txtEventsStadium).getParent()).performClick();
		assertEquals(View.INVISIBLE, visibility(ev, R.id.txtEventsStadium));
		assertEquals(View.VISIBLE, visibility(ev, R.id.imgEventsWeather));
		assertEquals(string(R.string.engwcode12) + " at Emirates", ShadowToast.getTextOfLatestToast());

		// the tap's timer keeps the turns through the next download
		Timer turns = ev.timerWeather;
		// The timer the tap installed must be the same object after a download.
		refresh(ev, R.id.txtEventsStadium, "Emirates");
		assertSame(turns, ev.timerWeather);
	}

	/** Unknown weather: no turns and no toast; a finished match's toast says so, in Portuguese too. */
	@Test
	public void weatherShowsOnlyWhenKnown() throws Exception {
		// With this venue record the screen is expected to schedule no turns and show no toast;
		// the finished Chelsea match supplies the past-tense toast.
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|1:0|1:0", "venue|501|Emirates|12|200",
				"match|502|1|0|10:00|2|Chelsea|4|Everton|FT|0:0|0:0|0:0", "venue|502|Stamford Bridge|30|14");
		ActivityEvent ev = open("Arsenal");
		assertFalse(ev.timerWeatherTask.isShechduled);
		((View) ev.findViewById(R.id.txtEventsStadium).getParent()).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		leave(ev);

		ActivityEvent past = open("Chelsea");
		((View) past.findViewById(R.id.txtEventsStadium).getParent()).performClick();
		assertEquals(string(R.string.engwcode30) + " at Stamford Bridge during the game ", ShadowToast.getTextOfLatestToast());
		((ApplicationFootballLiveScores) host.app).setLocale(5);
		((View) past.findViewById(R.id.txtEventsStadium).getParent()).performClick();
		assertEquals("Parcialmente nublado em Stamford Bridge durante o jogo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsOpenScreensAndKeepFavourites() throws Exception {
		// The standing and h2h records are what let the H2H and Standings buttons open their
		// screens.
		start(LEAGUE, "standing|1|Arsenal|10|7|2|1|20|8|23",
				"match|501|1|0|12:00|1|Arsenal|3|Liverpool|FT|2:1|1:0|2:1",
				"h2h|501|1|01.01.2025|Arsenal - Liverpool|2:1");
		ActivityEvent ev = open("Arsenal");

		ev.findViewById(R.id.btnEventsH2H).performClick();
		Intent h2h = shadowOf(ev).getNextStartedActivity();
		assertEquals(ActivityH2h.class.getName(), h2h.getComponent().getClassName());
		// The head-to-head screen receives the match id as a string extra.
		assertEquals("501", h2h.getStringExtra("mid"));
		ev.findViewById(R.id.btnEventsStandings).performClick();
		assertEquals(ActivityStandings.class.getName(), shadowOf(ev).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ApplicationFootballLiveScores.leagueTempLeague.getId());

		ev.findViewById(R.id.btnEventsAddMatch).performClick();
		assertEquals(string(R.string.engadded), ShadowToast.getTextOfLatestToast());
		assertEquals(501, ApplicationFootballLiveScores.favMatches.get(0).getId());
		// Team ids 1 and 3 come from the match record's fields after the kick-off time.
		ev.findViewById(R.id.imgEventsTeam1AD).performClick();
		assertEquals(string(R.string.engfavTeamAdded), ShadowToast.getTextOfLatestToast());
		assertTrue(SingletonFavTeams.isFavTeam(1));
		ev.findViewById(R.id.imgEventsTeam2AD).performClick();
		assertTrue(SingletonFavTeams.isFavTeam(3));

		ev.findViewById(R.id.btnEventsHome).performClick();
		assertTrue(ev.isFinishing());
		leave(ev);
		// A fresh screen must show the saved favourites: the filled game icon and delete icons for
		// both teams.
		ActivityEvent again = open("Arsenal");
		assertEquals("addtofavgame_no1", image(again, R.id.btnEventsAddMatch));
		assertEquals("events_del_team", image(again, R.id.imgEventsTeam1AD));
		assertEquals("events_del_team", image(again, R.id.imgEventsTeam2AD));

		// Each button toggles, so a second tap removes the favourite and restores the add icon.
		again.findViewById(R.id.btnEventsAddMatch).performClick();
		assertEquals(string(R.string.engremoved), ShadowToast.getTextOfLatestToast());
		assertTrue(ApplicationFootballLiveScores.favMatches.isEmpty());
		assertEquals("addtofavgame", image(again, R.id.btnEventsAddMatch));
		again.findViewById(R.id.imgEventsTeam1AD).performClick();
		assertEquals(string(R.string.engfavTeamDeled), ShadowToast.getTextOfLatestToast());
		assertFalse(SingletonFavTeams.isFavTeam(1));
		assertEquals("events_add_team", image(again, R.id.imgEventsTeam1AD));
		again.findViewById(R.id.imgEventsTeam2AD).performClick();
		assertFalse(SingletonFavTeams.isFavTeam(3));
		assertEquals("events_add_team", image(again, R.id.imgEventsTeam2AD));
	}

	@Test
	public void headToHeadAndStandingsMissingShowToasts() throws Exception {
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|FT|2:1|1:0|2:1");
		ActivityEvent ev = open("Arsenal");
		// Without h2h or standing records each button only toasts and starts nothing.
		ev.findViewById(R.id.btnEventsH2H).performClick();
		assertEquals(string(R.string.engnoH2H), ShadowToast.getTextOfLatestToast());
		ev.findViewById(R.id.btnEventsStandings).performClick();
		assertEquals(string(R.string.engnoStandings), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ev).getNextStartedActivity());
	}

	@Test
	public void menuOpensItsScreens() throws Exception {
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|FT|2:1|1:0|2:1");
		ActivityEvent ev = open("Arsenal");
		Menu menu = new RoboMenu(ev);
		// The panel callbacks are called as the framework would, so the menu is inflated and its
		// titles set.
		assertTrue(ev.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertTrue(ev.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu));
		assertEquals("Goalscorers", menu.findItem(R.id.menuEventGoalScorer).getTitle().toString());
		assertEquals("My games", menu.findItem(R.id.menuEventMyGames).getTitle().toString());
		assertEquals("My teams", menu.findItem(R.id.menuEventMyTeams).getTitle().toString());
		assertEquals("Settings", menu.findItem(R.id.menuEventSettings).getTitle().toString());

		int[] items = {R.id.menuEventGoalScorer, R.id.menuEventMyGames, R.id.menuEventMyTeams, R.id.menuEventSettings};
		Class<?>[] opened = {ActivityMaster.class, ActivityLive.class, ActivityFavTeams.class, ActivitySettings.class};
		for (int i = 0; i < items.length; i++) {
			// Each item must report handled and start its screen; the two static values checked
			// after the loop are left by these selections.
			assertTrue(ev.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(items[i])));
			assertEquals(opened[i].getName(), shadowOf(ev).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(1, ApplicationFootballLiveScores.leagueTempLeague.getId());
		assertTrue(ApplicationFootballLiveScores.isMyGamesSelected);
	}

	@Test
	public void networkLossStopsAndReturnRestartsPolling() throws Exception {
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|1:0|1:0");
		ActivityEvent ev = open("Arsenal");

		// Status 2 is the lost-network code the application broadcasts, as AppTest shows; pump
		// delivers it.
		host.app.sendBroadcast(new Intent("CH_NETWORK").putExtra("EXTRA_NET_STATUS", 2));
		host.pump();
		assertFalse(polling(ev));
		assertFalse(ev.findViewById(R.id.btnEventsRefresh).isEnabled());
		assertEquals("refreshnonet", image(ev, R.id.btnEventsRefresh));

		Host.rewrite(store, LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|70|2:0|1:0");
		// Status 1 must restart polling and download the rewritten score without a tap.
		host.app.sendBroadcast(new Intent("CH_NETWORK").putExtra("EXTRA_NET_STATUS", 1));
		assertTrue(host.waitFor(() -> text(ev, R.id.txtEventsMainResultClub1).equals("2"), 20000));
		assertTrue(polling(ev));
		assertTrue(ev.findViewById(R.id.btnEventsRefresh).isEnabled());
	}

	/** No events and no line-up: the empty message; a line-up alone: shown without what is unknown. */
	@Test
	public void missingDataIsLeftOut() throws Exception {
		// Arsenal has no events or line-up; Chelsea has a line-up with no referee or coaches, no
		// Everton saves value and no substitutions.
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|0:0|0:0",
				"match|502|1|0|10:00|2|Chelsea|4|Everton|67|0:0|0:0",
				"lineup|502||31000|England|Stamford Bridge",
				"team|502|1|Chelsea||4-3-3|55|9|4|8|5|1|2",
				"team|502|2|Everton||4-4-2|45|7|3|10|3|2|",
				"players|502|1|start|1:Kevin Marsh", "players|502|2|start|1:Jordan Pike");
		ActivityEvent ev = open("Arsenal");
		assertNull(ev.lastLineUp);
		assertTrue(timeline(ev).isEmpty());
		assertEquals(string(R.string.engemptNoEvents), empty(ev).getText().toString());
		assertEquals(View.VISIBLE, empty(ev).getVisibility());
		leave(ev);

		ActivityEvent lineupOnly = open("Chelsea");
		assertNotEquals(View.VISIBLE, empty(lineupOnly).getVisibility());
		// The saves row drops out because Everton's value is empty, unlike the seven-row table
		// with both values.
		assertEquals("55 Ball possession 45 | 9 Shots 7 | 4 Shots on goal 3 | 8 Fouls 10 | 5 Corner kicks 3 | 1 Offside 2",
				rows(lineupOnly, R.id.lineup_statistics_tl));
		assertEquals("Attendance - 31000", text(lineupOnly.lastLineUp, R.id.txtReffAttendance));
		// The formation row is hidden even though formations are given, since both coaches are
		// empty.
		assertEquals(View.GONE, lineupOnly.lastLineUp.findViewById(R.id.layoutTraineeFormation).getVisibility());
		assertEquals(View.GONE, lineupOnly.lastLineUp.findViewById(R.id.lineupSubstitutionsHeader).getVisibility());
		assertEquals("Kevin Marsh 1", rows(lineupOnly, R.id.lineup_teamA));
	}

	@Test
	public void opensFromTheEventsMatchAction() throws Exception {
		start(LEAGUE, "match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|1:0|1:0");
		ListView list = (ListView) live.get().findViewById(R.id.listViewLiveActivity);
		// Position 0 is the league header, so the match is at position 1.
		int pos = 1;
		assertTrue(list.getAdapter().getItem(pos) instanceof Match);
		View row = list.getAdapter().getView(pos, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getAdapter().getItemId(pos));
		// The long press opens a popup whose tracks group lists actions; its second child opens
		// the match screen.
		ViewGroup track = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		track.getChildAt(1).performClick();
		ActivityEvent ev = show(shadowOf(live.get()).getNextStartedActivity());
		assertEquals("Arsenal", text(ev, R.id.txtEventsClub1TeamName));
		assertEquals("1", text(ev, R.id.txtEventsMainResultClub1));
	}
}
