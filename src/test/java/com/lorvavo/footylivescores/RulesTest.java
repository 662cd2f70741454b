/*
 * Checks the model rules the app's screens rely on: how a Match status is classified, how a result
 * is split and stored, how names are cleaned, how Match and League survive text and Parcel round
 * trips, how DateCalculator handles dates, and that resource names and ids still resolve. Each
 * test builds its own objects through match(), so the tests share no state. Only the date test
 * reads the device clock.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Parcel;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the given model classes that every screen rests on, and the pinned resource ids. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Every argument except status and result is fixed, so ConvertToString comparisons depend only
	 * on what a test changes. The left team name carries a hex character reference for the name
	 * test to see decoded.
	 */
	private static Match match(String status, String result) {
		League league = new League(7, 44, "Premier League", "United Kingdom", false, true);
		return new Match(1003, "2026-12-16", status, result, league, "", "", "Atl&#xE9;tico", "Chelsea", 3, -2, false,
				"2026-12-16", "15:00", true, "england");
	}

	@Test
	public void statusDecidesLivePastOrFuture() {
		// A minute, HT and ET count as live. FT, AET, Pen, Pst and Ssp count as past. A kick-off
		// time and Canc fall through to future, because neither isLive nor isPast holds for them.
		String[][] cases = {{"67", "live"}, {"HT", "live"}, {"ET", "live"}, {"FT", "past"}, {"AET", "past"},
				{"Pen", "past"}, {"Pst", "past"}, {"Ssp", "past"}, {"20:45", "future"}, {"Canc", "future"}};
		for (String[] c : cases) {
			Match m = match(c[0], "1 : 0");
			// isLive is asked first, so a status that is both live and past would read as live.
			// The status itself is the failure message, naming the case that broke.
			assertEquals(c[0], c[1], m.isLive() ? "live" : m.isPast() ? "past" : "future");
		}
	}

	@Test
	public void resultSplitsAndIsKeptAsHalfOrFullTime() {
		Match m = match("67", "1 : 1");
		// The status is set before the result because the current status decides where the result
		// is kept. Under FT, " 2 : 1 " is stored whole as the full-time result, while the split
		// team scores come back trimmed as "2" and "1".
		m.setStatus("FT");
		m.setResult(" 2 : 1 ");
		assertEquals("2", m.getlTeamRes());
		assertEquals("1", m.getrTeamRes());
		assertEquals(" 2 : 1 ", m.getFtresult());
		// Under HT the same call fills the half-time result instead, and it splits the scores
		// again, so the right score becomes "3".
		m.setStatus("HT");
		m.setResult("0 : 3");
		assertEquals("0 : 3", m.getHtresult());
		assertEquals("3", m.getrTeamRes());
	}

	@Test
	public void namesLoseHexReferencesAndCountriesBecomeFlagNames() {
		Match m = match("FT", "1 : 0");
		assertEquals("Atlético", m.getlTeamName());
		// "United Kingdom" becomes the flag name by lower-casing it and dropping the space.
		assertEquals("unitedkingdom", m.getLeague().getFlagAndCountryName());
		assertEquals("Bayern München, Germany", new Team("Bayern M&#xFC;nchen", "Germany", 9, false).name);
		assertEquals("ÖFB-Cup", new League(9, 43, "&#xD6;FB-Cup", "Austria", false, false).getLeagueName());
		assertEquals("Álvaro Núñez", new Event("67", "1 : 0", "&#xC1;lvaro N&#xFA;&#xF1;ez", "SC", Event.LeftClub).getName());
	}

	@Test
	public void matchAndLeagueSurviveTheirTextForm() {
		Match m = match("67", "1 : 1");
		m.setFav(true);
		// The round trip must reproduce the same text and keep the live status, the favourite flag
		// and the league id.
		Match back = Match.CreateMatchFromString(m.ConvertToString());
		assertEquals(m.ConvertToString(), back.ConvertToString());
		assertTrue(back.isLive() && back.isFav());
		assertEquals(7, back.getLeague().getId());
		assertEquals("Premier League", League.CreateFromString(m.getLeague().ConvertToString()).getLeagueName());
	}

	@Test
	public void matchSurvivesAParcel() {
		Match m = match("FT", "2 : 1");
		Parcel parcel = Parcel.obtain();
		m.writeToParcel(parcel, 0);
		// The read position is rewound to zero; otherwise the Parcel constructor would start
		// reading past the written data.
		parcel.setDataPosition(0);
		assertEquals(m.ConvertToString(), new Match(parcel).ConvertToString());
		parcel.recycle();
	}

	@Test
	public void datesRollOverMonthsAndYears() {
		// 2026-12-30 plus 3 days crosses both month and year to 2027-01-02. 2024-03-01 minus 1 day
		// lands on the leap day 2024-02-29.
		assertEquals("2027-01-02", DateCalculator.addDaysToSpecificDate(3, "2026-12-30"));
		assertEquals("2024-02-29", DateCalculator.addDaysToSpecificDate(-1, "2024-03-01"));
		// With ARROW_DAYS, a count of 3 gives the three following days, starting tomorrow. A
		// negative count's first entry lies that many days back.
		String[] next = DateCalculator.getDate(3, DateCalculator.Period.ARROW_DAYS);
		assertEquals(3, next.length);
		String today = DateCalculator.getDate(0, DateCalculator.Period.NORMAL)[0];
		for (int i = 0; i < 3; i++)
			assertEquals(DateCalculator.addDaysToSpecificDate(i + 1, today), next[i]);
		assertEquals(DateCalculator.addDaysToSpecificDate(-2, today), DateCalculator.getDate(-2, DateCalculator.Period.ARROW_DAYS)[0]);
		// Ties today's date to the device calendar's year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), today.substring(0, 4));
	}

	@Test
	public void resourcesKeepTheIdsOfRJava() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Pins resource names and the app name string. It also checks that a string id looked up
		// by name at runtime equals the generated constant.
		assertEquals("com.lorvavo.footylivescores:layout/live", res.getResourceName(R.layout.live));
		assertEquals("com.lorvavo.footylivescores:id/listViewLiveActivity", res.getResourceName(R.id.listViewLiveActivity));
		assertEquals("Footy Live Scores", res.getString(R.string.app_name));
		assertEquals(R.string.engnoStandings, res.getIdentifier("engnoStandings", "string", "com.lorvavo.footylivescores"));
	}
}
