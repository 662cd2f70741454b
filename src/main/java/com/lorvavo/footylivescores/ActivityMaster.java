/*
 * Shows a ranked goalscorer table for the league left in
 * ApplicationFootballLiveScores.leagueTempLeague. onCreate binds an empty row list to a
 * SimpleAdapter, fills the header from the league, and starts GetGoalscorersTask, which downloads
 * and parses the scorers on a worker thread. onPostExecute then appends the rows and refreshes the
 * adapter, or closes the screen with a message when none came back. lid must be set before the
 * task starts, because doInBackground builds its request path from it.
 */
package com.lorvavo.footylivescores;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity - goalscorers of one league
 */
public class ActivityMaster extends ActivityAutoExit{
	ApplicationFootballLiveScores scoresme;
	/**
	 * from and to pair up by index: each row map's POS, PLAYER, TEAM and GOALS values go into the
	 * four views of goalscorer_row in that same order.
	 */
	String[] from = {"POS","PLAYER","TEAM","GOALS"};
	int [] to ={R.id.standPos,R.id.standTName,R.id.standPos1,R.id.standPt};
	/**
	 * The adapter keeps this very list, so rows are added to it in place; assigning a new list to
	 * the field would leave the adapter showing the old, empty one.
	 */
	ArrayList<HashMap<String, String>> items =new ArrayList<HashMap<String, String>>();
	SimpleAdapter mAdapter;
	League currLeague;
	int lid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can only be requested before
        // content is set; the task turns this spinner on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.goalscorer);
		scoresme = (ApplicationFootballLiveScores) getApplication();
		ApplicationFootballLiveScores.updateTitleBar(ActivityMaster.this,scoresme.isNetworkAvaliable(), scoresme.getLocaledString("Goalscorers"));
		((TextView) findViewById(R.id.txtGoalScorerPlayer)).setText(scoresme.getLocaledString("GSPlayer"));
		((TextView) findViewById(R.id.txtGoalScorerGoals)).setText(scoresme.getLocaledString("GSGoal"));
        mAdapter = new SimpleAdapter(this, items, R.layout.goalscorer_row, from, to);
        ((ListView) findViewById(R.id.goalmastersList)).setAdapter(mAdapter);
        try{
        	// The league is handed over through a static field, as for the standings.
        	currLeague=ApplicationFootballLiveScores.leagueTempLeague;
    		// A null static league throws here, before the task starts, and the outer catch turns
    		// that into a toast and finish.
    		lid = currLeague.getId();
            new GetGoalscorersTask().execute(new Object());
            // The flag-and-country key names a string resource; when none exists getIdentifier
            // returns 0, getString throws, and the label is left blank.
            try{
            	((TextView) findViewById(R.id.txtGscorerLeagueCountryName)).setText(getResources().getString(getResources().getIdentifier(currLeague.getFlagAndCountryName(), "string","com.lorvavo.footylivescores")));
            }catch(Exception e){
            	((TextView) findViewById(R.id.txtGscorerLeagueCountryName)).setText("");
            }
            // The same key is looked up as a drawable; when it is missing the noimage picture is
            // shown.
            try{
            ((ImageView) findViewById(R.id.imgGscorerFlag)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(currLeague.getFlagAndCountryName(), "drawable","com.lorvavo.footylivescores")));
            }catch(Exception e){
            	((ImageView) findViewById(R.id.imgGscorerFlag)).setImageResource(R.drawable.noimage); 
            }
            ((TextView) findViewById(R.id.txtGscorerLeagueName)).setText(currLeague.getLeagueName());
        }catch(Exception e){
        	Toast.makeText(ActivityMaster.this, "Internal error", Toast.LENGTH_LONG).show();
        	finish();
        }
    }

    /**
     * Loads the league's goalscorers off the UI thread: element 1 of the answer holds
     * "scorers" with "scorer 1".."scorer n" in rank order.
     */
    class GetGoalscorersTask extends AsyncTask<Object, Object, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Object... arg0) {
			ArrayList<HashMap<String, String>> rows=new ArrayList<HashMap<String, String>>();
			// The league id goes into the path, so league 44 asks for
			// /JSON/Goalscorers/goalscorers-44.zip.
			String json=ServiceDatabaseFiller.getStringFromServer("/JSON/Goalscorers/goalscorers-"+lid+".zip");
			try {
				JSONObject scorers=new JSONArray(json).getJSONObject(1).getJSONObject("scorers");
				int sze=scorers.length();
				// Keys are read by number, so the rank comes from the key: with three scorers the
				// loop reads "scorer 1" to "scorer 3" and POS gets 1, 2, 3. A missing key or field
				// throws and ends the loop, keeping the rows parsed so far.
				for(int k=1;k<=sze;k++){
					JSONObject scr=scorers.getJSONObject("scorer "+k);
					HashMap<String,String> map =new HashMap<String,String>();
					map.put("POS", "" + k);
					map.put("PLAYER", scr.getString("player"));
					map.put("TEAM", scr.getString("team"));
					map.put("GOALS", scr.getString("goals"));
					rows.add(map);
				}
			} catch (Exception e1) {
				// Any failure, whether no answer, bad JSON or a missing field, returns the rows
				// built up to that point, possibly none, which onPostExecute treats as no data.
				e1.printStackTrace();
			}
			return rows;
		}
		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
			setProgressBarIndeterminateVisibility(false);
			// An empty result closes the screen instead of showing a bare header.
			if(rows.isEmpty()){
				Toast.makeText(ActivityMaster.this, scoresme.getLocaledString("noGoalscorers"), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			items.addAll(rows);
			mAdapter.notifyDataSetChanged();
		}
    }
}
