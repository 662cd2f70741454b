/*
 * Team with an id and a display name of the form "team, country"; two teams are equal when their
 * ids match. The team name has its "&#x..;" hex character references decoded before it is stored.
 */
package com.lorvavo.footylivescores;

public class Team{

    public String name;
    public int id;
    public boolean isFav;

    @Override
    public boolean equals(Object o) {

        if(o instanceof Team)
            return ((Team) o).id==id;

        return false;
    }

    Team(String teamName, String countryName, int id, boolean isFav)
    {
        setName(teamName, countryName);
        this.id = id;
        this.isFav = isFav;
    }

    public void setName(String teamName, String countryName)
    {
        // The country is appended as given; only the team name is decoded.
        name = removeBuggySimbols(teamName) + ", " + countryName;
    }

    private String removeBuggySimbols(String text)
    {
        //Extracting BUGGY simbols && replacing...
        String editS = text;

        int pos;
        String buggyStr, replStr;
        int end;
        char ch;
        // Replaces each "&#x..;" hex reference with its character, e.g. "&#xE9;" gives hex E9 =
        // 233, 'é'. Text without "&#" comes back unchanged.
        while( (pos=editS.indexOf("&#"))>=0 )
        {
            end = editS.indexOf(";", pos);
            // Starting at pos + 3 skips "&#x", so only the hex digits are parsed. The whole
            // reference up to ";" is then replaced, including every identical copy, and the loop
            // stops once no "&#" remains.
            buggyStr = editS.substring(pos + 3, end);
            ch = (char)Integer.valueOf(buggyStr,16).intValue();
            replStr = "" + ch;
            editS = editS.replace(editS.substring(pos,end+1),replStr);
        }

        return editS;
    }
}
