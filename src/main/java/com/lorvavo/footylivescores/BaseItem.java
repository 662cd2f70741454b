package com.lorvavo.footylivescores;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Base for list rows: an Id plus an itemType that is one of the TYPE_* constants. The same two
 * ints are written to and read from a Parcel in the same order.
 */
public class BaseItem implements Parcelable, Serializable
{

	public final static int ITEM_TYPE_MATCH = 0;
	public final static int ITEM_TYPE_LEAGUE = 1;
	public final static int ITEM_TYPE_DATE = 2;
	public final static int ITEM_TYPE_NORBWHIRL_AD = 3;

	private int Id;
	private int itemType;

	/**
	 * Copy constructor
	 * 
	 * @param other
	 */
	public BaseItem(BaseItem other)
	{
		this.Id = other.Id;
		this.itemType = other.itemType;
	}

	/**
	 * 
	 * @param aId
	 * @param aItemType
	 */
	public BaseItem(int aId, int aItemType)
	{
		this.Id = aId;
		this.itemType = aItemType;
	}

	/**
	 * 
	 * @param in
	 */
	public BaseItem(Parcel in)
	{
		// The read order must match writeToParcel: Id first, then itemType.
		this.Id = in.readInt();
		this.itemType = in.readInt();
	}

	/**
	 * Get Id
	 */
	public int getId()
	{
		return Id;
	}

	/**
	 * Set Id
	 * 
	 * @param aId
	 */
	protected void setId(int aId)
	{
		this.Id = aId;
	}

	/**
	 * getItemType
	 */
	public int getItemType()
	{
		return itemType;
	}

	/**
	 * setItemType
	 * 
	 * @param itemType
	 */
	protected void setItemType(int itemType)
	{
		this.itemType = itemType;
	}

	// Replaces hexadecimal character references with the characters they stand for
	protected String removeBuggySimbols(String text)
	{
		String editS = text;
		int pos = editS.indexOf("&#");
		int end;
		while (pos >= 0)
		{
			end = editS.indexOf(";", pos);
			// pos + 3 skips "&#x", so only the hexadecimal form is parsed. For example, "&#x41;"
			// gives 0x41, which is 'A'.
			char ch = (char) Integer.valueOf(editS.substring(pos + 3, end), 16).intValue();
			// replace() swaps every copy of the same reference in one pass, so the next search
			// starts from the first one that is left.
			editS = editS.replace(editS.substring(pos, end + 1), ch + ""); 
			
			pos = editS.indexOf("&#");
		}
		return editS;
	}
	
	protected String removeSpaces(String s)
	{
		// Removes spaces, hyphens, dots and commas and joins the remaining pieces. For example,
		// "St. Mary-Ann, FC" becomes "StMaryAnnFC".
		final StringTokenizer t = new StringTokenizer(s, " -.,", false);
		String str = "";

		while (t.hasMoreElements())
		{
			str = str + t.nextElement();
		}
		return str;
	}

	@Override
	public int describeContents()
	{

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the Parcel constructor: Id, then itemType.
		dest.writeInt(Id);
		dest.writeInt(itemType);
	}

}
