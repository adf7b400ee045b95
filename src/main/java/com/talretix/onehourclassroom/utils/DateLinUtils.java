package com.talretix.onehourclassroom.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar helpers of the date pickers (day strip of the order and income screens).
 */
public class DateLinUtils {
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** Number of days of the month "yyyy-MM" (28 to 31); 0 when the text is no such month. */
	public static int getMonthDayCount(String yearMonth) {
		Calendar cal = parse(yearMonth, "yyyy-MM");
		return cal == null ? 0 : cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Weekday of the date "yyyy-MM-dd", as "周一" … "周日"; "" when the text is no such date. */
	public static String dayForWeek(String date) {
		Calendar cal = parse(date, "yyyy-MM-dd");
		return cal == null ? "" : WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** The day after the given day (month 1-12), as "yyyy-M-d" like the day strips' own dates: the 31st of December gives the 1st of January. */
	public static String nextDay(String year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Integer.parseInt(year), month - 1, day + 1);
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(text.trim()));
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}
}
