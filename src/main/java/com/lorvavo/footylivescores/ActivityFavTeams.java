/*
 * Shows the user's favourite teams and keeps two static lists shared with the add-team screen:
 * allTeams, read from a pipe-separated asset, and favTeams, the teams whose ids SingletonFavTeams
 * returns as favourites. onCreate starts a background task that loads the ids and then the asset
 * behind a progress dialog, and only after it ends is the adapter built over favTeams. Toggling
 * the star in any row updates the Team, favTeams and SingletonFavTeams together. onStart copies
 * favTeams into the adapter again, so changes made on the add-team screen appear on return.
 */
package com.lorvavo.footylivescores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class ActivityFavTeams extends ActivityAutoExit {

	FavTeamsAdapter adapter;

	public static final String FILE_MAIN_NOMENCLATURE = "nomenclature.txt";

	/**
	 * Filled only while empty, so once per process; both screens share the same Team objects, so
	 * an isFav change made on one is seen on the other.
	 */
	public static ArrayList<Team> allTeams = new ArrayList<Team>();
	public static ArrayList<Team> favTeams = new ArrayList<Team>();
	/**
	 * Read in the background task before the asset is parsed, because parsing checks each id
	 * against it.
	 */
	private ArrayList<Integer> favTeamsIds;

	/**
	 * Static so the static adapter class can get localized strings; set in onCreate before the
	 * load task starts.
	 */
	static ApplicationFootballLiveScores scoresme;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteams);
		try {
			// Analytics failures are swallowed so they cannot stop the screen from opening.
			ApplicationFootballLiveScores.analyticsTracker.trackPageView("/MyTeams");
		}
		catch (Exception e) {
		}
		scoresme = (ApplicationFootballLiveScores) getApplication();

		new LoadAllTeamsAndFavTeamsIdsTask().execute();

		TextView btnAddTeam = (TextView) findViewById(R.id.btnMyTeamsAddTeam);
		btnAddTeam.setText(scoresme.getLocaledString("AddTeam"));
		btnAddTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityFavTeams.this, ActivityAddNewTeam.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// adapter stays null until the load task finishes, as on the first onStart right after
		// onCreate.
		if (adapter != null) {
			adapter.setItems(favTeams);
		}
	}

	public void scrollTextView(View v) {
		v.setSelected(true);
	}

	public static class FavTeamsAdapter extends BaseAdapter {

		ArrayList<Team> items;
		Context cnt;
		boolean needsToShowFlags;

		public FavTeamsAdapter(ArrayList<Team> items, Context cnt, boolean showFlags) {
			this.needsToShowFlags = showFlags;
			this.cnt = cnt;
			// The adapter keeps a shallow clone: filterByName removes rows only from this copy,
			// while the Team objects stay shared.
			this.items = (ArrayList<Team>) items.clone();
		}

		public void setItems(ArrayList<Team> items) {
			this.items = (ArrayList<Team>) items.clone();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Keeps only teams whose name starts with filter, ignoring case: "ars" keeps "Arsenal" and
		 * drops "Chelsea", and a name shorter than the filter is dropped. An empty filter keeps
		 * every team, since a zero-length region always matches. It only removes rows, so a wider
		 * filter needs setItems first.
		 */
		public void filterByName(String filter) {
			for (Iterator<Team> iter = items.iterator(); iter.hasNext();) {
				Team currTeam = iter.next();
				if (!currTeam.name.regionMatches(true, 0, filter, 0, filter.length())) {
					iter.remove();
				}
			}
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The row position also serves as the item id.
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder kept in the view's tag instead of looking up
			// child views again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.team, null);
				holder.txtFavTeamName = (TextView) convertView.findViewById(R.id.txtFavTeamName);
				holder.btnAddToFav = (ImageView) convertView.findViewById(R.id.btnAddToFav);
				holder.imgFlag = (ImageView) convertView.findViewById(R.id.imgFavTeamLogo);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Team currTeam = (Team) getItem(position);
			String curName = currTeam.name;
			holder.txtFavTeamName.setText(curName);

			if (currTeam.isFav) {
				holder.btnAddToFav.setImageResource(R.drawable.add_to_fav_active);
			}
			else {
				holder.btnAddToFav.setImageResource(R.drawable.add_to_fav);
			}

			// The listener is set again on every bind, so a recycled row toggles the team it now
			// shows.
			holder.btnAddToFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changing favTeams, SingletonFavTeams and isFav together keeps the list, the
					// stored ids and the icon in step; the icon is changed on the clicked view
					// directly instead of rebinding the row.
					if (currTeam.isFav) {
						if (favTeams != null) {
							favTeams.remove(currTeam);
						}
						SingletonFavTeams.removeFavTeam(currTeam.id);
						currTeam.isFav = false;
						((ImageView) v).setImageResource(R.drawable.add_to_fav);
						Toast.makeText(cnt, scoresme.getLocaledString("favTeamDeled"), Toast.LENGTH_SHORT).show();
					}
					else {
						if (favTeams != null) {
							favTeams.add(currTeam);
						}
						SingletonFavTeams.addFavTeam(currTeam.id);
						currTeam.isFav = true;
						((ImageView) v).setImageResource(R.drawable.add_to_fav_active);
						Toast.makeText(cnt, scoresme.getLocaledString("favTeamAdded"), Toast.LENGTH_SHORT).show();
					}

				}
			});
			if (needsToShowFlags) {
				// The placeholder replaces any logo a recycled row still holds before
				// loadLittleLogo is called with this team's id.
				holder.imgFlag.setImageResource(R.drawable.noteamlogo);
				ApplicationFootballLiveScores.loadLittleLogo(currTeam.id, holder.imgFlag);
			}
			else {
				holder.imgFlag.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView txtFavTeamName;
			public ImageView imgFlag;
			public ImageView btnAddToFav;
		}

	}

	class LoadAllTeamsAndFavTeamsIdsTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ActivityFavTeams.this);
			pDialog.setMessage(scoresme.getLocaledString("Loading"));
			// Not cancelable, so the user waits for the load that initListView depends on.
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Ids come first because loadAllTeamsFromNomenclature marks each parsed team by
			// checking them.
			favTeamsIds = SingletonFavTeams.getFavTeamsIds(ActivityFavTeams.this);
			loadAllTeamsFromNomenclature();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					try {
						pDialog.dismiss();
					}
					catch (Exception e) {
					}
				}
			}
			// The adapter is built only now, so it clones favTeams after it has been filled.
			initListView();
			super.onPostExecute(result);
		}

		private void loadAllTeamsFromNomenclature() {
			// On later visits parsing is skipped, so favTeams is not rebuilt and the ids just read
			// are not applied to it.
			if (allTeams.isEmpty()) {
				try {
					InputStream is = getAssets().open(FILE_MAIN_NOMENCLATURE);
					BufferedReader bfr = new BufferedReader(new InputStreamReader(is));

					// Each line: id|name|extra
					String line;
					while ((line = bfr.readLine()) != null) {
						// The pipe is escaped because split takes a regex: "7|Alpha|b" gives id 7
						// and the strings "Alpha" and "b" for Team, while a line with fewer than
						// three fields throws.
						String[] items = line.split("\\|"); 
						int id = Integer.parseInt(items[0]);
						boolean isFav = favTeamsIds.contains(id);
						Team tm = new Team(items[1], items[2], id, isFav);
						if (isFav) {
							favTeams.add(tm);
						}
						allTeams.add(tm);
					}
					bfr.close();
					is.close();
				}
				catch (Exception e) {
					// Any read or parse error turns into a RuntimeException on the background
					// thread.
					throw new RuntimeException(e);
				}
			}
		}
	}

	public void initListView() {
		ListView lv = (ListView) findViewById(R.id.lvFavTeams);
		// true shows team logos in this screen's rows.
		adapter = new ActivityFavTeams.FavTeamsAdapter(favTeams, this, true);
		lv.setAdapter(adapter);
		lv.setDividerHeight(0);
	}
}
