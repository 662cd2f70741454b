package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The days come from the match server through ServiceDatabaseFiller, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoadTest {

	static final String[] STORE = {
			"prio|10|2|1", "prio|20|1|3", "prio|30|3|2",
			"league|10|Alpha League|england|44", "league|20|Beta League|spain|34", "league|30|Gamma League|italy|39",
			"match|1|10|0|12:00|1|Arsenal|2|Chelsea|FT|2:1|1:0|2:1",
			"match|2|20|0|12:00|5|Real Madrid|6|Barcelona|55|1:1|1:0",
			"match|3|30|0|12:00|13|Juventus|14|AC Milan"};

	private static String today() {
		return ApplicationFootballLiveScores.getCurrDate();
	}

	private static String rows() {
		StringBuilder rows = new StringBuilder();
		for (BaseItem item : ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues)
			rows.append(item instanceof League ? ((League) item).getLeagueName()
					: " " + ((Match) item).getStatus() + " " + ((Match) item).getCurrResult()).append("|");
		return rows.toString();
	}

	private static void start(Host host, int action) {
		host.app.startService(new Intent(host.app, ServiceDatabaseFiller.class).putExtra("ACTION", action));
	}

	@Test
	public void dayIsLoadedInPriorityOrderAndLiveScoresArePolled() throws Exception {
		File store = Host.store(STORE);
		Host host = new Host(store);
		try {
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today()), 30000));
			String kickOff = ((Match) ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues.get(5)).getStatus();
			assertEquals("Beta League| 55 1 : 1|Alpha League| FT 2 : 1|Gamma League| " + kickOff + " ? : ?|", rows());
			assertTrue(kickOff.matches("\\d\\d:\\d\\d"));
			assertEquals(ApplicationFootballLiveScores.allMatches.get(today()), ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues);

			STORE[7] = "match|2|20|0|12:00|5|Real Madrid|6|Barcelona|78|2:1|1:0";
			Host.rewrite(store, STORE);
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("DownloadAllDaysThread"))
					thread.interrupt(); // the 40 s between two polls are up
			assertTrue(host.waitFor(() -> rows().contains(" 78 2 : 1|"), 30000));
		} finally {
			host.close();
		}
	}

	@Test
	public void hiddenLeaguesStayHiddenAfterARestart() throws Exception {
		Host host = new Host(Host.store(STORE));
		try {
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today()), 30000));
			host.app.startService(new Intent(host.app, ServiceDatabaseFiller.class)
					.putExtra("ACTION", ServiceDatabaseFiller.ACTION_ADD_HIDDEN_LEAGUE).putExtra("LG_ID", 30));
			host.pump();
			host.app.stopService(new Intent(host.app, ServiceDatabaseFiller.class));
			host.pump();

			ApplicationFootballLiveScores.cachedDates.clear();
			ServiceDatabaseFiller.hiddenLeagues = null;
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today()), 30000));
			ArrayList<BaseItem> hidden = ApplicationFootballLiveScores.cachedDates.get(today()).hiddenLeagues;
			assertEquals(2, hidden.size());
			assertEquals(30, hidden.get(0).getId());
			assertEquals(4, ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues.size());
		} finally {
			host.close();
		}
	}
}
