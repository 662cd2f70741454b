/*
 * Shows a head-to-head comparison for one match, with both teams' recent games, league records and
 * under/over figures. onCreate opens a progress dialog, inflates the layout and starts DownH2HTask
 * with the "mid" extra from the launching intent, then fills the fixed labels with localized
 * strings. The task downloads JSON text on a background thread and reads the second element of the
 * top-level array. It sends each value with a target TextView id through publishProgress, and
 * onProgressUpdate writes it on the UI thread. onPostExecute closes the dialog that onCreate
 * opened, so the field must be assigned before the task is executed.
 */
package com.lorvavo.footylivescores;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityH2h extends ActivityAutoExit {

	/**
	 * Created in onCreate and dismissed in the task's onPostExecute; it stays on screen for the
	 * whole download and parse.
	 */
	ProgressDialog progres;
	/**
	 * Application object cast once in onCreate and used for localized strings and the network
	 * state shown in the title bar.
	 */
	ApplicationFootballLiveScores scoresme;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The cast throws ClassCastException unless the manifest's application class is
		// ApplicationFootballLiveScores.
		scoresme = (ApplicationFootballLiveScores) getApplication(); 
		
		progres = ProgressDialog.show(ActivityH2h.this, "", 
					scoresme.getLocaledString("LoadingW"));
		// Must come before every findViewById below and before any task update reaches
		// onProgressUpdate.
		setContentView(R.layout.h2h);
		
		DownH2HTask down = new DownH2HTask();
		// If the extra is absent, mid is null and string concatenation puts the text "null" into
		// the server path.
		String mid = getIntent().getStringExtra("mid");
		// Updates published by the task are posted to the main thread, so none can run before this
		// onCreate returns and the labels below are set.
		down.execute(mid);

		// The network flag is read once here and is not refreshed while the screen is open.
		ApplicationFootballLiveScores.updateTitleBar(this, scoresme.isNetworkAvaliable(), scoresme.getLocaledString("H2Htitle"));
		
		( (TextView) findViewById(R.id.txtH2H1H)).setText(scoresme.getLocaledString("1H"));
		((TextView) findViewById(R.id.txtH2H2H)).setText(scoresme.getLocaledString("2H"));
		((TextView) findViewById(R.id.txtH2HAway)).setText(scoresme.getLocaledString("Away"));
		((TextView) findViewById(R.id.txtH2HDate)).setText(scoresme.getLocaledString("Date"));
		((TextView) findViewById(R.id.txtH2HHome)).setText(scoresme.getLocaledString("Home"));
		((TextView) findViewById(R.id.txtH2HLast)).setText(scoresme.getLocaledString("Last"));
		((TextView) findViewById(R.id.txtH2HOver1)).setText(scoresme.getLocaledString("Over"));
		((TextView) findViewById(R.id.txtH2HLeagueRec)).setText(scoresme.getLocaledString("LeagueRec"));
		((TextView) findViewById(R.id.txtH2HOver2)).setText(scoresme.getLocaledString("Over"));
		((TextView) findViewById(R.id.txtH2HUnder1)).setText(scoresme.getLocaledString("Under"));
		((TextView) findViewById(R.id.txtH2HUnder2)).setText(scoresme.getLocaledString("Under"));
		((TextView) findViewById(R.id.txtH2HOverUnder)).setText(scoresme.getLocaledString("OverUnder"));
		((TextView) findViewById(R.id.txtH2HRecord)).setText(scoresme.getLocaledString("Record"));
		((TextView) findViewById(R.id.txtH2HTotal)).setText(scoresme.getLocaledString("Total"));
		((TextView) findViewById(R.id.txtH2HUnder1)).setText(scoresme.getLocaledString("Under"));
		
		((TextView) findViewById(R.id.txtH2HLeagueRecordNo1)).setText(scoresme.getLocaledString("LRECNo"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordD1)).setText(scoresme.getLocaledString("LRECD"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordW1)).setText(scoresme.getLocaledString("LRECW"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordL1)).setText(scoresme.getLocaledString("LRECL"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordP1)).setText(scoresme.getLocaledString("LRECP"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordPts1)).setText(scoresme.getLocaledString("LRECPts"));
		
		((TextView) findViewById(R.id.txtH2HLeagueRecordNo2)).setText(scoresme.getLocaledString("LRECNo"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordD2)).setText(scoresme.getLocaledString("LRECD"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordW2)).setText(scoresme.getLocaledString("LRECW"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordL2)).setText(scoresme.getLocaledString("LRECL"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordP2)).setText(scoresme.getLocaledString("LRECP"));
		((TextView) findViewById(R.id.txtH2HLeagueRecordPts2)).setText(scoresme.getLocaledString("LRECPts"));
		  
		}
	
	/**
	 * Only delegates to the superclass.
	 */
	protected void onStart() { 
		super.onStart();
		}
	
	/**
	 * Public, void and taking a single View, which is the signature Android requires for an
	 * android:onClick handler in a layout.
	 */
	public void onSelected(View v)
	{
		v.setSelected(true);
	}
	// Replaces hex character references ("&#x..;") with the characters they encode
	protected String removeBuggySimbols(String editS)
	{
		// Assumes each reference has the form "&#x" + hex digits + ";". A missing ';' makes e
		// equal -1 and substring throws, and non-hex digits make valueOf throw
		// NumberFormatException; both reach the task's catch when called from there.
		int p = editS.indexOf("&#");
		while(p >= 0)
		{
			int e = editS.indexOf(";", p);
			// p + 3 skips the three characters "&#x" and parses the rest up to the semicolon as
			// base 16. For example, "&#xE9;" gives 0xE9 = 233, which is 'é'.
			Integer code =  Integer.valueOf(editS.substring(p + 3 , e), 16);
			char a = (char)(code).intValue();   
		    // String.replace swaps every copy of the same reference at once. For "A&#xE9;B&#xE9;",
		    // p=1, e=6, "E9" gives 233, and one replace yields "AéBé".
		    editS = editS.replace(editS.substring(p, e + 1), ""+ a);
			// The search restarts from index 0 because the replacement shortened the string and
			// moved later positions.
			p = editS.indexOf("&#");
		}
		return editS;
		
	}
	/**
	 * Takes the match id as its only parameter, publishes (text, view id) pairs as Object progress
	 * values, and returns no result.
	 */
	class DownH2HTask extends AsyncTask<String, Object, Void>
	{
		protected Void doInBackground(String... params) 
		{
			try {
				// A blocking network call is allowed here because doInBackground runs off the UI
				// thread.
				String text = ServiceDatabaseFiller.getStringFromServer("/JSON/H2H/head2head-" + params[0] +".zip");
			
				if (text.equals("")){
				// Toast must be shown from the UI thread, so it is posted there. Parsing continues
				// afterward, and new JSONArray("") throws, which ends the task in the catch.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ActivityH2h.this, "No h2h", Toast.LENGTH_LONG).show();
					}
				});
				}
				 
			    JSONArray h2h = new JSONArray(text);
							   
				// Index 1 is the second element; element 0 is never read. getJSONObject throws if
				// the array has fewer than two elements.
				JSONObject head2head = h2h.getJSONObject(1);
				
				
				String dateTime = head2head.getString("dateTime");
				
				// The value is discarded, but getString still throws JSONException when the key is
				// missing, so this read requires "status" to be present; the same holds for the
				// three reads further down.
				head2head.getString("status");
				
				// onProgressUpdate expects this order: text first, then the view id, which is
				// autoboxed to Integer.
				publishProgress (dateTime, R.id.txtH2hDate);
				
				String lteam = removeBuggySimbols(head2head.getString("lteam"));
				
				String rteam = removeBuggySimbols(head2head.getString("rteam"));
				
				// The left team name fills four views and the right team name fills four others.
				publishProgress (lteam, R.id.h2hLteamName2);
				publishProgress (lteam, R.id.h2hLteamName3);
				publishProgress (lteam, R.id.h2hLteamName4);
				publishProgress (lteam, R.id.h2hLteamName1MAIN);
				publishProgress (rteam, R.id.h2hRteamName1);
				publishProgress (rteam, R.id.h2hRteamName2);
				publishProgress (rteam, R.id.h2hRteamName3);
				publishProgress (rteam, R.id.h2hRteamName4);
				
				head2head.getString("league");
				
				head2head.getString("country");	
				
				head2head.getString("leagueID");	
							
				// Keys on this server payload contain spaces, and the game fields below end with a
				// trailing space, for example "date ". They must be matched exactly.
				JSONObject lastMatchesTeam1 = head2head.getJSONObject("lastMatchesTeam 1");	
				
				int i = 0;
				// Assumes the keys run "game 1" to "game n", where n is the object's key count. A
				// gap in the numbering makes getJSONObject throw.
				for (i = 1; i <= lastMatchesTeam1.length(); i++)
				{
					JSONObject game = lastMatchesTeam1.getJSONObject("game " +i);
					// Keeps the first five characters; a shorter date throws
					// StringIndexOutOfBoundsException.
					String date  = game.getString("date ").substring(0, 5);
					// The view id is looked up by name at runtime, so i=3 gives "h2h1LDate3". The
					// layout needs such a view for every game index, because an unknown name
					// yields 0 and findViewById then finds no view.
					publishProgress (date, getResources().getIdentifier("h2h1LDate" +i, "id", "com.lorvavo.footylivescores"));
					String clubs = game.getString("clubs ");
					clubs = removeBuggySimbols(clubs);
					publishProgress (clubs, getResources().getIdentifier("h2h1LNames" +i, "id", "com.lorvavo.footylivescores"));
					String result = game.getString("result ");
					publishProgress (result, getResources().getIdentifier("h2h1LResult" +i, "id", "com.lorvavo.footylivescores"));
				}	
				
				// Same loop for the second team, written to the "h2h1R…" views.
				JSONObject lastMatchesTeam2 = head2head.getJSONObject("lastMatchesTeam 2");
				
				for (i = 1; i <= lastMatchesTeam2.length(); i++)
				{
					JSONObject game = lastMatchesTeam2.getJSONObject("game " +i);
					String date  = game.getString("date ").substring(0, 5);
					publishProgress (date, getResources().getIdentifier("h2h1RDate" +i, "id", "com.lorvavo.footylivescores"));
					String clubs = game.getString("clubs ");
					clubs = removeBuggySimbols(clubs);
					publishProgress (clubs, getResources().getIdentifier("h2h1RNames" +i, "id", "com.lorvavo.footylivescores"));
					String result = game.getString("result ");
					publishProgress (result, getResources().getIdentifier("h2h1RResult" +i, "id", "com.lorvavo.footylivescores"));
				}	
				
				
				// Each league record holds five sub-records (total, home, away and two H2H
				// records), filling rows 1 to 5. The "L" ids are used for team 1, and the "R" ids
				// for team 2.
				JSONObject leagueRecord1 = head2head.getJSONObject("leagueRecord 1");
				
				JSONObject totalRecord1 = leagueRecord1.getJSONObject("Totalrecord 1");
				
				// Every figure stays a string; nothing is parsed as a number, so the server's
				// formatting is shown unchanged.
				String No = totalRecord1.getString("No");
				String P = totalRecord1.getString("P");
				String W = totalRecord1.getString("W");
				String D = totalRecord1.getString("D");
				String L = totalRecord1.getString("L");
				String F = totalRecord1.getString("F");
				String A = totalRecord1.getString("A");
				String Pts = totalRecord1.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoL1);
				publishProgress(P, R.id.h2h2PL1);
				publishProgress(W, R.id.h2h2WL1);
				publishProgress(D, R.id.h2h2DL1);
				publishProgress(L, R.id.h2h2LL1);
				// Goals for and against share one view, so F "12" and A "7" display as "12/7".
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PML1);
				publishProgress(Pts, R.id.h2h2PTSL1);
				
				// The eight string variables are reused for each sub-record; they are fully
				// reassigned before each group is published.
				JSONObject HomeRecord1 = leagueRecord1.getJSONObject("HomeRecord 1");
				
				No = HomeRecord1.getString("No");
				P = HomeRecord1.getString("P");
				W = HomeRecord1.getString("W");
				D = HomeRecord1.getString("D");
				L = HomeRecord1.getString("L");
				F = HomeRecord1.getString("F");
				A = HomeRecord1.getString("A");
				Pts = HomeRecord1.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoL2);
				publishProgress(P, R.id.h2h2PL2);
				publishProgress(W, R.id.h2h2WL2);
				publishProgress(D, R.id.h2h2DL2);
				publishProgress(L, R.id.h2h2LL2);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PML2);
				publishProgress(Pts, R.id.h2h2PTSL2);
				
				JSONObject AwayRecord1 = leagueRecord1.getJSONObject("AwayRecord 1");
				
				No = AwayRecord1.getString("No");
				P = AwayRecord1.getString("P");
				W = AwayRecord1.getString("W");
				D = AwayRecord1.getString("D");
				L = AwayRecord1.getString("L");
				F = AwayRecord1.getString("F");
				A = AwayRecord1.getString("A");
				Pts = AwayRecord1.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoL3);
				publishProgress(P, R.id.h2h2PL3);
				publishProgress(W, R.id.h2h2WL3);
				publishProgress(D, R.id.h2h2DL3);
				publishProgress(L, R.id.h2h2LL3);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PML3);
				publishProgress(Pts, R.id.h2h2PTSL3);
				
				JSONObject oneH2HRecord1 = leagueRecord1.getJSONObject("OneH2HRecord 1");
				
				No = oneH2HRecord1.getString("No");
				P = oneH2HRecord1.getString("P");
				W = oneH2HRecord1.getString("W");
				D = oneH2HRecord1.getString("D");
				L = oneH2HRecord1.getString("L");
				F = oneH2HRecord1.getString("F");
				A = oneH2HRecord1.getString("A");
				Pts = oneH2HRecord1.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoL4);
				publishProgress(P, R.id.h2h2PL4);
				publishProgress(W, R.id.h2h2WL4);
				publishProgress(D, R.id.h2h2DL4);
				publishProgress(L, R.id.h2h2LL4);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PML4);
				publishProgress(Pts, R.id.h2h2PTSL4);
				
				
				JSONObject twoH2HRecord1 = leagueRecord1.getJSONObject("TwoH2HRecord 1");
				
				No = twoH2HRecord1.getString("No");
				P = twoH2HRecord1.getString("P");
				W = twoH2HRecord1.getString("W");
				D = twoH2HRecord1.getString("D");
				L = twoH2HRecord1.getString("L");
				F = twoH2HRecord1.getString("F");
				A = twoH2HRecord1.getString("A");
				Pts = twoH2HRecord1.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoL5);
				publishProgress(P, R.id.h2h2PL5);
				publishProgress(W, R.id.h2h2WL5);
				publishProgress(D, R.id.h2h2DL5);
				publishProgress(L, R.id.h2h2LL5);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PML5);
				publishProgress(Pts, R.id.h2h2PTSL5);
				
				
				
				// Team 2 has the same structure with keys ending in " 2", written to the "R" row
				// ids.
				JSONObject leagueRecord2 = head2head.getJSONObject("leagueRecord 2");
				
				JSONObject totalRecord2 = leagueRecord2.getJSONObject("Totalrecord 2");
				
				No = totalRecord2.getString("No");
				P = totalRecord2.getString("P");
				W = totalRecord2.getString("W");
				D = totalRecord2.getString("D");
				L = totalRecord2.getString("L");
				F = totalRecord2.getString("F");
				A = totalRecord2.getString("A");
				Pts = totalRecord2.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoR1);
				publishProgress(P, R.id.h2h2PR1);
				publishProgress(W, R.id.h2h2WR1);
				publishProgress(D, R.id.h2h2DR1);
				publishProgress(L, R.id.h2h2LR1);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PMR1);
				publishProgress(Pts, R.id.h2h2PTSR1);
				
				JSONObject HomeRecord2 = leagueRecord2.getJSONObject("HomeRecord 2");
				
				No = HomeRecord2.getString("No");
				P = HomeRecord2.getString("P");
				W = HomeRecord2.getString("W");
				D = HomeRecord2.getString("D");
				L = HomeRecord2.getString("L");
				F = HomeRecord2.getString("F");
				A = HomeRecord2.getString("A");
				Pts = HomeRecord2.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoR2);
				publishProgress(P, R.id.h2h2PR2);
				publishProgress(W, R.id.h2h2WR2);
				publishProgress(D, R.id.h2h2DR2);
				publishProgress(L, R.id.h2h2LR2);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PMR2);
				publishProgress(Pts, R.id.h2h2PTSR2);
				
				JSONObject AwayRecord2 = leagueRecord2.getJSONObject("AwayRecord 2");
				
				No = AwayRecord2.getString("No");
				P = AwayRecord2.getString("P");
				W = AwayRecord2.getString("W");
				D = AwayRecord2.getString("D");
				L = AwayRecord2.getString("L");
				F = AwayRecord2.getString("F");
				A = AwayRecord2.getString("A");
				Pts = AwayRecord2.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoR3);
				publishProgress(P, R.id.h2h2PR3);
				publishProgress(W, R.id.h2h2WR3);
				publishProgress(D, R.id.h2h2DR3);
				publishProgress(L, R.id.h2h2LR3);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PMR3);
				publishProgress(Pts, R.id.h2h2PTSR3);
				
				JSONObject oneH2HRecord2 = leagueRecord2.getJSONObject("OneH2HRecord 2");
				
				No = oneH2HRecord2.getString("No");
				P = oneH2HRecord2.getString("P");
				W = oneH2HRecord2.getString("W");
				D = oneH2HRecord2.getString("D");
				L = oneH2HRecord2.getString("L");
				F = oneH2HRecord2.getString("F");
				A = oneH2HRecord2.getString("A");
				Pts = oneH2HRecord2.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoR4);
				publishProgress(P, R.id.h2h2PR4);
				publishProgress(W, R.id.h2h2WR4);
				publishProgress(D, R.id.h2h2DR4);
				publishProgress(L, R.id.h2h2LR4);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PMR4);
				publishProgress(Pts, R.id.h2h2PTSR4);
				
				
				JSONObject twoH2HRecord2 = leagueRecord2.getJSONObject("TwoH2HRecord 2");
				
				No = twoH2HRecord2.getString("No");
				P = twoH2HRecord2.getString("P");
				W = twoH2HRecord2.getString("W");
				D = twoH2HRecord2.getString("D");
				L = twoH2HRecord2.getString("L");
				F = twoH2HRecord2.getString("F");
				A = twoH2HRecord2.getString("A");
				Pts = twoH2HRecord2.getString("Pts");
				
				publishProgress(No, R.id.h2h2NoR5);
				publishProgress(P, R.id.h2h2PR5);
				publishProgress(W, R.id.h2h2WR5);
				publishProgress(D, R.id.h2h2DR5);
				publishProgress(L, R.id.h2h2LR5);
				publishProgress(String.format("%s/%s", F, A), R.id.h2h2PMR5);
				publishProgress(Pts, R.id.h2h2PTSR5);
				
				// The first team's under and over values go to the left-hand pair of views; the
				// block below does the same for the second team on the right.
				JSONObject under1 = head2head.getJSONObject("under 1");
				
				String und1 = under1.getString("under");
				String ov1 = under1.getString("over");
				
				
				publishProgress(und1, R.id.h2hUnderL);
				publishProgress(ov1, R.id.h2hOverL);
				
				JSONObject under2 = head2head.getJSONObject("under 2");
				
				String und2 = under2.getString("under");
				String ov2 = under2.getString("over");
				
				publishProgress(und2, R.id.h2hUnderR);
				publishProgress(ov2, R.id.h2hOverR);
				
				
				
				
			} catch (Exception e) {
				
				
				// Any network, JSON, index or number-format failure stops parsing at that point.
				// Views published before it keep their new text, and the rest keep their layout
				// text.
				e.printStackTrace();
			}
			// Void requires a null return, and onPostExecute still runs after a caught failure.
			return null;
		}
		
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Each call updates exactly one view; the casts throw if a caller swaps the pair
			// order.
			TextView txt = (TextView) findViewById((Integer)values[1]);
			txt.setText((CharSequence)values[0]);
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onCreate after both success and a caught failure.
			progres.dismiss();
		}

		
	}

}
