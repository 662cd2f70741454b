/*
 * Runs ServiceDatabaseFiller as the app starts it, with Host serving the STORE lines. The outcome
 * is read from the static maps ApplicationFootballLiveScores.cachedDates and allMatches, which the
 * app's threads fill and the tests read. Covered: league order by priority, polling of a live
 * score, hidden leagues surviving a restart, and half-received downloads not replacing loaded
 * data. breakingOff puts a second local server in front that truncates every body except .md5
 * sums. Loading runs off the test thread, so every check waits through host.waitFor with a 30 s
 * limit.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The days come from the match server through ServiceDatabaseFiller, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoadTest {

	/**
	 * The asserted order (Beta, Alpha, Gamma) follows the second field of the prio lines: 1, 2, 3.
	 * The array is static, and the polling test overwrites entry 7 without restoring it, so other
	 * tests read whichever form it holds when they run.
	 */
	static final String[] STORE = {
			"prio|10|2|1", "prio|20|1|3", "prio|30|3|2",
			"league|10|Alpha League|england|44", "league|20|Beta League|spain|34", "league|30|Gamma League|italy|39",
			"match|1|10|0|12:00|1|Arsenal|2|Chelsea|FT|2:1|1:0|2:1",
			"match|2|20|0|12:00|5|Real Madrid|6|Barcelona|55|1:1|1:0",
			"match|3|30|0|12:00|13|Juventus|14|AC Milan"};

	private static String today() {
		// The app's own current-date key, under which cachedDates holds today's day.
		return ApplicationFootballLiveScores.getCurrDate();
	}

	private static String rows() {
		// Writes a league as "name|" and a match as " status score|", the form every assertion in
		// this class compares.
		StringBuilder rows = new StringBuilder();
		for (BaseItem item : ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues)
			rows.append(item instanceof League ? ((League) item).getLeagueName()
					: " " + ((Match) item).getStatus() + " " + ((Match) item).getCurrResult()).append("|");
		return rows.toString();
	}

	private static void start(Host host, int action) {
		host.app.startService(new Intent(host.app, ServiceDatabaseFiller.class).putExtra("ACTION", action));
	}

	/** Becomes the app's server: answers as the stand-in does, but every answer except a sum (.md5) breaks off halfway. */
	private static HttpServer breakingOff(Host host) throws Exception {
		// Port 0 lets the system choose a free port, read back below through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Each request is forwarded to the host's server and its whole body fetched first, so
			// the content is genuine and only the length sent differs.
			byte[] body = new URL(host.server.url() + path).openStream().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			// The declared length is the full body, but only half is written for any path not
			// ending in .md5. The client therefore sees a cut-off body, while the sums still
			// arrive whole.
			exchange.getResponseBody().write(body, 0, path.endsWith(".md5") ? body.length : body.length / 2);
			exchange.close();
		});
		http.start();
		// Both server URLs are pointed at this server and isServerURLSet is set, so requests on
		// either URL come here.
		ApplicationFootballLiveScores.isServerURLSet = true;
		ApplicationFootballLiveScores.SERVER_URL = ApplicationFootballLiveScores.SERVER_SECOND_URL = "http://127.0.0.1:" + http.getAddress().getPort();
		return http;
	}

	@Test
	public void dayIsLoadedInPriorityOrderAndLiveScoresArePolled() throws Exception {
		File store = Host.store(STORE);
		Host host = new Host(store);
		try {
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today()), 30000));
			// Row 5 is Gamma League's only match, which has no status in the store; its shown
			// status is its kick-off time, which depends on the time zone, so only its hh:mm form
			// is checked.
			String kickOff = ((Match) ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues.get(5)).getStatus();
			// Beta League leads on priority. The unplayed match shows "? : ?" as its score.
			assertEquals("Beta League| 55 1 : 1|Alpha League| FT 2 : 1|Gamma League| " + kickOff + " ? : ?|", rows());
			assertTrue(kickOff.matches("\\d\\d:\\d\\d"));
			assertEquals(ApplicationFootballLiveScores.allMatches.get(today()), ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues);

			// Moves the live match to minute 78 at 2:1, and rewrites the store the host serves.
			STORE[7] = "match|2|20|0|12:00|5|Real Madrid|6|Barcelona|78|2:1|1:0";
			Host.rewrite(store, STORE);
			// Interrupting the polling thread ends its wait early, so the changed score is fetched
			// within the 30 s limit.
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
			// Hides Gamma League, id 30, through the service itself.
			host.app.startService(new Intent(host.app, ServiceDatabaseFiller.class)
					.putExtra("ACTION", ServiceDatabaseFiller.ACTION_ADD_HIDDEN_LEAGUE).putExtra("LG_ID", 30));
			host.pump();
			assertEquals("30", ApplicationFootballLiveScores.getStringFromFile(ServiceDatabaseFiller.FILE_HIDDEN_LEAGUES + ServiceDatabaseFiller.FILE_EXTENSION, host.app, false)); // saved before any onDestroy
			host.app.stopService(new Intent(host.app, ServiceDatabaseFiller.class));
			host.pump();

			// Clearing cachedDates and the static hiddenLeagues leaves only the saved file, so the
			// restart must read the hidden league back from it.
			ApplicationFootballLiveScores.cachedDates.clear();
			ServiceDatabaseFiller.hiddenLeagues = null;
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today()), 30000));
			ArrayList<BaseItem> hidden = ApplicationFootballLiveScores.cachedDates.get(today()).hiddenLeagues;
			// The two hidden items are league 30 followed by its match. The four active rows are
			// the other two leagues and their matches.
			assertEquals(2, hidden.size());
			assertEquals(30, hidden.get(0).getId());
			assertEquals(4, ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues.size());
		} finally {
			host.close();
		}
	}

	@Test
	public void aDayWhoseNewDownloadBreaksOffKeepsItsSavedMatches() throws Exception {
		Host host = new Host(Host.store(STORE));
		HttpServer breaking = null;
		try {
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today()), 30000));
			String loaded = rows();
			breaking = breakingOff(host);
			// With no stored sum to compare against, the app cannot skip the download, and so goes
			// through the breaking server.
			host.app.getSharedPreferences(ServiceDatabaseFiller.FILE_MD5, 0).edit().clear().commit(); // the day's sum is new
			// A new cachedDates entry marks the reload as done. The rows must still equal those
			// loaded before the broken download.
			Object before = ApplicationFootballLiveScores.cachedDates.get(today());
			host.app.startService(new Intent(host.app, ServiceDatabaseFiller.class)
					.putExtra("ACTION", ServiceDatabaseFiller.ACTION_LOAD_THIS_DATE_NEXT).putExtra("date", today()));
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.get(today()) != before, 30000));
			assertEquals(loaded, rows());
		} finally {
			if (breaking != null)
				breaking.stop(0);
			host.close();
		}
	}

	@Test
	public void prioritiesWhoseDownloadBrokeOffAreFetchedAtTheNextStart() throws Exception {
		File store = Host.store(STORE);
		Host host = new Host(store);
		// Here the breaking server is in place before the first start, so every download except
		// the sums breaks off. Eleven cached days show that this run has finished.
		HttpServer breaking = breakingOff(host);
		try {
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.size() == 11, 30000)); // all its days are done
		} finally {
			breaking.stop(0);
			host.close();
		}
		// A second Host over the same store file starts with the normal server. The priorities
		// that broke off must be fetched now, which puts all six rows back with Beta League first.
		host = new Host(store);
		try {
			start(host, ServiceDatabaseFiller.ACTION_START);
			assertTrue(host.waitFor(() -> ApplicationFootballLiveScores.cachedDates.containsKey(today())
					&& ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues.size() == 6, 30000));
			assertEquals(20, ApplicationFootballLiveScores.cachedDates.get(today()).activeLeagues.get(0).getId()); // Beta League leads
		} finally {
			host.close();
		}
	}
}
