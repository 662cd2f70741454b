/*
 * Builds date strings from the device's current local date: today, a day offset, a run of
 * following days, or a minute offset with the time of day. It can also shift a given yyyy-MM-dd
 * string by some days. Each call makes its own Calendar from the current time, so results depend
 * on when and in which time zone they run. Dates are written as the year, then month and day
 * padded to two digits, so month 3 and day 7 print as -03-07 after the year.
 */
package com.lorvavo.footylivescores;

import java.util.Calendar;

public class DateCalculator {
	public enum Period {
		NORMAL,
		PLUS_DAYS,
		MINUS_DAYS,
		ARROW_DAYS,
		PLUS_MINUTE
	}

	/**
	 * Calculates dates in the local time zone, formatted as yyyy-MM-dd
	 * (PLUS_MINUTE also adds hour, minute and second).
	 * 
	 * @param days offset in days (minutes for PLUS_MINUTE)
	 * @param period kind of calculation
	 * @return the calculated dates
	 */
	public static String[] getDate(int days, Period period) {
		String date[] = null;
		switch (period) {
		case NORMAL: {
			date = new String[1];
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar months run from 0 to 11, so one is added to get the printed month.
			int m = cal.get(Calendar.MONTH) + 1;
			int y = cal.get(Calendar.YEAR);
			date[0] = String.format("%d-%02d-%02d", y, m, day);
		}
		break;

		case PLUS_DAYS: {
			date = new String[1];
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, days);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int m = cal.get(Calendar.MONTH) + 1;
			int y = cal.get(Calendar.YEAR);
			date[0] = String.format("%d-%02d-%02d", y, m, day);
		}
		break;

		case MINUS_DAYS: {
			date = new String[1];
			Calendar cal = Calendar.getInstance();
			// The offset is added as given, so callers pass a negative count to go back; days = -2
			// gives the day before yesterday.
			cal.add(Calendar.DATE, days);

			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			date[0] = String.format("%d-%02d-%02d", year, month, day);
		}
		break;
		case ARROW_DAYS: {
			// A count of 0 or 1 returns one date (today or tomorrow), and a negative count returns
			// one past date. Only counts of two or more build a list.
			if (days == 1 || days == 0)
				date = getDate(days, Period.PLUS_DAYS);
			else {
				if (days < 0)
					date = getDate(days, Period.MINUS_DAYS);
				else {
					// The list starts from tomorrow: days = 3 yields tomorrow, the next day and
					// the day after, in that order.
					date = new String[days];
					for (int i = 0; i < days; i++) {
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, i + 1);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						int m = cal.get(Calendar.MONTH) + 1;
						int y = cal.get(Calendar.YEAR);
						date[i] = String.format("%d-%02d-%02d", y, m, day);
					}
				}

			}
		}
		break;
		case PLUS_MINUTE:
			date = new String[1];
			Calendar cal = Calendar.getInstance();
			// Calendar.add carries over into hours, days, months and years, so 90 minutes added at
			// 23:00 gives 00:30 on the next day.
			cal.add(Calendar.MINUTE, days);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int m = cal.get(Calendar.MONTH) + 1;
			int y = cal.get(Calendar.YEAR);
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);
			date[0] = String.format("%d-%02d-%02d-%02d-%02d-%02d end", y, m,
					day, h, min, sec);
			break;

		default:
			break;
		}
		return date;
	}

	public static String addDaysToSpecificDate(int days, String specDate) {
		// Only the first three hyphen-separated parts are read. The time of day stays at the
		// current time, and add carries day 31 plus one into the next month.
		String[] dates = specDate.split("-");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(dates[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
		cal.add(Calendar.DATE, days);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int m = cal.get(Calendar.MONTH) + 1;
		int y = cal.get(Calendar.YEAR);
		return String.format("%d-%02d-%02d", y, m, day);
	}
}
