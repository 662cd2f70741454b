/*
 * An item of type ITEM_TYPE_NORBWHIRL_AD that carries only a row number, set by the main
 * constructor and kept by the copy constructor. It also defines integer ad ID constants and a base
 * ID.
 */
package com.lorvavo.footylivescores;

public class NorbwhirlAd extends BaseItem
{
	public NorbwhirlAd(NorbwhirlAd other)
	{
		super(other);
		mRowNumber = other.mRowNumber;
	}

	public NorbwhirlAd(int aId, int aNumber)
	{
		super(aId, ITEM_TYPE_NORBWHIRL_AD);
		mRowNumber = aNumber;
	}

	private int mRowNumber;
	
	
	public int getRowNumber()
	{
		return mRowNumber;
	}

	// Ad ID constants
	public static final int ADD_ID_ADMOB 		= 1;
	public static final int ADD_ID_MOBCLIX 		= 2;
	public static final int ADD_ID_GREEYSTRIPE 	= 3;
	public static final int ADD_ID_MOBFOX 		= 4;
	public static final int ADD_ID_BUZZCITY 	= 5;
	public static final int ADD_ID_JUMPTAP 		= 6;
	public static final int ADD_ID_MADAD 		= 7;
	public static final int ADD_ID_MMAD 		= 8;
	public static final int ADD_ID_MOPUB 		= 9;
	public static final int ADD_ID_HOUSE_AD 	= 10;


	public static final int BASE_ADD_ID = 88888888;
}
