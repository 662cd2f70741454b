/*
 * Shows one league's standings table. onCreate takes the league from a static field on the
 * application class, fills the localized headers, the flag and the names, and starts a background
 * task that downloads the standings JSON for the league id. The task turns each place into a
 * string map and publishes the maps one at a time. The progress callback runs on the UI thread,
 * appends each map to the shared items list and refreshes the adapter, so rows appear as they are
 * parsed. When the task ends, onPostExecute looks up the league id in colorMap and tags top and
 * bottom rows with a zone number under key "C", which the adapter turns into a row background.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity - standings
 */
public class ActivityStandings extends ActivityAutoExit{
	ListView lv;
	private static String TAG = "Standings Activity"; 
	public static final String EXTRA_LEAGUE_NAME = "NAME";
	public static final String EXTRA_LEAGUE_ID = "LID";
    private static final int LEAGUEID_DB_STANDINGS_COLUMN_ID = 0;
    private static final int PLACE_DB_STANDINGS_COLUMN_ID = 1;
    private static final int TEAM_DB_STANDINGS_COLUMN_ID = 2;
    private static final int CLUBID_DB_STANDINGS_COLUMN_ID = 3;
    private static final int P_DB_STANDINGS_COLUMN_ID = 4;
    private static final int W_DB_STANDINGS_COLUMN_ID = 5;
    private static final int DDB_STANDINGS_COLUMN_ID = 6;
    private static final int LDB_STANDINGS_COLUMN_ID = 7;
    private static final int FA1DB_STANDINGS_COLUMN_ID = 8;
    private static final int FA2DB_STANDINGS_COLUMN_ID = 9; 
    private static final int TEAMPOINTSDB_STANDINGS_COLUMN_ID = 10;
    private static final int ADDEDDB_STANDINGS_COLUMN_ID = 11;
	/**
	 * Application instance, used for the network state in the title bar and for every localized
	 * label.
	 */
	ApplicationFootballLiveScores scoresme;
	/**
	 * An AsyncTask instance can be executed only once, so each activity instance creates and runs
	 * its own.
	 */
	GetStandingsTask task;
	/**
	 * Lists the row-map keys that doInBackground writes, in the same order as the matching view
	 * ids in to.
	 */
	String[] from = {"POS","TNAME","P","W","D","L","FA","PT"};
	int [] to ={R.id.standPos,R.id.standTName,R.id.standP,R.id.standW,R.id.standD,R.id.standL,R.id.standFA,R.id.standPt};
	/**
	 * One map per table place, top place first. Maps are appended only in onProgressUpdate on the
	 * UI thread, and onPostExecute later adds key "C". The adapter reads this list directly for
	 * its count and its rows.
	 */
	ArrayList<HashMap<String, String>> items =new ArrayList<HashMap<String, String>>();
	ArrayList<Integer> colors =new ArrayList<Integer>();
	/**
	 * League id mapped to five counts: the first three are zones filled from the top of the table
	 * and the last two are zones filled from the bottom. The instance initializer at the end of
	 * the class fills it.
	 */
	HashMap<Integer,Integer[]> colorMap=new HashMap<Integer,Integer[]>();
	CustomAdapter mAdapter;
	League currLeague;
	/**
	 * Copied from currLeague in onCreate before the task starts, and read by doInBackground on the
	 * background thread.
	 */
	int lid;
    /**
     * Builds the screen and starts loading. If anything in the league block throws, the user sees
     * a toast and the activity closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. This enables the
        // title-bar spinner that the task shows and hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.standings);
		scoresme = (ApplicationFootballLiveScores) getApplication();
		ApplicationFootballLiveScores.updateTitleBar(ActivityStandings.this,scoresme.isNetworkAvaliable(), scoresme.getLocaledString("Standings"));
       // add at runtime
			((TextView) findViewById(R.id.standD)).setText(scoresme.getLocaledString("LRECD"));
			((TextView) findViewById(R.id.standFA)).setText(scoresme.getLocaledString("LRECFA"));
			((TextView) findViewById(R.id.standL)).setText(scoresme.getLocaledString("LRECL"));
			((TextView) findViewById(R.id.standP)).setText(scoresme.getLocaledString("LRECP"));
			((TextView) findViewById(R.id.standPt)).setText(scoresme.getLocaledString("LRECPts"));
			((TextView) findViewById(R.id.standTName)).setText(scoresme.getLocaledString("Team"));
			((TextView) findViewById(R.id.standW)).setText(scoresme.getLocaledString("LRECW"));
        lv=(ListView)findViewById(R.id.standingsList);
        task = new GetStandingsTask();

        // The adapter is attached while items is still empty, so the list starts blank and grows
        // as rows are published.
        mAdapter = new CustomAdapter();
        lv.setAdapter(mAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> s, View v, int pos, long i) {
				// Sets the selected state on every child of the tapped row. The cast assumes the
				// row layout's root view is a RelativeLayout; any other root would throw
				// ClassCastException.
				for(int j=0;j<((RelativeLayout)v).getChildCount();j++){
				((RelativeLayout) v).getChildAt(j).setSelected(true);
				}	
				
			}
			
		});
		
        // If leagueTempLeague is null, getId throws here, so the task never runs and the catch
        // below shows the toast and closes the activity.
        try{
        	currLeague=ApplicationFootballLiveScores.leagueTempLeague;
    		lid = currLeague.getId();
            // Must follow the assignment of lid, because doInBackground builds the download path
            // from it.
            task.execute(new Object());
            // The label comes from a string resource whose name is the value of
            // getFlagAndCountryName. getIdentifier returns 0 when no such resource exists,
            // getString(0) then throws, and the label is cleared.
            try{
            	((TextView) findViewById(R.id.txtStandLeagueCountryName)).setText(getResources().getString(getResources().getIdentifier(currLeague.getFlagAndCountryName(), "string","com.lorvavo.footylivescores")));
            }catch(Exception e){
            	((TextView) findViewById(R.id.txtStandLeagueCountryName)).setText("");
            }
            // Same lookup for a drawable with that name. If none is found, the fallback noimage
            // picture is shown.
            try{
            ((ImageView) findViewById(R.id.imgStandFlag)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(currLeague.getFlagAndCountryName(), "drawable","com.lorvavo.footylivescores")));
            }catch(Exception e){
            	((ImageView) findViewById(R.id.imgStandFlag)).setImageResource(R.drawable.noimage); 
            }
            ((TextView) findViewById(R.id.txtStandLeagueName)).setText(currLeague.getLeagueName());
        }catch(Exception e){
        	// Reached for any exception in the outer block, including a failure in getLeagueName
        	// after the task has already started.
        	Toast.makeText(ActivityStandings.this, "Internal error", Toast.LENGTH_LONG).show();
        	finish();
        }
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }
    /**
	 * function removeBuggySimbols 
	 * replaces hex character references (&#x..;) with their characters
	 */
	protected String removeBuggySimbols(String source) {
		// Works on a copy of the reference and loops until no "&#" remains. Each pass searches
		// again from the start of the string.
		String editS= source;
		int p=editS.indexOf("&#");
		
		while(p>=0)
			{
			// end is the first ';' after the reference's start, and the hex digits are taken from
			// p+3 to it.
			int end=editS.indexOf(";",p);
			// Skips the three characters "&#x" and parses the rest of the reference as hex. For
			// example, "Caf&#xE9;" has p=3 and end=8, so the digits are "E9", which gives 233 and
			// the character é. Text that is not hex makes Integer.valueOf throw
			// NumberFormatException, and that exception leaves this method.
			char c=(char)Integer.valueOf(editS.substring(p+3,end),16).intValue();
			// String.replace swaps every occurrence of this exact reference, so a repeated
			// reference is decoded in a single pass.
			editS=editS.replace(editS.substring(p, end+1), c+"");
			p=editS.indexOf("&#");
			}
		
	return editS;	
	}

    /**
     * Rows are published as plain Objects and cast back to maps in onProgressUpdate.
     */
    class GetStandingsTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Void doInBackground(Object... arg0) {
			// The server path includes the league id. For example, lid 10 requests
			// "/JSON/Standings/standings-10.zip".
			String json=ServiceDatabaseFiller.getStringFromServer("/JSON/Standings/standings-"+lid+".zip");
				try {
					// Expects the top level to be an array whose element at index 1 holds a
					// "places" object. Any other shape throws and lands in the catch below.
					JSONObject places=new JSONArray(json).getJSONObject(1).getJSONObject("places");

					// The key count sets the loop bound, so the keys must be exactly "place 1" up
					// to "place N". A missing key throws, ends the loop, and keeps the rows
					// already published.
					int sze=places.length();
					
					for(int k=1;k<=sze;k++){
						JSONObject plc=places.getJSONObject("place "+k);
						HashMap<String,String> map =new HashMap<String,String>();
						// The position is the loop index, not a field read from the JSON.
						map.put("POS", "" + (k));
						map.put("TNAME", plc.getString("team"));
						map.put("P", "" + plc.getInt("p"));
						map.put("W", "" + plc.getInt("w"));
						map.put("D", "" + plc.getInt("d"));
						map.put("L", "" + plc.getInt("l"));
						// Goals for and against are joined into one cell. For example, fa1=30 and
						// fa2=12 give "30-12".
						map.put("FA", "" + plc.getInt("fa1") + "-" + plc.getInt("fa2"));
						map.put("PT", "" + plc.getInt("teamPoints"));
						// The row goes to the UI thread instead of being added here, so every
						// change to items happens on the thread the ListView reads it from.
						publishProgress(map);
					}
					
				} catch (Exception e1) {
					// The exception is only printed, and doInBackground still returns normally.
					// onPostExecute therefore runs, hides the spinner and colours whatever rows
					// arrived.
					e1.printStackTrace();
				}
			return null;
		}
		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			// Rows are appended in place order, because publishProgress calls from one task are
			// delivered in sequence.
			items.add(((HashMap<String, String>)values[0]));		
			mAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Object result) {
			setProgressBarIndeterminateVisibility(false);
			try{
				// Returns null for a league id with no entry. mColors[i] then throws
				// NullPointerException, the catch swallows it, and no row is tagged.
				Integer[] mColors=colorMap.get(lid);
				int currPos=0;
				// Fills zones 0 to 2 as one run from the top, storing zone index plus one. For lid
				// 10, {2,1,1,0,3} tags rows 0 and 1 with 1, row 2 with 2 and row 3 with 3. A zone
				// count of 0 takes no rows.
				for(int i=0;i<3;i++){
					for(int j=0;j<mColors[i];j++){
						items.get(currPos).put("C", "" + (i+1));
						currPos++;
					}
				}
				// Fills zone 4 first, then zone 3, moving upward from the last row. With 20 rows,
				// lid 10 tags rows 19, 18 and 17 with 5. If a bottom zone overlaps a top zone, the
				// later bottom value wins.
				currPos=items.size()-1;
				for(int i=4;i>2;i--){
					for(int j=0;j<mColors[i];j++){
						// If the counts add up to more than the number of rows, items.get goes out
						// of range and throws. The catch ends both loops, and the tags already
						// stored stay.
						items.get(currPos).put("C", "" + (i+1));
						currPos--;
					}
				}
			}catch(Exception e){e.printStackTrace();}
			// Needed so rows that are already drawn are rebound with their new zone backgrounds.
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
    }
    /**
     * Draws the rows straight from items. The row count follows items.size(), so
     * notifyDataSetChanged must be called after every change to the list.
     */
    class CustomAdapter extends BaseAdapter implements ListAdapter{
		 /**
		  * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
		  */
		 public class ViewHolder {

		        public TextView POS;
		        public TextView TNAME;
		        public TextView P;
		        public TextView W;
		        public TextView D;
		        public TextView L;
		        public TextView FA;
		        public TextView PT;
		        public View holder;
		    }
		LayoutInflater inflater;
		public CustomAdapter(){
			// Built in onCreate, so the inflater comes from the activity's own system service.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			HashMap<String,String> currItem=items.get(position);
			// A null view means a new row to inflate. Otherwise the view is a recycled row and
			// already carries its holder.
			if (view == null) {
	            holder = new ViewHolder();
	            view = inflater.inflate(R.layout.standings_row, null);
	            holder.POS=(TextView)view.findViewById(R.id.standPos);
	            holder.TNAME=(TextView)view.findViewById(R.id.standTName);
	            holder.P=(TextView)view.findViewById(R.id.standP);
	            holder.W=(TextView)view.findViewById(R.id.standW);
	            holder.D=(TextView)view.findViewById(R.id.standD);
	            holder.L=(TextView)view.findViewById(R.id.standL);
	            holder.FA=(TextView)view.findViewById(R.id.standFA);
	            holder.PT=(TextView)view.findViewById(R.id.standPt);
	            holder.holder = view.findViewById(R.id.standingsLyout);
	            view.setTag(holder);
	        } else {
	            holder = (ViewHolder) view.getTag();
	        }
		//	color
    		int num=0;
    		// Rows without "C", such as before onPostExecute or outside every zone, make
    		// Integer.valueOf(null) throw. num then stays 0 and the default background is used.
    		try{
                num=Integer.valueOf(currItem.get("C"));
    		}catch(Exception e){}
            // Every field is set on every bind, because a recycled view still shows the previous
            // row's values.
            holder.POS.setText(currItem.get("POS"));
            // Team names are decoded each time the row is bound, not when they are stored.
            holder.TNAME.setText(removeBuggySimbols(currItem.get("TNAME")));  
            
            holder.P.setText(currItem.get("P"));
            holder.W.setText(currItem.get("W"));
            holder.D.setText(currItem.get("D"));
            holder.L.setText(currItem.get("L"));
            holder.FA.setText(currItem.get("FA"));
            holder.PT.setText(currItem.get("PT"));
            // The background is also reset for num 0, so a recycled view from a coloured row does
            // not keep its old colour. Each call fetches its own drawable from the resources.
            holder.POS.setBackgroundDrawable(getColor(num));
            holder.TNAME.setBackgroundDrawable(getColor(num));
            holder.P.setBackgroundDrawable(getColor(num));
            holder.W.setBackgroundDrawable(getColor(num));
            holder.D.setBackgroundDrawable(getColor(num));
            holder.L.setBackgroundDrawable(getColor(num));
            holder.FA.setBackgroundDrawable(getColor(num));
            holder.PT.setBackgroundDrawable(getColor(num));
            
		
		return view;
		}
		/**
		 * Maps zone numbers 1 to 5 to the five gradient colour resources.
		 */
		Drawable getColor(int num) {
			Drawable d;
			switch (num) {
			case 1:
				d=getResources().getDrawable(R.color.real_standings_gradient1);
				break;
			case 2:
				d=getResources().getDrawable(R.color.real_standings_gradient2);
				break;
			case 3:
				d=getResources().getDrawable(R.color.real_standings_gradient3);
				break;
			case 4:
				d=getResources().getDrawable(R.color.real_standings_gradient4);
				break;
			case 5:
				d=getResources().getDrawable(R.color.real_standings_gradient5);
				break;

			// Covers 0 and any value outside 1 to 5.
			default:
				d=getResources().getDrawable(R.color.standings_gardient21);
				break;
			}
			return d;
		}

    	
    }
    
    // league id -> row counts of the three top colour zones, then of the two bottom zones
    {
    	// This instance initializer runs during construction, before onCreate, so the table is
    	// complete before onPostExecute reads it. lid 3 tags rows 0 to 7 with 1 and rows 8 to 15
    	// with 2.
    	colorMap.put(3,new Integer[]{8,8,0,0,0});
    	
    	colorMap.put(10,new Integer[]{2,1,1,0,3});
    	colorMap.put(11,new Integer[]{3,1,2,0,3});
    	colorMap.put(12,new Integer[]{2,2,0,0,1});
    	colorMap.put(13,new Integer[]{2,1,2,0,3});
    	colorMap.put(14,new Integer[]{3,1,2,0,3});
    	colorMap.put(15,new Integer[]{3,1,1,0,3});
    	colorMap.put(16,new Integer[]{2,6,0,2,1});
    	colorMap.put(17,new Integer[]{2,2,0,0,3});
    	colorMap.put(50,new Integer[]{3,0,0,0,2});
    	colorMap.put(61,new Integer[]{1,0,0,0,0});
     	
     	colorMap.put(62,new Integer[]{1,2,0,0,1});
     	colorMap.put(63,new Integer[]{2,1,0,0,2});
     	colorMap.put(64,new Integer[]{5,9,0,0,4});
     	colorMap.put(65,new Integer[]{1,2,0,0,2});
     	colorMap.put(66,new Integer[]{1,2,0,0,2});
     	colorMap.put(67,new Integer[]{1,2,0,0,1});
     	colorMap.put(68,new Integer[]{2,1,2,0,3});
     	colorMap.put(69,new Integer[]{1,2,0,1,1});
     	colorMap.put(70,new Integer[]{2,4,0,2,3});
     	colorMap.put(71,new Integer[]{2,1,0,1,2});
     	colorMap.put(72,new Integer[]{2,4,0,0,3});
     	colorMap.put(73,new Integer[]{2,4,0,0,4});
     	colorMap.put(74,new Integer[]{1,4,0,0,4});
     	
     	colorMap.put(77,new Integer[]{1,0,0,1,1});
     		
     	colorMap.put(78,new Integer[]{1,3,0,1,1});
     	colorMap.put(79,new Integer[]{1,3,0,0,0});
     	colorMap.put(86,new Integer[]{1,0,0,0,3});
     	colorMap.put(87,new Integer[]{1,0,0,0,3});
     	colorMap.put(91,new Integer[]{1,6,0,0,1});
     	colorMap.put(94,new Integer[]{2,0,0,0,3});
     	colorMap.put(95,new Integer[]{2,0,0,0,4});
    	colorMap.put(97,new Integer[]{2,1,0,2,2});
    	
    	colorMap.put(98,new Integer[]{1,0,0,1,1});
    	
    	colorMap.put(100,new Integer[]{1,1,0,0,2});
    	colorMap.put(123,new Integer[]{1,2,0,1,1});
    	
    	colorMap.put(125,new Integer[]{3,2,0,0,0});
    	colorMap.put(126,new Integer[]{2,3,0,0,2});
    	
    	colorMap.put(201,new Integer[]{1,2,0,0,2});
    	colorMap.put(202,new Integer[]{1,2,0,0,1});
    	colorMap.put(203,new Integer[]{1,2,0,1,1});
    	colorMap.put(204,new Integer[]{1,2,0,0,2});
    	colorMap.put(205,new Integer[]{2,4,0,0,3});
    	colorMap.put(206,new Integer[]{3,4,0,0,2});
    	colorMap.put(207,new Integer[]{3,0,0,0,3});
    	colorMap.put(208,new Integer[]{1,4,0,0,3});
    	colorMap.put(210,new Integer[]{2,2,0,0,2});
    	colorMap.put(211,new Integer[]{1,2,0,0,1});
    	colorMap.put(212,new Integer[]{1,2,0,0,5});
    	colorMap.put(213,new Integer[]{1,2,0,0,2});
    	colorMap.put(214,new Integer[]{1,2,0,1,2});
    	colorMap.put(317,new Integer[]{1,2,0,0,2});

    	colorMap.put(509,new Integer[]{2,0,0,0,0});

    	
    	colorMap.put(601,new Integer[]{2,1,0,0,0});
    	colorMap.put(602,new Integer[]{2,1,0,0,0});
    	
    	colorMap.put(603,new Integer[]{2,1,0,0,0});
    	
    	colorMap.put(604,new Integer[]{2,1,0,0,0});
    	colorMap.put(605,new Integer[]{2,1,0,0,0});
    	colorMap.put(606,new Integer[]{2,1,0,0,0});
    	colorMap.put(607,new Integer[]{2,1,0,0,0});
    	colorMap.put(608,new Integer[]{2,1,0,0,0});
    	
    	// All counts are zero, so no row is tagged and every row keeps the default background.
    	colorMap.put(722,new Integer[]{0,0,0,0,0});

    	
    	colorMap.put(735,new Integer[]{1,2,0,2,2});
    	colorMap.put(743,new Integer[]{2,0,0,0,3});
    	colorMap.put(746,new Integer[]{2,0,0,0,5});
    	colorMap.put(748,new Integer[]{3,0,0,0,3});
    	colorMap.put(749,new Integer[]{1,2,0,1,1});
    	colorMap.put(752,new Integer[]{2,4,0,0,3});
    	colorMap.put(753,new Integer[]{1,3,0,1,2});
    	colorMap.put(754,new Integer[]{2,2,0,0,4});
    	colorMap.put(755,new Integer[]{1,2,0,1,2});
    	
    	
    	colorMap.put(774,new Integer[]{2,0,0,0,0});
    	colorMap.put(775,new Integer[]{2,0,0,0,0});
    	colorMap.put(777,new Integer[]{2,0,0,0,0});
    	colorMap.put(778,new Integer[]{2,0,0,0,0});
    	colorMap.put(779,new Integer[]{2,0,0,0,0});
    	
    	colorMap.put(877,new Integer[]{2,0,0,0,0});
    	colorMap.put(883,new Integer[]{2,0,0,0,0});
    	colorMap.put(884,new Integer[]{2,0,0,0,0});
    	colorMap.put(885,new Integer[]{2,0,0,0,0});
    	colorMap.put(886,new Integer[]{2,0,0,0,0});
    	colorMap.put(887,new Integer[]{2,0,0,0,0});
    	colorMap.put(888,new Integer[]{2,0,0,0,0});
    	
    	colorMap.put(902,new Integer[]{1,1,0,0,3});
    	colorMap.put(903,new Integer[]{1,6,0,0,2});
    	colorMap.put(905,new Integer[]{2,0,0,0,0});
    	colorMap.put(906,new Integer[]{2,0,0,0,0});
    	colorMap.put(907,new Integer[]{2,0,0,0,0});
    	
    	colorMap.put(914,new Integer[]{3,5,0,0,1});
    	colorMap.put(915,new Integer[]{1,2,0,0,1});
    	colorMap.put(916,new Integer[]{1,2,0,0,1});
    	colorMap.put(917,new Integer[]{1,0,0,0,4});
    	colorMap.put(918,new Integer[]{1,0,0,0,0});
    	colorMap.put(919,new Integer[]{1,7,0,0,0});
    	colorMap.put(920,new Integer[]{1,0,0,0,0});
    	colorMap.put(921,new Integer[]{1,0,0,0,1});
    	// With 20 rows, row 0 gets 1, rows 1 to 4 get 2, row 19 gets 5 and rows 15 to 18 get 4.
    	colorMap.put(924,new Integer[]{1,4,0,4,1});
    	colorMap.put(925,new Integer[]{1,4,0,4,1});
    	colorMap.put(927,new Integer[]{3,3,0,0,2});
    	colorMap.put(928,new Integer[]{1,0,0,0,0});
    	
    	colorMap.put(962,new Integer[]{1,0,0,0,0});
    	
    	colorMap.put(965,new Integer[]{1,7,0,0,0});
    	
    	colorMap.put(1004,new Integer[]{1,1,0,0,0});
    	colorMap.put(1005,new Integer[]{1,1,0,0,0});
    	colorMap.put(1006,new Integer[]{1,1,0,0,0});
    	colorMap.put(1007,new Integer[]{1,1,0,0,0});
    	colorMap.put(1008,new Integer[]{1,1,0,0,0});
    	colorMap.put(1009,new Integer[]{1,1,0,0,0});
    	colorMap.put(1010,new Integer[]{1,1,0,0,0});
    	
    	// Tags the first eight rows with 1. A table with fewer than eight rows throws partway
    	// through the loop, after every row has already been tagged.
    	colorMap.put(1023,new Integer[]{8,0,0,0,0});
    	
    	colorMap.put(1038,new Integer[]{1,2,0,0,2});
    	colorMap.put(1039,new Integer[]{1,2,0,1,1});
    	colorMap.put(1041,new Integer[]{2,4,0,2,1});
    	colorMap.put(1042,new Integer[]{1,2,0,2,2});
    	colorMap.put(1043,new Integer[]{1,2,0,0,2});
    	colorMap.put(1045,new Integer[]{4,0,0,0,0});
    	
    	colorMap.put(1046,new Integer[]{2,0,0,0,2});
    	
    	colorMap.put(1047,new Integer[]{8,0,0,0,0});
    	
    	colorMap.put(1096,new Integer[]{2,0,0,0,2});
    	
    	
    	colorMap.put(1098,new Integer[]{1,0,0,0,2});
    	
    	
    	colorMap.put(1100,new Integer[]{3,0,0,0,3});
    	colorMap.put(1102,new Integer[]{1,0,0,0,1});
    	
    	colorMap.put(1103,new Integer[]{1,2,0,1,1});
    	colorMap.put(1104,new Integer[]{3,3,0,0,2});
    	colorMap.put(1105,new Integer[]{2,1,0,0,2});
    	
    	colorMap.put(1106,new Integer[]{2,1,0,0,3});
    	colorMap.put(1107,new Integer[]{1,2,0,1,1});
    	colorMap.put(1108,new Integer[]{1,2,0,1,2});
    	colorMap.put(1109,new Integer[]{1,2,0,0,2});
    	colorMap.put(1131,new Integer[]{1,2,0,0,2});
    	colorMap.put(1139,new Integer[]{1,2,0,0,1});
    	colorMap.put(1146,new Integer[]{2,2,0,0,0});
    	
    	colorMap.put(1154,new Integer[]{2,0,0,0,0});
    	
    	colorMap.put(1161,new Integer[]{2,0,0,0,0});
    	colorMap.put(1185,new Integer[]{3,0,0,0,0});
    	colorMap.put(1192,new Integer[]{2,4,0,0,0});
    	colorMap.put(1194,new Integer[]{4,0,0,0,4});
    	colorMap.put(1195,new Integer[]{2,1,0,0,3});
    	colorMap.put(1196,new Integer[]{3,0,0,0,3});
    	
    	colorMap.put(1199,new Integer[]{2,4,0,0,1});
    	
    	colorMap.put(1208,new Integer[]{1,0,0,0,0});
    	colorMap.put(1209,new Integer[]{1,0,0,0,0});
    	
    	colorMap.put(1211,new Integer[]{2,1,0,0,4});
    	colorMap.put(1212,new Integer[]{1,2,0,0,1});
    	colorMap.put(1214,new Integer[]{1,2,0,0,2});
    	colorMap.put(1215,new Integer[]{1,2,0,2,1});
    	colorMap.put(1216,new Integer[]{2,2,0,0,2});
    	colorMap.put(1217,new Integer[]{1,0,0,1,1});
    	colorMap.put(1218,new Integer[]{3,2,0,0,2});
    	
    	colorMap.put(1274,new Integer[]{2,0,0,0,2});
    	
    	colorMap.put(1292,new Integer[]{1,1,0,0,0});
    	colorMap.put(1293,new Integer[]{1,0,0,0,3});
    	colorMap.put(1295,new Integer[]{2,2,0,0,2});
    	colorMap.put(1309,new Integer[]{1,0,0,0,0});
    	colorMap.put(1310,new Integer[]{1,0,0,0,0});
    	colorMap.put(1320,new Integer[]{1,0,0,1,1});
    	colorMap.put(1321,new Integer[]{4,0,0,0,0});
    	colorMap.put(1338,new Integer[]{1,0,0,0,0});
    	colorMap.put(1339,new Integer[]{1,0,0,0,0});
    	colorMap.put(1340,new Integer[]{1,0,0,0,0});
    	colorMap.put(1341,new Integer[]{1,0,0,0,0});
    	colorMap.put(1342,new Integer[]{1,0,0,0,0});
    	colorMap.put(1343,new Integer[]{1,0,0,0,0});
    	colorMap.put(1344,new Integer[]{1,0,0,0,0});
	colorMap.put(1345,new Integer[]{1,0,0,0,0});
	colorMap.put(1346,new Integer[]{1,0,0,0,0});
	colorMap.put(1347,new Integer[]{1,0,0,0,0});
	colorMap.put(1369,new Integer[]{2,0,0,0,2});
	colorMap.put(1375,new Integer[]{8,0,0,0,0});
    	colorMap.put(1376,new Integer[]{1,0,0,0,2});
	colorMap.put(1377,new Integer[]{2,1,0,0,2});
	colorMap.put(1382,new Integer[]{6,0,0,0,2});
	colorMap.put(1385,new Integer[]{6,0,0,0,0});
	colorMap.put(1386,new Integer[]{6,0,0,0,2});
	colorMap.put(1388,new Integer[]{2,4,0,0,0});
	colorMap.put(1389,new Integer[]{5,0,0,0,3});
	colorMap.put(1390,new Integer[]{5,0,0,0,1});
	colorMap.put(1391,new Integer[]{1,0,0,0,1});
	colorMap.put(1407,new Integer[]{2,0,0,0,0});
	colorMap.put(1408,new Integer[]{2,0,0,0,0});
    	colorMap.put(1409,new Integer[]{2,0,0,0,0});
	colorMap.put(1410,new Integer[]{2,0,0,0,0});
	colorMap.put(1411,new Integer[]{2,0,0,0,0});
	colorMap.put(1412,new Integer[]{2,0,0,0,0});
	colorMap.put(1413,new Integer[]{2,0,0,0,0});
	colorMap.put(1414,new Integer[]{2,0,0,0,0});
	colorMap.put(1415,new Integer[]{2,0,0,0,0});
	colorMap.put(1416,new Integer[]{2,0,0,0,0});
	colorMap.put(1417,new Integer[]{2,0,0,0,0});
	colorMap.put(1418,new Integer[]{2,0,0,0,0});
	colorMap.put(1423,new Integer[]{5,0,0,0,1});
	colorMap.put(1463,new Integer[]{2,0,0,0,0});
	colorMap.put(1464,new Integer[]{2,0,0,0,0});
	colorMap.put(1465,new Integer[]{2,0,0,0,0});
	colorMap.put(1466,new Integer[]{2,0,0,0,0});
	colorMap.put(1467,new Integer[]{2,0,0,0,0});
	colorMap.put(1468,new Integer[]{2,0,0,0,0});
	// Zone 1 has a count of 0, so the zone-3 row follows directly: row 0 gets 1 and row 1 gets 3.
	colorMap.put(1475,new Integer[]{1,0,1,0,1});
    	colorMap.put(1476,new Integer[]{1,0,0,0,1});
	colorMap.put(1495,new Integer[]{1,0,0,1,1});
	colorMap.put(1507,new Integer[]{1,4,0,0,3});
	colorMap.put(1508,new Integer[]{1,4,0,0,3});
	colorMap.put(1509,new Integer[]{1,4,0,0,3});
	colorMap.put(1512,new Integer[]{1,4,0,0,3});
	colorMap.put(1513,new Integer[]{1,4,0,0,3});
	colorMap.put(1554,new Integer[]{1,0,0,0,0});
	colorMap.put(1704,new Integer[]{1,0,0,0,3});
	colorMap.put(1705,new Integer[]{1,1,0,1,3});
	colorMap.put(1709,new Integer[]{2,0,0,1,2});
	colorMap.put(1716,new Integer[]{1,0,0,0,1});
	colorMap.put(1719,new Integer[]{1,0,0,0,1});
	colorMap.put(1720,new Integer[]{1,0,0,0,1});
	colorMap.put(1721,new Integer[]{1,0,0,0,1});
	colorMap.put(1753,new Integer[]{2,2,0,0,2});
	
	colorMap.put(1774,new Integer[]{1,0,0,0,0});
	colorMap.put(1775,new Integer[]{1,0,0,0,0});
	colorMap.put(1776,new Integer[]{1,0,0,0,0});
	colorMap.put(1787,new Integer[]{1,1,0,0,0});
	colorMap.put(1788,new Integer[]{1,1,0,0,0});
	colorMap.put(2102,new Integer[]{2,0,0,0,0});
	colorMap.put(2103,new Integer[]{2,0,0,0,0});
	colorMap.put(2104,new Integer[]{2,0,0,0,0});
	// Tags row 0 with 1, row 1 with 2 and rows 2 to 4 with 3. No bottom zone is used.
	colorMap.put(2201,new Integer[]{1,1,3,0,0});
	// Tags only from the bottom: the last two rows get 5 and the two rows above them get 4.
	colorMap.put(2202,new Integer[]{0,0,0,2,2});
	// The order of insertion does not matter for lookups by key. A second put with the same key
	// would replace the earlier counts.
	colorMap.put(1057,new Integer[]{1,0,0,0,0});
    };
    
}
