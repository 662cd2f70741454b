/*
 * Holds one match's teams, scores, status flags, league and logo names, and converts it in three
 * ways: to and from a DELIMITER-joined string (ConvertToString and CreateMatchFromString), to and
 * from an Android Parcel (writeToParcel and the Parcel constructor), and through Java
 * serialization. The main constructor derives the live, past and future flags from the status
 * through setStatus. It splits the score string through setResult and builds the two logo names
 * from the team ids. Each paired format works only while fields are written and read in the same
 * order, with the League handled by its own methods at a fixed slot.
 */
package com.lorvavo.footylivescores;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Match extends BaseItem implements Parcelable, Serializable
{
	/**
	 * String.split treats this as a regex; its characters have no regex meaning, so it matches
	 * literally.
	 */
	public static final String DELIMITER ="!mcd!";
 
	private String dateTime;
	private String status;
	private String lTeamRes;
	private String rTeamRes;
	private String htresult;
	private String ftresult;
	private String lTeamName;
	private String rTeamName;
	private String serverDate; 
	private String serverTime;
	private String currResult;
	private int lTeamId;
	private int rTeamId;
	private String logoTeam1;
	private String logoTeam2;
	private boolean isFav;
	private League league;
	private boolean isLive;
	private boolean isPast;
	private boolean isFuture;
	private boolean isH2hAvailable;
    private String countryName;
	

/**
 * league gets its own League copy, so later changes to it do not reach other; the Strings are
 * shared, which is harmless since they are immutable.
 */
public Match(Match other)
{
	super(other);
	dateTime = other.dateTime;
	status = other.status;
	lTeamRes = other.lTeamRes;
	rTeamRes = other.rTeamRes;
	htresult = other.htresult;
	ftresult = other.ftresult;
	lTeamName = other.lTeamName;
	rTeamName = other.rTeamName;
	serverDate = other.serverDate;
	serverTime = other.serverTime;
	currResult = other.currResult;
	lTeamId = other.lTeamId;
	rTeamId = other.rTeamId;
	logoTeam1 = other.logoTeam1;
	logoTeam2 = other.logoTeam2;
	isFav = other.isFav;
	league = new League(other.league);
	isLive = other.isLive;
	isPast = other.isPast;
	isFuture = other.isFuture;
	isH2hAvailable = other.isH2hAvailable;
	countryName = other.countryName;
}

/**
 * Writes 23 fields in the fixed order that CreateMatchFromString reads back by position. Booleans
 * appear as true or false, and a null String field becomes the text null. The league is written as
 * its own ConvertToString text in one slot, so that text must not contain DELIMITER.
 */
public String ConvertToString()
{
	return	  this.getId()+DELIMITER
			+ dateTime+DELIMITER
			+ status+DELIMITER
			+ lTeamRes+DELIMITER
			+ rTeamRes+DELIMITER
			+ htresult+DELIMITER
			+ ftresult+DELIMITER
			+ lTeamName+DELIMITER
			+ rTeamName+DELIMITER
			+ serverDate+DELIMITER
			+ serverTime+DELIMITER
			+ currResult+DELIMITER
			+ lTeamId+DELIMITER
			+ rTeamId+DELIMITER
			+ logoTeam1+DELIMITER
			+ logoTeam2+DELIMITER
			+ isFav+DELIMITER
			+ league.ConvertToString()+DELIMITER
			+ isLive+DELIMITER
			+ isPast+DELIMITER
			+ isFuture+DELIMITER
			+ isH2hAvailable+DELIMITER
			+ countryName;
}


/**
 * The order differs from ConvertToString but must match the Parcel constructor read for read;
 * booleans go as 1 or 0 ints, and the league is written inline between isH2hAvailable and
 * currResult.
 */
@Override
public void writeToParcel(Parcel dest, int flags)
{
        super.writeToParcel(dest, flags);
        dest.writeString(dateTime);
        dest.writeString(ftresult);
        dest.writeString(htresult);
        dest.writeString(lTeamName);
        dest.writeString(lTeamRes);
        dest.writeString(rTeamName);
        dest.writeString(rTeamRes);
        dest.writeString(status);
        dest.writeString(serverDate);
        dest.writeString(serverTime);
        dest.writeInt(lTeamId);
        dest.writeInt(rTeamId);
        dest.writeInt(isFav?1:0);
        dest.writeInt(isLive?1:0);
        dest.writeInt(isH2hAvailable?1:0);
        league.writeToParcel(dest, flags);
        dest.writeString(currResult);
        dest.writeString(logoTeam1);
        dest.writeString(logoTeam2);
        dest.writeInt(isPast?1:0);
        dest.writeInt(isFuture?1:0);
        dest.writeString(countryName);
}

/**
 * Restores fields directly, without calling setStatus or setResult, so the flags and score parts
 * are exactly as they were written.
 */
public Match(Parcel in)
{
        super(in);
        dateTime = in.readString();
        ftresult = in.readString();
        htresult = in.readString();
        lTeamName = in.readString();        
        lTeamRes = in.readString();        
        rTeamName = in.readString();
        rTeamRes = in.readString();
        status = in.readString();
        serverDate = in.readString();
        serverTime = in.readString();
        lTeamId = in.readInt();
        rTeamId = in.readInt();
        // Any value other than 1 reads as false.
        isFav = in.readInt()==1?true:false;
        isLive = in.readInt()==1?true:false;
        isH2hAvailable = in.readInt()==1?true:false;
        league = new League(in);
        currResult = in.readString();
        logoTeam1 = in.readString();
        logoTeam2 = in.readString();
        isPast = in.readInt()==1?true:false;
        isFuture = in.readInt()==1?true:false;
        countryName = in.readString();
}


/**
 * Reads fields by position in ConvertToString order, then builds the match through the main
 * constructor. lTeamRes, rTeamRes, the logo names and the live, past and future flags are
 * therefore derived again from currResult, the ids and status, and their parsed values go unused.
 * A non-numeric id field throws NumberFormatException.
 */
public static Match CreateMatchFromString(String in)
{
	String [] parts = in.split(DELIMITER);
	
	int index = 0;
	
	int  	id	= Integer.parseInt(		parts[index++]						);
	String dateTime = 					parts[index++]						;	
	String status = 					parts[index++]						;
	String lTeamRes = 					parts[index++]						;
	String rTeamRes = 					parts[index++]						;
			
	String htresult = 					parts[index++]						;
	String ftresult = 					parts[index++]						;
	String lTeamName = 					parts[index++]						;
	String rTeamName = 					parts[index++]						;
	String serverDate = 				parts[index++]						;
	String serverTime = 				parts[index++]						;
	String currResult = 				parts[index++]									;
	int lTeamId = 				Integer.parseInt(		parts[index++]		)		;
	int rTeamId = 				Integer.parseInt(		parts[index++]		)		;			
	String logoTeam1 = 					parts[index++]									;
	String logoTeam2 = 					parts[index++]									;
	boolean isFav = 			Boolean.parseBoolean(	parts[index++]		)			;
	League league = 					League.CreateFromString( parts[index++] )			;
			
	boolean isLive = 			Boolean.parseBoolean( 	parts[index++]		)			;
	boolean isPast = 			Boolean.parseBoolean(	parts[index++]		)			;
	boolean isFuture = 			Boolean.parseBoolean( 	parts[index++]		)			;
	
	boolean isH2hAvailable = 	Boolean.parseBoolean( 	parts[index++]		)			;
	String countryName = 				   parts[index++]						          ;
	
	
	return new Match(												
							id, dateTime, status, currResult, 
							league, htresult, ftresult, lTeamName, 
							rTeamName, lTeamId, rTeamId, isFav ,
							serverDate, serverTime,  
							isH2hAvailable,
							countryName);
}  






    /**
     * setStatus must run before setResult, because setResult compares status. htresult and
     * ftresult are assigned after setResult, so the values passed in replace any copy setResult
     * made for HT or FT.
     */
    public Match(int aId, String dateTime, String status, String result, League league, 
    		String htresult, String ftresult, String lTeamName, String rTeamName,
    		int lTeamId, int rTeamId, boolean isFav, String serverDate,
    		String serverTime, boolean isH2hAvailable,
    		String countryName) {
        super(aId,ITEM_TYPE_MATCH);
        this.dateTime = dateTime;

		setStatus(status);   
		
		setResult(result);
		this.league = league; 
		this.htresult = htresult;
		this.ftresult = ftresult;
		this.lTeamName = removeBuggySimbols(lTeamName);
		this.rTeamName = removeBuggySimbols(rTeamName);
		this.serverDate = serverDate;
		this.serverTime = serverTime;	
		this.lTeamId = lTeamId;
		this.rTeamId = rTeamId; 
		// A negative id gives the absolute value with a t_ prefix: lTeamId -15 gives t_15, while
		// 15 gives t15.
		if (lTeamId < 0)
		{
			logoTeam1 = String
					.format("t_%s",
							"" + (-lTeamId));
		}
		else
		{
			logoTeam1 = String.format("t%s", "" + lTeamId);
		}
		if (rTeamId < 0)
		{
			logoTeam2 = String
					.format("t_%s",
							"" + ((-rTeamId)));
		}
		else
		{
			logoTeam2 = String.format("t%s", "" + rTeamId);
		}

		this.isFav = isFav;
		this.isH2hAvailable = isH2hAvailable;
		this.countryName = countryName;	
    }
	

	public void toggleFav(Context cnt)
	{
		if(isFav)
			isFav = false;
		else
			isFav = true;
	}
	
	public void setVoidFav(boolean isf)
	{
		isFav = isf;
	}
	
	public boolean isH2hAvailable() {
		return isH2hAvailable;
	}
	
	public void setH2hAvailable(boolean isH2hAvailable) {
		this.isH2hAvailable = isH2hAvailable;
	}
	
	
	protected String getServerDate() {
		return serverDate;
	}
     protected void setServerDate(String serverDate) {
		this.serverDate = serverDate;
	}
     protected String getServerTime() {
		return serverTime;
	}
     protected void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getCl1()
	{
		return logoTeam1;
	}
	
	public String getCl2()
	{
		return logoTeam2;
	}

	
	//-----------------------------Properties------------------------------------------
//---------desc: test if match is currently live

	public boolean isLive()
	{
		return isLive;
	}
	
	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
	
	public String getDateTime() {
		return dateTime;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Any integer text such as 67, or HT or ET, is live; FT, AET, Pen, Pst and Ssp are past;
	 * anything else, including an empty string, is future. status must not be null: parseInt's
	 * failure is ignored, but the equals checks would then throw.
	 */
	public void setStatus(String status) {
		this.status = status;
		boolean isNumeric=false;
		
		try
		{
			Integer.parseInt(status);
			isNumeric = true;
		}
		catch(Exception e)
		{}
		
		if(isNumeric 
		    || status.equals("HT") 
		    || status.equals("ET") 
		  )
		{
			isLive = true;
			isPast = false;
			isFuture = false;
		}
		else
		{
			isLive = false;
			if (   status.equals("FT")
				|| status.equals("AET")
				|| status.equals("Pen")
				|| status.equals("Pst")
				|| status.equals("Ssp")   
				)
			{
				isPast = true;
				isFuture = false;
			}
			else	
			{
				isPast = false;
				isFuture = true;
			}
		}
	}
	
	public String getlTeamRes() {
		return lTeamRes;
	}
	
	public void setlTeamRes(String lTeamRes) {
		this.lTeamRes = lTeamRes;
	}
	
	public String getrTeamRes() {
		return rTeamRes;
	}
	
	public void setrTeamRes(String rTeamRes) {
		this.rTeamRes = rTeamRes;
	}
	
	public String getHtresult() {
		return htresult;
	}
	
	public void setHtresult(String htresult) {
		this.htresult = htresult;
	}
	
	public String getFtresult() {
		return ftresult;
	}
	
	public void setFtresult(String ftresult) {
		this.ftresult = ftresult;
	}
	
	public String getlTeamName() {
		return lTeamName;
	}
	
	public void setlTeamName(String lTeamName) {
		this.lTeamName = lTeamName;
	}
	
	public String getrTeamName() {
		return rTeamName;
	}
	
	public void setrTeamName(String rTeamName) {
		this.rTeamName = rTeamName;
	}
		
	public int getlTeamId() {
		return lTeamId;
	}
	
	/**
	 * Changes only the id; logoTeam1 keeps the name built from the constructor's id.
	 */
	public void setlTeamId(int lTeamId) {
		this.lTeamId = lTeamId;
	}

	public int getrTeamId() {
		return rTeamId;
	}

	public void setrTeamId(int rTeamId) {
		this.rTeamId = rTeamId;
	}

	public boolean isFav() {
		return isFav;
	}
	
	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public League getLeague() {
		return league;
	}
	
	public void setLeague(League league) {
		this.league = league;
	}
	
//---------desc: set Result as part of match
//---------0:1
//--------- also set last result to ftresult or htresult

	public void setResult(String res)
	{
	  currResult = res;
	  if(status.equals("FT"))
	   ftresult = res;
	  if(status.equals("HT"))
	   htresult  = res;	
		
	  // res must contain a colon, or temp[1] throws; for 2 : 1 the sides trim to 2 and 1, and
	  // anything after a second colon is dropped.
	  String[] temp  = res.split(":");
	  lTeamRes = temp[0].trim();
	  rTeamRes = temp[1].trim();	
	}
	
	public String getCurrResult()
	{
		return currResult;
	}
	
//-----------------------------Properties------------------------------------------
//---------desc: indicate that it is a past or future match

	public boolean isPast()
	{
		return isPast;
	}

	/**
	 * Sets the flag alone; the next setStatus call overwrites it.
	 */
	public void setPast(boolean isPast) 
	{
		this.isPast = isPast;
	}

	public boolean isFuture() 
	{
		return isFuture;
	}

	public void setFuture(boolean isFuture) 
	{
		this.isFuture = isFuture;
	}


	public String getCountryName() {
		return countryName;
	}


	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
}
