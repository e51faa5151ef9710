/*
 * Static helpers for the date strings the server and screens exchange. parse accepts the text with
 * or without seconds, and the other methods build on it. getDiff turns two such strings into a
 * short relative label, and getDiffMin into whole minutes. The remaining methods format the
 * current time.
 */
package com.taldeza.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts and differences between "yyyy-MM-dd HH:mm:ss" strings.
 */
public class DateTimeHelper {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" };

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm". Returns null when neither fits.
	 */
	public static Date parse(String date) {
		if (date == null) {
			return null;
		}
		String d = date.trim();
		for (int i = 0; i < PATTERNS.length; i++) {
			// A new formatter is made on each call, because SimpleDateFormat holds state while
			// parsing.
			SimpleDateFormat formatter = new SimpleDateFormat(PATTERNS[i]);
			// Non-lenient, so out-of-range fields such as month 13 are rejected instead of rolled
			// over.
			formatter.setLenient(false);
			try {
				return formatter.parse(d);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/**
	 * Short relative text for date as seen at now: "刚刚", "3分钟前", "2小时前", "5天前", and the
	 * day itself ("yyyy-MM-dd") for 30 days or more. A date that cannot be read is returned as it
	 * is.
	 */
	public static String getDiff(String date, String now) {
		Date d = parse(date);
		Date n = parse(now);
		if (d == null || n == null) {
			return date;
		}
		// Integer division truncates, so 59 s is under a minute and 150 s gives 2 minutes. A date
		// after now gives a negative count, which also falls in the first case.
		long seconds = (n.getTime() - d.getTime()) / 1000L;
		if (seconds < 60) {
			return "刚刚";
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days < 30) {
			return days + "天前";
		}
		// Formats d in the device's default time zone, the same one used for parsing.
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	/**
	 * Whole minutes from date to now (negative when date is later). 0 when either cannot be read.
	 */
	public static long getDiffMin(String date, String now) {
		Date d = parse(date);
		Date n = parse(now);
		if (d == null || n == null) {
			return 0;
		}
		// Truncates toward zero, so 90 s gives 1 and -90 s gives -1.
		return (n.getTime() - d.getTime()) / 60000L;
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getDate() {
		return VeDate.getStringDate();
	}

	/**
	 * Now as "yyyyMMddHHmmss", for file names.
	 */
	public static String getDateAsF() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * The start of today as "yyyy-MM-dd 00:00:00".
	 */
	public static String getTodayFull() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
	}
}
