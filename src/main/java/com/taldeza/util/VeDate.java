/*
 * Formats the current local time as text or as a number. Each call creates a new SimpleDateFormat,
 * so concurrent callers share no formatter state.
 */
package com.taldeza.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Current date as text.
 */
public class VeDate {

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getStringDate() {
		// Formatted in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	/**
	 * Now as the number yyyyMMddHH, e.g. 2012053118. Within one day two readings differ by the
	 * hours between them; across a day boundary the difference is large.
	 */
	public static int getStringDateHourAsInt() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		return Integer.parseInt(formatter.format(new Date()));
	}
}
