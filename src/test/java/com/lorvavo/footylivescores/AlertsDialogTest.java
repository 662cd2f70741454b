/*
 * Drives the per-match alerts dialog through ActivityLive under Robolectric. A Host with one
 * league and two matches is started, a match row is long-pressed, and child 6 of the popup's track
 * opens the dialog. The tests read the ticks back, change them, confirm or cancel, and check what
 * is stored in the FavService.PREF_UNIQUE_ALERTS preferences under the match id plus "EVTYPE".
 * After closes the activity first and then the host, even when closing the activity throws.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertsDialogTest {

	/** defaultAlerts ticks every kind but CR (index 1). */
	private static final String DEFAULTS = "10111111111111";

	private Host host;
	private ActivityController<ActivityLive> live;

	@After
	public void close() {
		try {
			// live is set only by start, so each test must call start before anything can fail.
			live.pause().stop().destroy();
		} finally {
			host.close();
		}
	}

	private void start() throws Exception {
		// Matches 501 and 502 both belong to league 1; 501 has extra fields after the teams and
		// 502 doesn't.
		host = new Host(Host.store("league|1|Premier League|england|44",
				"match|501|1|0|12:00|1|Arsenal|3|Liverpool|67|1:0|1:0",
				"match|502|1|0|15:00|2|Chelsea|4|Everton"));
		live = host.startApp();
	}

	/** Long-presses the match row whose left team is lTeam and picks the match action "alerts". */
	private AlertDialog alerts(String lTeam) throws Exception {
		ListView list = (ListView) live.get().findViewById(R.id.listViewLiveActivity);
		ListAdapter rows = list.getAdapter();
		// Scans the adapter because league rows share the list with match rows, and builds the row
		// view as the list would before long-pressing it.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof Match && ((Match) rows.getItem(i)).getlTeamName().equals(lTeam)) {
				View row = rows.getView(i, null, list);
				assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, i, rows.getItemId(i)));
				ViewGroup track = (ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
				// With the left grip at child 0, child 6 is the sixth action added to the popup.
				track.getChildAt(6).performClick();
				// Lets posted work run so the dialog exists before it is read.
				host.pump();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(dialog.isShowing());
				return dialog;
			}
		throw new AssertionError("no row for " + lTeam);
	}

	/** The ticks, each row made as scrolling to it would make it. */
	private static String ticks(AlertDialog dialog) {
		ListView list = dialog.getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			list.getAdapter().getView(i, null, list);
			s.append(list.isItemChecked(i) ? '1' : '0');
		}
		return s.toString();
	}

	private String saved(int mid) {
		return host.app.getSharedPreferences("FavService.PREF_UNIQUE_ALERTS", Context.MODE_PRIVATE).getString(mid + "EVTYPE", null);
	}

	@Test
	public void ticksAreSavedForThatMatchAndShownAgain() throws Exception {
		start();
		AlertDialog dialog = alerts("Arsenal");
		assertEquals(host.app.getString(R.string.engSubscribeFor), shadowOf(dialog).getTitle().toString());
		assertEquals(host.app.getString(R.string.engst), shadowOf(dialog).getItems()[0].toString());
		assertEquals(DEFAULTS, ticks(dialog));
		// Clicks toggle, so item 1 goes on and item 2 goes off, leaving only index 2 unticked, as
		// the later ticks read back show.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertEquals("ST,CR,HT,HR,FR,YC,RC,ET,ER,PNS,PS,MP,PP,CN", saved(501));

		// The saved choice belongs to match 501 only; match 502 still opens with the defaults.
		assertEquals("11011111111111", ticks(alerts("Arsenal")));
		assertEquals(DEFAULTS, ticks(alerts("Chelsea")));
	}

	/** Cancel keeps what was saved; nothing ticked falls back to the defaults next time. */
	@Test
	public void cancelAndEmptyTicksKeepDefaults() throws Exception {
		start();
		AlertDialog dialog = alerts("Arsenal");
		// Unticking and then cancelling must leave nothing stored for 501.
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.pump();
		assertNull(saved(501));
		assertEquals(DEFAULTS, ticks(alerts("Arsenal")));

		// alerts has just reopened the dialog for 501, so the latest dialog is that fresh one.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Unticks every default so nothing is ticked; saving that stores nothing, and the dialog
		// opens again with the defaults.
		for (int i = 0; i < DEFAULTS.length(); i++)
			if (DEFAULTS.charAt(i) == '1')
				shadowOf(dialog).clickOnItem(i);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertNull(saved(501));
		assertEquals(DEFAULTS, ticks(alerts("Arsenal")));
	}
}
