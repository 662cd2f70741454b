/*
 * Checks the home-screen widget through Robolectric's ShadowAppWidgetManager, reusing
 * AlertsServiceTest to start the app and star matches as favourites. addWidget creates a
 * WidgetProvider instance and returns the view it fills. Later updates change that view, so each
 * check polls with host.waitFor. nextUpdate advances the widget by waiting for the
 * WidgetUpdateService alarm and firing it.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: the favourite matches one at a time, stepping, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void showsTheFavouritesOneAtATimeStepsThroughThemAndOpensTheTappedMatch() throws Exception {
		// Match 201 is in progress at minute 67 with a 2:1 score, and match 202 is finished at
		// 0:0.
		Host host = new Host(Host.store(AlertsServiceTest.LEAGUE,
				"match|201|1|0|12:00|1|Arsenal|2|Chelsea|67|2:1",
				"match|202|1|0|12:00|3|Liverpool|4|Manchester United|FT|0:0|0:0|0:0"));
		try {
			ListView list = (ListView) AlertsServiceTest.start(host).get().findViewById(R.id.listViewLiveActivity);
			AlertsServiceTest.star(list, 201);
			AlertsServiceTest.star(list, 202);

			View widget = addWidget(host);
			// shown joins minutes, left team, both goal counts and right team, so match 201 reads
			// "67 Arsenal 2 1 Chelsea".
			assertTrue(host.waitFor(() -> "67 Arsenal 2 1 Chelsea".equals(shown(widget)), 10000));
			// The live icon shows for the match in progress and is invisible for the finished one.
			assertEquals(View.VISIBLE, widget.findViewById(R.id.imgEventsLive).getVisibility());

			widget.findViewById(R.id.btnDownWidget).performClick();
			assertTrue(host.waitFor(() -> "FT Liverpool 0 0 Manchester United".equals(shown(widget)), 10000));
			assertEquals(View.INVISIBLE, widget.findViewById(R.id.imgEventsLive).getVisibility());
			widget.findViewById(R.id.btnUpWidget).performClick();
			// Stepping up returns to the first favourite.
			assertTrue(host.waitFor(() -> "Arsenal".equals(text(widget, R.id.txtWidgetTeamNameLeftTeam)), 10000));

			// Tapping the match area starts ActivityEvent for the match shown.
			widget.findViewById(R.id.widgetMVL).performClick();
			Intent open = shadowOf(host.app).getNextStartedActivity();
			assertEquals(ActivityEvent.class.getName(), open.getComponent().getClassName());
			ActivityController<ActivityEvent> event = Robolectric.buildActivity(ActivityEvent.class, open).setup();
			assertEquals("Arsenal", text(event.get().getWindow().getDecorView(), R.id.txtEventsClub1TeamName));
			// The event screen is taken through pause, stop and destroy before the host is closed.
			event.pause().stop().destroy();
		} finally {
			host.close();
		}
	}

	/** No favourites: "no matches"; the home screen re-applies each update onto the view it shows. */
	@Test
	public void withoutFavouritesItSaysThereAreNoMatchesUntilOneIsStarred() throws Exception {
		Host host = new Host(Host.store(AlertsServiceTest.LEAGUE, "match|201|1|0|12:00|1|Arsenal|2|Chelsea|67|2:1"));
		try {
			ListView list = (ListView) AlertsServiceTest.start(host).get().findViewById(R.id.listViewLiveActivity);
			View widget = addWidget(host);
			String none = ((ApplicationFootballLiveScores) host.app).getLocaledString("nomatchesMyGames");
			// With no favourites, the widget shows the text view and hides the match area.
			assertTrue(host.waitFor(() -> widget.findViewById(R.id.appwidget_text) != null
					&& widget.findViewById(R.id.widgetMVL).getVisibility() == View.GONE, 10000));
			assertEquals(none, text(widget, R.id.appwidget_text));

			AlertsServiceTest.star(list, 201);
			nextUpdate(host);
			assertTrue(host.waitFor(() -> "67 Arsenal 2 1 Chelsea".equals(shown(widget))
					&& widget.findViewById(R.id.widgetMVL).getVisibility() == View.VISIBLE
					&& widget.findViewById(R.id.appwidget_text) == null, 10000));

			// Starring the same match a second time removes it from the favourites, so the next
			// update shows "no matches" again.
			AlertsServiceTest.star(list, 201);
			nextUpdate(host);
			assertTrue(host.waitFor(() -> widget.findViewById(R.id.appwidget_text) != null
					&& widget.findViewById(R.id.widgetMVL).getVisibility() == View.GONE, 10000));
		} finally {
			host.close();
		}
	}

	/** The widget's 5 s update comes due; it is set once the update before it has shown. */
	private static void nextUpdate(Host host) throws Exception {
		// Waits until the alarm for the next update has been set, then fires it.
		assertTrue(host.waitFor(() -> AlertsServiceTest.alarmFor(host, WidgetUpdateService.class) != null, 10000));
		host.fireAlarms();
	}

	/** The home screen adds the widget: the provider gets its update, as from APPWIDGET_UPDATE. */
	private static View addWidget(Host host) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
		return widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout));
	}

	private static String shown(View widget) {
		return text(widget, R.id.txtWidgetMinutes) + " " + text(widget, R.id.txtWidgetTeamNameLeftTeam) + " "
				+ text(widget, R.id.txtWidgetResLeftTeam) + " " + text(widget, R.id.txtWidgetResRightTeam) + " "
				+ text(widget, R.id.txtWidgetTeamNameRightTeam);
	}

	private static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}
}
