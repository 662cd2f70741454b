/*
 * Holds display data for one cell of a day strip. setDate shifts today's date by a day offset,
 * puts the localized short weekday name in the upper text and the day of month in the lower text,
 * and sets the today and weekday flags. The weekday names come from the application object given
 * to the constructor, so setDate needs that object to be non-null. Selection, background resource
 * id and thumbnail are plain values kept for the caller.
 */
package com.lorvavo.footylivescores;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Hashtable;

public class ActionItem2 {

	private String lowertext;
	private String uppertext;
	private int BackGroundId;
	private Bitmap thumb;

	/**
	 * setDate only ever sets isToday to true and isWeekDay to false, never back, so these flags
	 * describe a setDate call only if it is the item's first.
	 */
	private boolean isToday = false;
	private boolean isWeekDay = true;
	private boolean selected;

	protected int getBackGroundId() {
		return BackGroundId;
	}

	protected void setBackGroundId(int backGroundId) {
		BackGroundId = backGroundId;
	}

	protected String getUppertext() {
		return uppertext;
	}

	protected void setUppertext(String uppertext) {
		this.uppertext = uppertext;
	}

	protected String getLowertext() {
		return lowertext;
	}

	protected void setLowertext(String lowertext) {
		this.lowertext = lowertext;
	}

	private static Hashtable<String, String> months;

	ActionItem2(ApplicationFootballLiveScores app) {
		scoresme = app;
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean isWeekDay() {
		return isWeekDay;
	}

	public void setDate(int daysFromCurr) {
		Calendar today = Calendar.getInstance();
		if (daysFromCurr == 0) {
			isToday = true;
		}
		// Adding to DAY_OF_YEAR rolls over month and year ends: an offset of 1 on 31 December
		// gives 1 January, so the lower text becomes "1".
		today.add(Calendar.DAY_OF_YEAR, daysFromCurr);
		String dayName = getDayOfWeekString(today.get(Calendar.DAY_OF_WEEK));

		// Saturday and Sunday clear the weekday flag; the check uses the same shifted date as the
		// day name.
		if ((today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
			isWeekDay = false;
		}
		setLowertext(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
		setUppertext(dayName);
	}

	/**
	 * Used only to look up localized weekday names.
	 */
	private ApplicationFootballLiveScores scoresme;

	/**
	 * Maps a Calendar.DAY_OF_WEEK value to its localized short name; any other value gives "".
	 */
	private String getDayOfWeekString(int dayOfWeek) {
		String localedString = "";
		switch (dayOfWeek) {
			case Calendar.SUNDAY :
				localedString = scoresme.getLocaledString("Sun");
				break;
			case Calendar.MONDAY :
				localedString = scoresme.getLocaledString("Mon");
				break;
			case Calendar.TUESDAY :
				localedString = scoresme.getLocaledString("Tue");
				break;
			case Calendar.WEDNESDAY :
				localedString = scoresme.getLocaledString("Wed");
				break;
			case Calendar.THURSDAY :
				localedString = scoresme.getLocaledString("Thu");
				break;
			case Calendar.FRIDAY :
				localedString = scoresme.getLocaledString("Fri");
				break;
			case Calendar.SATURDAY :
				localedString = scoresme.getLocaledString("Sat");
				break;
		}
		return localedString;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public Bitmap getThumb() {
		return thumb;
	}

}
