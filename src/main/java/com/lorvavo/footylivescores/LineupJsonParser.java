/*
 * Fetches a match lineup as JSON from the server and maps it onto plain holder objects. parseJson
 * builds a file path from the match id, gets the text through ServiceDatabaseFiller and hands it
 * to getJSONData. getJSONData reads the match-level fields and passes each team object to
 * getTeamData. Team and LineUpData are inner classes, so they are created through a parser
 * instance, while Substitution is static. The print methods write a parsed result to standard
 * output.
 */
package com.lorvavo.footylivescores;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineupJsonParser {
	

	  
	  
    /**
     * Returns null when the server text is null or empty, or when any expected key is missing or
     * has the wrong type. Every read below uses the throwing get methods, and the JSONException is
     * swallowed here.
     */
    public LineUpData parseJson(int mid)
    {
    			// For mid 1234 the path is /JSON/LJsons/lineup-1234.json.
    			String link = "/JSON/LJsons/lineup-"+mid+".json";
    			String json = null;
    			json = ServiceDatabaseFiller.getStringFromServerNonZip(link);
    			
    			
	            LineUpData lineupdata = null;
	            try
	            {
	            	if(json != null && json.length() > 0 )
	            		lineupdata =  getJSONData(json);
	            	
	            }
	            catch(JSONException e)
	            {
	            }
    		// Only JSONException is caught, so other runtime exceptions reach the caller.
    		return lineupdata;
    }
	  
	 /**
	  * One player change; team is 1 for teamA and 2 for teamB, set in getTeamData from its
	  * teamNumber argument.
	  */
	 static class Substitution
	 {
		 public int min;
		 public int team;
		 public String in;
		 public String out;
	 };

     /**
      * All statistics are kept as the strings the JSON holds, and each array is sized exactly to
      * its JSON array.
      */
     class Team
	 {
		String TeamName;
		String Coach;
		String Formation;
		String BallP;
		String Shots;
		String Shots_on_Goal;
		String Fouls;
		String  Corner_Kicks;
		String Offside;
		String Saves;

		String startingLine[];
		String bench[];
		Substitution subs[];
	 };

    class LineUpData 
     {
	     public String mid;
	     public String country;
	     public String stadium;
	     public String referre;
	     public String attend;
	
	     public Team teamA;
	     public Team teamB;
     };
	  
     /**
      * Expects a top-level lineup object with the keys mid, Country, Stadium, Referre and Attend
      * plus a teams array; the key spellings must match exactly.
      */
     private LineUpData  getJSONData(String s) throws JSONException
     {
            LineUpData line_up = new LineUpData();
            JSONObject json = new JSONObject(s);
            JSONObject lineup = json.getJSONObject("lineup"); 
            
            line_up.mid = lineup.getString("mid");
            line_up.country = lineup.getString("Country");
            line_up.stadium = lineup.getString("Stadium");
            line_up.referre = lineup.getString("Referre");
            line_up.attend = lineup.getString("Attend");
            
            JSONArray jarrteams = lineup.getJSONArray("teams");
            // Only the first element of teams is read, and it must hold both the teamA and the
            // teamB objects.
            JSONObject teams = jarrteams.getJSONObject(0);
            
            
            JSONObject ta = teams.getJSONObject("teamA");
            Team teamA = new Team();
            getTeamData(teamA,ta,1);
            
            JSONObject tb = teams.getJSONObject("teamB");
            Team teamB = new Team();
            getTeamData(teamB,tb,2);
            
            line_up.teamA = teamA;
            line_up.teamB= teamB;
            
        	return line_up;
     }
     
     /**
      * Fills team in place; keys with spaces, such as Shots on Goal and Corner Kicks, map to the
      * underscored fields.
      */
     private void getTeamData(Team team, JSONObject jteam, int teamNumber) throws JSONException
     {
	       team.TeamName = jteam.getString("TeamName");
	       team.Coach = jteam.getString("Coach");
	       team.Formation = jteam.getString("Formation");
	       team.BallP = jteam.getString("BallP");
	       team.Shots = jteam.getString("Shots");
	       team.Shots_on_Goal = jteam.getString("Shots on Goal");
	       team.Fouls = jteam.getString("Fouls");
	       team.Corner_Kicks = jteam.getString("Corner Kicks");
	       team.Offside = jteam.getString("Offside");
	       team.Saves = jteam.getString("Saves");
	
	       
	       JSONArray sl = jteam.getJSONArray("startingLine");
	       team.startingLine = new String[sl.length()];
	       int i;
	       for( i=0; i< sl.length();i++)
	       {
	            team.startingLine[i] = sl.getString(i);
	       }
	       
	       JSONArray bench = jteam.getJSONArray("bench");
	       team.bench = new String[bench.length()];
	       for(i=0; i< bench.length();i++)
	           team.bench[i] = bench.getString(i);
	
	       
	       JSONArray subs = jteam.getJSONArray("Substitution");
	       team.subs = new Substitution[subs.length()];
	       for( i=0; i< subs.length(); i++)
	       {
          		Substitution sub = new Substitution();
		  		JSONObject jsub = subs.getJSONObject(i);
          		sub.in = jsub.getString("in");
          		sub.out = jsub.getString("out");
          		sub.min = jsub.getInt("minute");
          		// A teamNumber of 1 gives 1; any other value, not only 2, gives 2.
          		sub.team = teamNumber==1?1:2;
          		team.subs[i]=sub;
	       }
    	 }
     
     
     
       //--------------------------------------------printing data---------------------------------------------
       private void printLineUp(LineUpData line_up)
       {
         // A null String field prints as null, but teamA, teamB and their arrays must be set or
         // printTeam throws.
         System.out.println("mid: "+line_up.mid);
         System.out.println("country: "+line_up.country);
         System.out.println("stadium: "+line_up.stadium);
         System.out.println("referre: "+line_up.referre);
         System.out.println("attend: "+line_up.attend);
         
         System.out.println(" ++++++++++ team A ++++++++++++++");
         printTeam(line_up.teamA);
         System.out.println(" ++++++++++ team B ++++++++++++++");
         printTeam(line_up.teamB);
       }
       
       
       private void printTeam(Team team)
       {
         System.out.println("TeamName: "+team.TeamName);
         System.out.println("Coach: "+team.Coach);
         System.out.println("Formation: "+team.Formation);
         System.out.println("BallP: "+team.BallP);
         System.out.println("Shots: "+team.Shots);
         System.out.println("Shots_on_Goal: "+team.Shots_on_Goal);
         System.out.println("Fouls: "+team.Fouls);
         System.out.println("Corner_Kicks: "+team.Corner_Kicks);
         System.out.println("Offside: "+team.Offside);
         System.out.println("Saves: "+team.Saves);

         for(int i=0; i< team.startingLine.length;i++)
        	 System.out.println("\tplayer: "+team.startingLine[i]);
         
         for(int i=0; i< team.bench.length;i++)
        	 System.out.println("\tplayer bench: "+team.bench[i]);
         
         // Only in and out are printed; the minute and team of each substitution are not.
         for(int i=0; i< team.subs.length;i++)
         {
        	 System.out.println("\tsub in: "+team.subs[i].in);
        	 System.out.println("\tsub out: "+team.subs[i].out);
         }
       }
     
 		


}
