/*
 * Drives the My Teams screen as a user would and checks that followed teams are listed, filtered
 * and kept. Each scenario builds a Host over a one-league store, starts the live screen with
 * AlertsServiceTest.start and opens My Teams from its menu. It then clicks stars and types into
 * the add-team search, and reads the results back through list adapters. A restart means closing
 * the Host and building a new one, which clears the app's statics, so only what the app saved
 * survives.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import peks.android.sql.SqlDataCon;

/** My Teams: following by the star, the add-team search, keeping the list, the version-1 upgrade. */
@RunWith(RobolectricTestRunner.class)
public class FavTeamsTest {

	/**
	 * Each call makes a new temp file, so every simulated process gets a server on the same one
	 * league and one match.
	 */
	static File store() throws Exception {
		return Host.store("league|1|Premier League|england|44",
				"match|101|1|0|12:00|4|Manchester United|3|Liverpool");
	}

	@Test
	public void followsByStarFromTheFilteredAddListAndKeepsTheListAcrossRestarts() throws Exception {
		// The variable is reassigned at each restart; earlier Hosts are closed in the body, and
		// the finally closes whichever one is current when the test ends.
		Host host = new Host(store());
		try {
			ActivityController<ActivityLive> live = AlertsServiceTest.start(host);
			ActivityController<ActivityFavTeams> teams = openMyTeams(host, live);
			ListView followed = (ListView) teams.get().findViewById(R.id.lvFavTeams);
			assertEquals(0, followed.getAdapter().getCount());

			teams.get().findViewById(R.id.btnMyTeamsAddTeam).performClick();
			// Stopping My Teams while the add screen is open lets the later restart, start and
			// resume reload the followed list, as the Android lifecycle would.
			teams.pause().stop();
			ActivityController<ActivityAddNewTeam> add = Robolectric.buildActivity(ActivityAddNewTeam.class,
					shadowOf(teams.get()).getNextStartedActivity()).setup();
			ListView all = (ListView) add.get().findViewById(R.id.lvFavTeamsAddTeam);
			EditText search = (EditText) add.get().findViewById(R.id.txtFavTeamsAddTeam);
			assertEquals(16, all.getAdapter().getCount());
			search.setText("b");
			// Lower-case "b" matches capitalised names and "bA" still keeps Barcelona and Bayern,
			// so case is ignored; "Bo" then brings back Borussia, so each change filters the full
			// list again.
			assertEquals("[Barcelona, Spain, Bayern Munich, Germany, Borussia Dortmund, Germany]", names(all.getAdapter()));
			search.append("A");
			assertEquals("[Barcelona, Spain, Bayern Munich, Germany]", names(all.getAdapter()));
			search.setText("Bo");
			assertEquals("[Borussia Dortmund, Germany]", names(all.getAdapter()));
			search.setText("Chel");
			assertEquals("[Chelsea, England]", names(all.getAdapter()));
			search.setText("");
			assertEquals(16, all.getAdapter().getCount());
			// Positions 0 and 1 of the full list are Arsenal and Chelsea, as My Teams shows after
			// the restart; only the first star's toast is checked.
			star(all, 0);
			assertEquals(scoresme().getLocaledString("favTeamAdded"), ShadowToast.getTextOfLatestToast());
			star(all, 1);
			add.pause().stop().destroy();

			teams.restart().start().resume();
			assertEquals("[Arsenal, England, Chelsea, England]", names(followed.getAdapter()));
			ImageView logo = (ImageView) followed.getAdapter().getView(0, null, followed).findViewById(R.id.imgFavTeamLogo);
			assertEquals(R.drawable.noteamlogo, shadowOf(logo.getDrawable()).getCreatedFromResId());
			// Starring position 1 in My Teams unfollows Chelsea.
			star(followed, 1);
			assertEquals(scoresme().getLocaledString("favTeamDeled"), ShadowToast.getTextOfLatestToast());
			teams.pause().stop().destroy();
			live.pause().stop().destroy();
			host.close();

			// A new Host on a new store file acts as a new process: only Arsenal comes back, so
			// the unfollow was saved.
			host = new Host(store());
			live = AlertsServiceTest.start(host);
			teams = openMyTeams(host, live);
			followed = (ListView) teams.get().findViewById(R.id.lvFavTeams);
			assertEquals("[Arsenal, England]", names(followed.getAdapter()));
			star(followed, 0);
			teams.pause().stop().destroy();
			live.pause().stop().destroy();
			host.close();

			host = new Host(store());
			live = AlertsServiceTest.start(host);
			assertEquals(0, openMyTeams(host, live).get().<ListView>findViewById(R.id.lvFavTeams).getAdapter().getCount());
		} finally {
			host.close();
		}
	}

	@Test
	public void anInstallFromVersion1StartsWithItsFavouriteTeamFollowed() throws Exception {
		// The row holds only teamID, evType and a bare name; the list later shows "Real Madrid,
		// Spain", which is not the text stored here.
		ContentValues row = new ContentValues();
		row.put("teamID", 5);
		row.put("evType", "ST,SC");
		row.put("teamName", "Real Madrid");
		// The row is written through SqlDataCon before the Host clears that singleton, so the app
		// reaches it again through a new connection.
		assertTrue(SqlDataCon.getInstance(scoresme()).insert("favTeams", row));
		scoresme().getSharedPreferences("PREFERENCES", 0).edit().putBoolean(ActivityLive.KEY_FIRST_TIME, false).commit();
		Host host = new Host(store());
		try {
			ActivityController<ActivityLive> live = AlertsServiceTest.start(host);
			ListView followed = (ListView) openMyTeams(host, live).get().findViewById(R.id.lvFavTeams);
			assertEquals("[Real Madrid, Spain]", names(followed.getAdapter()));
			// The key is read with a default of true and comes back false, so the app has stored
			// it as false.
			assertEquals(false, host.app.getSharedPreferences("PREFERENCES", 0).getBoolean(ActivityLive.KEY_IS_UPGRADE_FROM_1, true));
		} finally {
			host.close();
		}
	}

	static ApplicationFootballLiveScores scoresme() {
		return (ApplicationFootballLiveScores) RuntimeEnvironment.getApplication();
	}

	/**
	 * Clicks My Teams in the live screen's menu and builds the activity from the intent that click
	 * started. It then pumps the Host for up to 10 seconds until the followed list has an adapter,
	 * and fails the test if it never gets one.
	 */
	static ActivityController<ActivityFavTeams> openMyTeams(Host host, ActivityController<ActivityLive> live) throws Exception {
		shadowOf(live.get()).clickMenuItem(R.id.menuLiveMyTeams);
		ActivityController<ActivityFavTeams> teams = Robolectric.buildActivity(ActivityFavTeams.class,
				shadowOf(live.get()).getNextStartedActivity()).setup();
		ListView list = (ListView) teams.get().findViewById(R.id.lvFavTeams);
		assertTrue(host.waitFor(() -> list.getAdapter() != null, 10000));
		return teams;
	}

	/**
	 * Builds a new view for the position through the adapter, with no recycled view, and clicks
	 * its star; it follows a team in the add list and unfollows one in My Teams.
	 */
	static void star(ListView list, int pos) {
		list.getAdapter().getView(pos, null, list).findViewById(R.id.btnAddToFav).performClick();
	}

	/**
	 * Each Team's name carries its country after a comma, so two teams print as four parts, e.g.
	 * "[Barcelona, Spain, Bayern Munich, Germany]".
	 */
	static String names(ListAdapter rows) {
		StringBuilder names = new StringBuilder("[");
		for (int i = 0; i < rows.getCount(); i++)
			names.append(i > 0 ? ", " : "").append(((Team) rows.getItem(i)).name);
		return names.append("]").toString();
	}
}
