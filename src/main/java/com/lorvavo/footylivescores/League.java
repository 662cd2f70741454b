/*
 * A league list item with its country id, display name, flag key and hidden and standings flags.
 * It can be turned into a delimited string and back, and it can be sent through a Parcel. String
 * rebuilding and the value constructor both clean the names again. Parcel reading and copying
 * assign the fields directly.
 */
package com.lorvavo.footylivescores;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class League extends BaseItem implements Parcelable, Serializable {

	/**
	 * Contains no regular-expression metacharacters, so split treats it literally. A name
	 * containing it would shift the fields when parsed.
	 */
	private static final String DELIMITER = "!lgd!";
	
	private int countryId;
	private String leagueName;
	private String flagAndCountryName;
	private boolean isHidden;
	private boolean isStandingsAvailable;


	public String ConvertToString(){
		return this.getId() + DELIMITER + countryId + DELIMITER + leagueName + DELIMITER + flagAndCountryName + DELIMITER + isHidden + DELIMITER + isStandingsAvailable;
	}

	public static League CreateFromString(String str){
		String[] ss = str.split(DELIMITER);

		// Field order must match ConvertToString: id, country id, name, flag key, hidden,
		// standings. The booleans are read back from "true" and "false".
		return new League(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]), ss[2], ss[3], Boolean.parseBoolean(ss[4]),Boolean.parseBoolean(ss[5]));		
	}

	public League(League other) {
		super(other);

		countryId = other.countryId;
		leagueName = other.leagueName;
		flagAndCountryName = other.flagAndCountryName;
		isHidden = other.isHidden;
		isStandingsAvailable = other.isStandingsAvailable;
	}	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields go first. League(Parcel) must read the same fields in the same order,
		// with each boolean stored as 1 or 0.
		super.writeToParcel(dest, flags);

		dest.writeInt(countryId);
		dest.writeString(leagueName);
		dest.writeString(flagAndCountryName);
		dest.writeInt(isHidden ? 1 : 0);
		dest.writeInt(isStandingsAvailable() ? 1 : 0);
	}

	public League(Parcel in)
	{
		super(in);

		countryId = in.readInt();
		leagueName = in.readString();
		flagAndCountryName = in.readString();
		isHidden = in.readInt() == 1;
		setStandingsAvailable(in.readInt() == 1);
	}

	public League(int leaugueId, int countryId, String leagueName, String flagAndCountryName, boolean isHidden,boolean isStandingsAvailable) {
		super(leaugueId, ITEM_TYPE_LEAGUE);

		this.leagueName = removeBuggySimbols( leagueName );
		this.countryId = countryId;
		// The flag key has spaces removed and is lower-cased, unlike the league name, which only
		// has its symbols cleaned.
		this.flagAndCountryName = removeSpaces( removeBuggySimbols( flagAndCountryName ) ).toLowerCase();

		this.isHidden = isHidden;
		this.isStandingsAvailable = isStandingsAvailable;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public String getFlagAndCountryName() {
		return flagAndCountryName;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean isStandingsAvailable() {
		return isStandingsAvailable;
	}

	public void setStandingsAvailable(boolean isStandingsAvailable) {
		this.isStandingsAvailable = isStandingsAvailable;
	}
}
