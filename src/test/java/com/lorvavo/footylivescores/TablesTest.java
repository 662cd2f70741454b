/*
 * Drives the live list's long-press popup to open the standings, head-to-head and goalscorer
 * screens, and checks what they show. Each test writes STORE to a file and serves it through a
 * Host, and the live activity is started before it. longPress finds a row, fires the long-click
 * and clicks one popup action, returning the intent that action started. open then builds that
 * activity. The screens load in AsyncTasks, so the assertions poll with host.waitFor instead of
 * checking at once.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Standings, head-to-head and goalscorers, opened from the live list's long-press actions. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	/**
	 * League 10 and match 1001 have standings, scorers, h2h, record and under lines. League 2 and
	 * match 2001 have none, and unavailableTablesToastInstead relies on that.
	 */
	private static final String[] STORE = {
			"league|10|Premier League|england|44",
			"league|2|Primera Division|spain|34",
			"match|1001|10|0|12:00|1|Arsenal|3|Liverpool|FT|2:1|1:0|2:1",
			"match|2001|2|0|12:00|5|Real Madrid|7|Sevilla|FT|0:0|0:0|0:0",
			"standing|10|Arsenal|7|7|0|0|20|2|21",
			"standing|10|Liverpool|7|6|0|1|15|5|18",
			"standing|10|Chelsea|7|5|0|2|12|6|15",
			"standing|10|Everton|7|4|0|3|10|9|12",
			"standing|10|Fulham|7|3|0|4|8|10|9",
			"standing|10|Burnley|7|2|0|5|6|12|6",
			"standing|10|Watford|7|1|0|6|4|15|3",
			"standing|10|Luton|7|0|0|7|1|17|0",
			"scorer|10|Ethan Nwosu|Arsenal|9",
			"scorer|10|Mo Sadiq|Liverpool|7",
			"h2h|1001|1|02.03.2024|Arsenal - Chelsea|3 : 1",
			"h2h|1001|2|09.03.2024|Liverpool - Everton|0 : 2",
			"h2h|1001|2|16.03.2024|Fulham - Liverpool|1 : 1",
			"record|1001|1|Total|1|7|7|0|0|20|2|21",
			"record|1001|2|TwoH2H|2|4|2|1|1|6|5|7",
			"under|1001|1|3|4",
			"under|1001|2|5|2",
	};

	/**
	 * Kept so a test can rewrite the file the host serves after the app has started.
	 */
	private File store;
	private Host host;
	private ActivityLive live;

	@Before
	public void setUp() throws Exception {
		store = Host.store(STORE);
		host = new Host(store);
		live = host.startApp().get();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void standingsFromLeagueActionShowTableAndZones() throws Exception {
		ActivityStandings standings = open(ActivityStandings.class, longPress(10, League.class, 0));
		ListView list = (ListView) standings.findViewById(R.id.standingsList);
		// Waits for the standings task to finish, because the zone colours below come from its
		// result.
		assertTrue(host.waitFor(() -> standings.task.getStatus() == AsyncTask.Status.FINISHED, 20000));
		assertEquals("Premier League", text(standings, R.id.txtStandLeagueName));
		assertEquals(8, list.getAdapter().getCount());
		// Checks the children as well as the adapter count, so all eight rows must actually be
		// laid out.
		assertEquals(8, list.getChildCount());
		View second = list.getChildAt(1);
		assertEquals("2|Liverpool|7|6|0|1|15-5|18", row(second));
		// lid 10: two rows zone 1, one zone 2, one zone 3, none zone 4, the last three zone 5
		int[] zones = {1, 1, 2, 3, 0, 5, 5, 5};
		int[] colours = {R.color.real_standings_gradient1, R.color.real_standings_gradient2,
				R.color.real_standings_gradient3, R.color.real_standings_gradient4, R.color.real_standings_gradient5};
		for (int i = 0; i < zones.length; i++) {
			// A zone of 0 maps to standings_gardient21, and any other zone n maps to colours[n -
			// 1]. For example, row 2 (zone 2) expects gradient2 and row 4 (zone 0) expects
			// gardient21.
			int expected = standings.getResources().getColor(zones[i] == 0 ? R.color.standings_gardient21 : colours[zones[i] - 1]);
			for (int id : new int[] {R.id.standPos, R.id.standTName, R.id.standPt})
				assertEquals("row " + i, expected,
						((ColorDrawable) list.getChildAt(i).findViewById(id).getBackground()).getColor());
		}
	}

	/** Rows drawn before the table finishes loading take their zone colours when it does. */
	@Test
	public void zonesShowOnRowsDrawnWhileLoading() throws Exception {
		// The app's tasks run one at a time: this one holds the table's download until the screen is drawn.
		CountDownLatch drawn = new CountDownLatch(1);
		// This task is queued first, so the standings download waits until the latch opens.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				try {
					drawn.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		ActivityStandings standings;
		try {
			standings = open(ActivityStandings.class, longPress(10, League.class, 0));
		} finally {
			// Opens the latch in finally so the blocking task ends even if open fails.
			drawn.countDown();
		}
		ListView list = (ListView) standings.findViewById(R.id.standingsList);
		standings.task.get(20, TimeUnit.SECONDS);
		// Android draws a frame between the rows' messages and the end of the task.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs main-looper messages one at a time, stopping as soon as all eight rows are in the
		// adapter and before the task's completion is handled.
		while (list.getAdapter().getCount() < 8)
			main.runOneTask();
		View window = standings.getWindow().getDecorView();
		// Measures and lays out the window at its current size, so the rows are drawn in the state
		// before the task's end.
		window.measure(MeasureSpec.makeMeasureSpec(window.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(window.getHeight(), MeasureSpec.EXACTLY));
		window.layout(window.getLeft(), window.getTop(), window.getRight(), window.getBottom());
		assertEquals(8, list.getChildCount());
		// The first and last rows were drawn before the finish, yet they must now show zone 1 and
		// zone 5 colours.
		assertTrue(host.waitFor(() -> standings.task.getStatus() == AsyncTask.Status.FINISHED, 20000));
		assertEquals(standings.getResources().getColor(R.color.real_standings_gradient1),
				((ColorDrawable) list.getChildAt(0).findViewById(R.id.standTName).getBackground()).getColor());
		assertEquals(standings.getResources().getColor(R.color.real_standings_gradient5),
				((ColorDrawable) list.getChildAt(7).findViewById(R.id.standTName).getBackground()).getColor());
	}

	@Test
	public void standingsFromMatchActionShowItsLeague() throws Exception {
		// Action 1 on a match opens the standings of the match's league, here league 10.
		ActivityStandings standings = open(ActivityStandings.class, longPress(1001, Match.class, 1));
		ListView list = (ListView) standings.findViewById(R.id.standingsList);
		assertTrue(host.waitFor(() -> list.getChildCount() == 8, 20000));
		assertEquals("1|Arsenal|7|7|0|0|20-2|21", row(list.getChildAt(0)));
	}

	@Test
	public void h2hFromMatchActionShowsBothTeams() throws Exception {
		Intent intent = longPress(1001, Match.class, 2);
		assertEquals("1001", intent.getStringExtra("mid"));
		ActivityH2h h2h = open(ActivityH2h.class, intent);
		assertTrue(host.waitFor(() -> !h2h.progres.isShowing(), 20000));
		// The date is today's UTC date followed by the match's kick-off time.
		assertEquals(LocalDate.now(ZoneOffset.UTC) + " 12:00", text(h2h, R.id.txtH2hDate));
		assertEquals("Arsenal", text(h2h, R.id.h2hLteamName1MAIN));
		assertEquals("Liverpool", text(h2h, R.id.h2hRteamName4));
		// Side-1 h2h lines fill the left block and side-2 lines fill the right. The year is cut
		// off, so "02.03.2024" shows as "02.03", and the second side-2 line lands in slot 2.
		assertEquals("02.03|Arsenal - Chelsea|3 : 1", text(h2h, R.id.h2h1LDate1) + "|"
				+ text(h2h, R.id.h2h1LNames1) + "|" + text(h2h, R.id.h2h1LResult1));
		assertEquals("16.03|Fulham - Liverpool|1 : 1", text(h2h, R.id.h2h1RDate2) + "|"
				+ text(h2h, R.id.h2h1RNames2) + "|" + text(h2h, R.id.h2h1RResult2));
		// The record's goals are joined with a slash, so goals 20 and 2 show as "20/2".
		assertEquals("1|7|7|0|0|20/2|21", text(h2h, R.id.h2h2NoL1) + "|" + text(h2h, R.id.h2h2PL1) + "|"
				+ text(h2h, R.id.h2h2WL1) + "|" + text(h2h, R.id.h2h2DL1) + "|" + text(h2h, R.id.h2h2LL1) + "|"
				+ text(h2h, R.id.h2h2PML1) + "|" + text(h2h, R.id.h2h2PTSL1));
		assertEquals("2|4|2|1|1|6/5|7", text(h2h, R.id.h2h2NoR5) + "|" + text(h2h, R.id.h2h2PR5) + "|"
				+ text(h2h, R.id.h2h2WR5) + "|" + text(h2h, R.id.h2h2DR5) + "|" + text(h2h, R.id.h2h2LR5) + "|"
				+ text(h2h, R.id.h2h2PMR5) + "|" + text(h2h, R.id.h2h2PTSR5));
		assertEquals("3|4|5|2", text(h2h, R.id.h2hUnderL) + "|" + text(h2h, R.id.h2hOverL) + "|"
				+ text(h2h, R.id.h2hUnderR) + "|" + text(h2h, R.id.h2hOverR));
	}

	@Test
	public void goalscorersFromLeagueActionListTheLeague() throws Exception {
		ActivityMaster master = open(ActivityMaster.class, longPress(10, League.class, 1));
		ListView list = (ListView) master.findViewById(R.id.goalmastersList);
		assertTrue(host.waitFor(() -> list.getChildCount() == 2, 20000));
		View first = list.getChildAt(0);
		// A goalscorer row reuses the standings cell ids: position, name, team in standPos1, and
		// goals in standPt.
		assertEquals("1|Ethan Nwosu|Arsenal|9", ((TextView) first.findViewById(R.id.standPos)).getText() + "|"
				+ ((TextView) first.findViewById(R.id.standTName)).getText() + "|"
				+ ((TextView) first.findViewById(R.id.standPos1)).getText() + "|"
				+ ((TextView) first.findViewById(R.id.standPt)).getText());
	}

	@Test
	public void unavailableTablesToastInstead() throws Exception {
		// With no data the action starts nothing, so longPress returns null and a toast explains
		// why.
		assertNull(longPress(2, League.class, 0));
		assertEquals(live.getString(R.string.engnoStandings), ShadowToast.getTextOfLatestToast());
		assertNull(longPress(2001, Match.class, 1));
		assertEquals(live.getString(R.string.engnoStandings), ShadowToast.getTextOfLatestToast());
		assertNull(longPress(2001, Match.class, 2));
		assertEquals(live.getString(R.string.engnoH2H), ShadowToast.getTextOfLatestToast());

		ActivityMaster master = open(ActivityMaster.class, longPress(2, League.class, 1));
		// The goalscorer screen does open for league 2, then finishes itself after showing the
		// toast.
		assertTrue(host.waitFor(master::isFinishing, 20000));
		assertEquals(live.getString(R.string.engnoGoalscorers), ShadowToast.getTextOfLatestToast());

		// the match still offers head-to-head, but the server's answer is empty
		Intent intent = longPress(1001, Match.class, 2);
		// The file is rewritten only after the popup has offered head-to-head, so the screen opens
		// but loads an empty answer.
		Host.rewrite(store, Arrays.stream(STORE).filter(l -> !l.matches("(h2h|record|under)\\|.*")).toArray(String[]::new));
		ActivityH2h h2h = open(ActivityH2h.class, intent);
		assertTrue(host.waitFor(() -> !h2h.progres.isShowing(), 20000));
		assertEquals("No h2h", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(h2h, R.id.h2hLteamName1MAIN));
	}

	/** Long-presses the row of the given league or match and picks the action; the activity it started, if any. */
	private Intent longPress(int id, Class<? extends BaseItem> kind, int action) throws Exception {
		// Takes the first row of the given kind with that id and assumes such a row exists.
		ListView list = (ListView) live.findViewById(R.id.listViewLiveActivity);
		ListAdapter rows = list.getAdapter();
		int pos = 0;
		while (!(kind.isInstance(rows.getItem(pos)) && ((BaseItem) rows.getItem(pos)).getId() == id))
			pos++;
		// Scrolling the row into view and pumping lets getChildAt find its view, offset by the
		// first visible position.
		list.setSelection(pos);
		host.pump();
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, pos, rows.getItemId(pos)));
		ViewGroup track = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Child 0 of the tracks group is skipped, so action n clicks child n + 1.
		track.getChildAt(action + 1).performClick();
		host.pump();
		// Returns null when the action only showed a toast.
		return shadowOf(live).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> activity, Intent intent) {
		// Fails early if the action started a different screen than expected, then takes the
		// activity through Robolectric's full setup lifecycle.
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String row(View row) {
		StringBuilder cells = new StringBuilder();
		for (int id : new int[] {R.id.standPos, R.id.standTName, R.id.standP, R.id.standW, R.id.standD, R.id.standL,
				R.id.standFA, R.id.standPt})
			cells.append(cells.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		return cells.toString();
	}
}
