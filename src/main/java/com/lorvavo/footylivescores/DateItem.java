/*
 * Holds a date as a list item and shows a yyyy-MM-dd string as a short day-and-month label.
 */
package com.lorvavo.footylivescores;

public class DateItem extends BaseItem {

	private String date;

	public String getDate() {
		return date;
	}	

	public DateItem setDate(String date) {
		// The month comes from characters 5–6 and the day from the last two characters, so a
		// string ending in -03-07 becomes "07 Mar". A month outside 1–12 leaves the old label in
		// place.
		int month = Integer.parseInt(date.substring(5,7));
		String day = date.substring(date.length()-2);
		switch(month) {
		case 1: {
			this.date = day + " Jan";
			break;
		}
		case 2: {
			this.date = day + " Feb";
			break;
		}
		case 3: {
			this.date = day + " Mar";
			break;
		}
		case 4: {
			this.date = day + " Apr";
			break;
		}
		case 5: {
			this.date = day + " May";
			break;
		}
		case 6: {
			this.date = day + " Jun";
			break;
		}
		case 7: {
			this.date = day + " Jul";
			break;
		}
		case 8: {
			this.date = day + " Aug";
			break;
		}
		case 9: {
			this.date = day + " Sep";
			break;
		}
		case 10: {
			this.date = day + " Oct";
			break;
		}
		case 11: {
			this.date = day + " Nov";
			break;
		}
		case 12: {
			this.date = day + " Dec";
			break;
		}
		}		
		// Returns this so the call can be chained after the constructor.
		return this;
	}

	public DateItem(int id) {
		super(id, ITEM_TYPE_DATE);
	}

	public DateItem(DateItem item) {
		super(item);
		date = item.date;
	}
}
