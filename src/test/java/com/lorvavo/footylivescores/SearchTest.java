/*
 * Drives the search screen end to end. Host serves a store of two leagues and three matches; the
 * live screen's Find button starts ActivitySearch; typing in its field narrows the list, which
 * rows() reads back as text. The assertions show that a query matches the start of a team-name
 * word, ignoring case, and that a league header appears only above matching matches. A tap then
 * starts ActivityEvent with the match id and sets ActivityEvent.visMatch, and the host is closed
 * in finally even when an assertion fails.
 */
package com.lorvavo.footylivescores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen from the live list's Find button: filtering as one types, and a tap opening the match. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void typingFiltersMatchesAndTapOpensOne() throws Exception {
		Host host = new Host(Host.store(
				"league|10|Premier League|england|44",
				"league|2|Primera Division|spain|34",
				"match|1001|10|0|12:00|1|Arsenal|3|Liverpool|FT|2:1|1:0|2:1",
				"match|1002|10|0|12:00|2|Chelsea|4|Everton",
				"match|2001|2|0|12:00|5|Real Madrid|7|Sevilla|FT|0:0|0:0|0:0"));
		try {
			ActivityLive live = host.startApp().get();
			live.findViewById(R.id.btnFind).performClick();
			Intent intent = shadowOf(live).getNextStartedActivity();
			assertEquals(ActivitySearch.class.getName(), intent.getComponent().getClassName());
			ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
			ListView list = (ListView) search.findViewById(R.id.searchList);
			Editable field = ((EditText) search.findViewById(R.id.txtSearchActivityField)).getText();
			String all = rows(list);
			// Five rows: two league headers followed by the three matches.
			assertEquals(5, list.getAdapter().getCount());

			// Only Liverpool has a word starting with "l"; Chelsea's l is inside the word.
			field.append("l");
			assertEquals("[Premier League] Arsenal-Liverpool", rows(list));
			// "lix" starts no team word, so even the league header goes.
			field.append("ix");
			assertEquals("", rows(list));
			// Shortening back to "li" brings the match back, so a deletion is searched anew rather
			// than narrowing the last empty result.
			field.delete(2, 3);
			assertEquals("[Premier League] Arsenal-Liverpool", rows(list));
			field.clear();
			// An empty field restores exactly the rows shown before any typing.
			assertEquals(all, rows(list));
			field.append("SE");
			// Case is ignored: "SE" finds Sevilla but not Chelsea, whose "se" is not at a word
			// start.
			assertEquals("[Primera Division] Real Madrid-Sevilla", rows(list));
			// a word corrected to a longer one, or a letter put in front, is searched anew
			field.replace(0, 2, "Chel");
			assertEquals("[Premier League] Chelsea-Everton", rows(list));
			// "verton" lies inside Everton, not at its start, so nothing matches until the E is
			// inserted in front.
			field.replace(0, 4, "verton");
			assertEquals("", rows(list));
			field.insert(0, "E");
			assertEquals("[Premier League] Chelsea-Everton", rows(list));

			// Replaces the whole text at once, leaving "ar", which only Arsenal starts with.
			field.replace(0, field.length(), "ar");
			assertEquals("[Premier League] Arsenal-Liverpool", rows(list));
			// Position 0 is the league header and position 1 is the match; its id 1001 travels as
			// the "mid" extra.
			list.performItemClick(null, 1, list.getAdapter().getItemId(1));
			Intent event = shadowOf(search).getNextStartedActivity();
			assertEquals(ActivityEvent.class.getName(), event.getComponent().getClassName());
			assertEquals(1001, event.getIntExtra("mid", 0));
			assertEquals(1001, ActivityEvent.visMatch.getId());
			ActivityEvent details = Robolectric.buildActivity(ActivityEvent.class, event).setup().get();
			assertEquals("Arsenal", ((TextView) details.findViewById(R.id.txtEventsClub1TeamName)).getText().toString());
		} finally {
			host.close();
		}
	}

	/** The rows as the list shows them: "[league]" and "left-right". */
	private static String rows(ListView list) {
		// Each row is rendered through getView with no recycled view, so the text checked is what
		// would be drawn, not only the adapter's data.
		ListAdapter adapter = list.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (i > 0)
				text.append(' ');
			// The view type decides which text views a row has: a league row has a name, a match
			// row has two team names.
			if (adapter.getItemViewType(i) == BaseItem.ITEM_TYPE_LEAGUE)
				text.append('[').append(((TextView) row.findViewById(R.id.txtLeagueName)).getText()).append(']');
			else
				text.append(((TextView) row.findViewById(R.id.txtTeamNameLeft)).getText()).append('-')
						.append(((TextView) row.findViewById(R.id.txtTeamNameRight)).getText());
		}
		return text.toString();
	}
}
