package com.lanleria.twin.api;

import java.util.Calendar;
import java.util.Date;

public class DateHelper {

	/**
	 * Midnight (default time zone) of the given day.
	 */
	public static Date getStartDate(Date date) {
		// A 23:30 date gives 00:00 of the same local day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Sum of the digits of day, month and year, reduced to one digit 1..9.
	 */
	public static int getBirthdayNumerology(Date birthday) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(birthday);
		String digits = "" + calendar.get(Calendar.DAY_OF_MONTH) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.YEAR);
		int sum = 0;
		for (char c : digits.toCharArray()) {
			sum += c - '0';
		}
		// Digital root: e.g. 25.12.1990 gives 2+5+1+2+1+9+9+0 = 29, then 1 + 28 % 9 = 2.
		return 1 + (sum - 1) % 9;
	}
}
