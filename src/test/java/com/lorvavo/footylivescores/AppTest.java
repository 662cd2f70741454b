/*
 * Checks the static rules of ApplicationFootballLiveScores under Robolectric: league priorities
 * read from .lgp files and used to reorder a mixed list of leagues and matches, the
 * favourite-match list and its persistence, locale-prefixed strings and drawables, day arithmetic
 * on yyyy-MM-dd dates, and the CH_NETWORK broadcast sent when connectivity changes. Much of this
 * state is static, so each test first sets what it reads (favMatches is nulled, priority files are
 * written before loading) instead of relying on an earlier test.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The application's shared rules: league order, favourites, locale, dates, network. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * The Robolectric application instance serves as the Context for file access and as the
	 * receiver and sender of broadcasts.
	 */
	private final ApplicationFootballLiveScores app = (ApplicationFootballLiveScores) RuntimeEnvironment.getApplication();

	private static League league(int id) {
		return new League(id, id, "League " + id, "england", false, false);
	}

	/**
	 * Only the id and league vary; the rest is fixed finished-match data.
	 */
	private static Match match(int id, League league) {
		return new Match(id, "2026-12-16", "FT", "1 : 0", league, "", "", "A", "B", 1, 2, false, "", "", false, "england");
	}

	@Test
	public void leaguesMoveWithTheirMatchesAndUnrankedGoLast() {
		League l1 = league(1), l2 = league(2), l3 = league(3);
		Match m1 = match(11, l1), m2a = match(21, l2), m2b = match(22, l2), m3 = match(31, l3);
		// League 3 comes first and league 2's two matches last, so the sort must move each league
		// together with the matches that follow it.
		ArrayList<BaseItem> items = new ArrayList<BaseItem>(Arrays.asList(l3, m3, l1, m1, l2, m2a, m2b));
		// Lines read as id|rank: league 2 gets rank 1 and league 1 rank 2, while league 3 has no
		// line at all.
		ApplicationFootballLiveScores.saveStringToFile("alp.lgp", "2|1\n1|2\n", app);
		ApplicationFootballLiveScores.loadLeaguePrioritiesFromFile(0, app);
		ApplicationFootballLiveScores.sortLeaguesByPriority(items);
		// Expected: league 2 (rank 1) with both its matches, then league 1 (rank 2), then unranked
		// league 3, with match order inside each league unchanged.
		assertEquals(Arrays.asList(l2, m2a, m2b, l1, m1, l3, m3), items);
	}

	@Test
	public void customOrderIsSavedAndLoadedBack() {
		ApplicationFootballLiveScores.saveStringToFile("mlp.lgp", "5|1\n6|2\n", app);
		ApplicationFootballLiveScores.loadLeaguePrioritiesFromFile(1, app);
		// The swapped ranks are written only through saveAllThingsIfNeeded, with the changed flag
		// set first.
		ApplicationFootballLiveScores.leaguePriorities.put(6, 1);
		ApplicationFootballLiveScores.leaguePriorities.put(5, 2);
		ApplicationFootballLiveScores.isLeaguePrioritiesChanged = true;
		ApplicationFootballLiveScores.saveAllThingsIfNeeded();
		// Reloading set 1 still yields the file's order (5 ranked first), while the swapped order
		// comes back from set 2 (6 ranked first), so the save lands under set 2.
		ApplicationFootballLiveScores.loadLeaguePrioritiesFromFile(1, app);
		assertEquals(Integer.valueOf(1), ApplicationFootballLiveScores.leaguePriorities.get(5));
		ApplicationFootballLiveScores.loadLeaguePrioritiesFromFile(2, app);
		assertEquals(Integer.valueOf(1), ApplicationFootballLiveScores.leaguePriorities.get(6));
	}

	@Test
	public void favouritesAreKeptAcrossARestartWithoutDuplicates() {
		// Clearing the static list makes the count below independent of other tests.
		ApplicationFootballLiveScores.favMatches = null;
		Match kept = match(101, league(1)), dropped = match(102, league(1));
		ApplicationFootballLiveScores.addFavMatch(kept);
		// A second Match object with the same id 101 must not add an entry; the reload below
		// counts one.
		ApplicationFootballLiveScores.addFavMatch(match(101, league(1)));
		ApplicationFootballLiveScores.addFavMatch(dropped);
		app.removeFavMatch(dropped);
		assertTrue(kept.isFav() && !dropped.isFav() && ApplicationFootballLiveScores.runningFavServ);
		// Adding a favourite is expected to start ServiceFavMatches.
		assertEquals(ServiceFavMatches.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ApplicationFootballLiveScores.saveAllThingsIfNeeded();

		// A restart is simulated: the in-memory list is dropped and rebuilt from what was saved,
		// and the loaded match comes back marked as favourite.
		ApplicationFootballLiveScores.favMatches = null;
		ApplicationFootballLiveScores.loadFavMatches();
		assertEquals(1, ApplicationFootballLiveScores.favMatches.size());
		assertEquals(101, ApplicationFootballLiveScores.favMatches.get(0).getId());
		assertTrue(ApplicationFootballLiveScores.favMatches.get(0).isFav());
	}

	@Test
	public void localedStringsFollowTheChosenLanguage() {
		app.setLocale(1);
		assertEquals("ger", app.getCurrLocaleString());
		assertEquals(app.getString(R.string.gerLoading), app.getLocaledString("Loading"));
		app.setLocale(5);
		assertEquals(app.getString(R.string.porLoading), app.getLocaledString("Loading"));
		assertEquals(R.drawable.porrefresh, app.getLocaledDrawableID("refresh"));
		app.setLocale(0);
		assertEquals(R.drawable.noimage, app.getLocaledDrawableID("noimage"));
	}

	@Test
	public void datesCompareByWholeDaysAndOtherNamesCountAsNone() {
		// With false the result is the signed day difference, first minus second: 16 - 10 = 6, and
		// 1 December to 1 January is -31 across the year end.
		assertEquals(6, ApplicationFootballLiveScores.compareTwoDates("2026-12-16", "2026-12-10", false));
		assertEquals(-31, ApplicationFootballLiveScores.compareTwoDates("2026-12-01", "2027-01-01", false));
		// The two-argument form returns only the sign of that difference, 1 here.
		assertEquals(1, ApplicationFootballLiveScores.compareTwoDates("2026-12-16", "2026-12-10"));
		assertEquals(0, ApplicationFootballLiveScores.compareTwoDates("2026-12-16", "smallj", false));
		assertEquals(0, ApplicationFootballLiveScores.compareTwoDates("2026-12-16", "1003evt", false));
		// A missing file reads as null rather than throwing.
		assertNull(ApplicationFootballLiveScores.getStringFromFile("missing", app, false));
	}

	@Test
	public void lostAndRegainedNetworkIsBroadcast() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast, so the application's receiver has run
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isNetworkAvaliable());
		// A lost network is reported as status 2 in CH_NETWORK, a regained one as 1.
		assertEquals(2, lastNetworkStatus());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lastNetworkStatus());
	}

	/**
	 * Scans every broadcast sent so far and keeps the EXTRA_NET_STATUS of the last CH_NETWORK one,
	 * so 0 means none was sent.
	 */
	private int lastNetworkStatus() {
		int status = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if ("CH_NETWORK".equals(sent.getAction()))
				status = sent.getIntExtra("EXTRA_NET_STATUS", 0);
		return status;
	}
}
