/*
 * Lets the user search every known team by name prefix and mark favourites. The list adapter is
 * built over ActivityFavTeams.allTeams without flags, so that static list must already be filled
 * by ActivityFavTeams. Each edit in the search box narrows or rebuilds the adapter's rows, while
 * favourite toggling is handled inside the shared adapter. The button only hides the soft
 * keyboard.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

public class ActivityAddNewTeam extends ActivityAutoExit {
	/**
	 * Last trimmed search text, written by the text watcher on each change.
	 */
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteamsaddteam);
		final ListView lv = (ListView) findViewById(R.id.lvFavTeamsAddTeam);
		final EditText txtView = (EditText) findViewById(R.id.txtFavTeamsAddTeam);
		// The adapter filters a clone of allTeams, so removing rows here never shrinks the shared
		// list.
		final ActivityFavTeams.FavTeamsAdapter adapter = new ActivityFavTeams.FavTeamsAdapter(ActivityFavTeams.allTeams, this, false);
		lv.setAdapter(adapter);
		lv.setDividerHeight(0);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		ApplicationFootballLiveScores scoresme = (ApplicationFootballLiveScores) getApplication();
		txtView.setText("");
		txtView.setHint(scoresme.getLocaledString("SearchForTeam"));
		txtView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Characters added at the end can only narrow a prefix match, so the current rows
				// are filtered further. Any other change restarts from the full list, because rows
				// removed earlier may match again.
				if (before == 0 && start + count == s.length()) {
					if (adapter != null) {
						// Trimming means leading or trailing spaces do not count toward the
						// prefix.
						query = s.toString().trim();
						adapter.filterByName(query);
						adapter.notifyDataSetChanged();
					}
				}
				else {
					if (adapter != null) {
						query = s.toString().trim();
						// A fresh copy of the full list comes back first: deleting the last "r" of
						// "Arr" must bring back teams starting "Ar" that the longer query had
						// removed.
						adapter.setItems(ActivityFavTeams.allTeams);
						adapter.filterByName(query);
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		final ImageButton btn = (ImageButton) findViewById(R.id.btnFavTeamsAddTeam);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list's window token is used; it belongs to the same window as the search
				// box, so the keyboard closes.
				imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Selecting a view is what starts marquee scrolling in a TextView set to marquee.
	 */
	public void scrollTextView(View v) {
		v.setSelected(true);
	}
}
