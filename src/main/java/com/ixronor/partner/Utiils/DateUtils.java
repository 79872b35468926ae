/*
 * Formats epoch-millisecond timestamps into fixed date and time text patterns, and turns a past
 * timestamp into a relative phrase that falls back to month/day after three days. Every formatter
 * goes through format2, which builds a new SimpleDateFormat on each call using the default locale
 * and time zone.
 */
package com.ixronor.partner.Utiils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//时间转换工具
public class DateUtils {
	private static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static String SLASH_DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

	private static String SHORT_MINUTE_PATTERN = "MM/dd HH:mm";

	private static String SLASH_MINUTE_PATTERN = "yyyy/MM/dd HH:mm";

	public static String format2(Date d, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(d);
	}

	public static String formatDateTime(long time) throws ParseException {
		return format2(new Date(time), DATE_TIME_PATTERN);
	}

	/**
	 * 获得年月日 yyyy/MM/dd
	 */
	public static String formatDate(long time) throws ParseException {
		// Formats with the full slash pattern and keeps the text before the first space, yielding
		// yyyy/MM/dd.
		return format2(new Date(time), SLASH_DATE_TIME_PATTERN).split(" ")[0];
	}

	public static String formatShortMinute(long time) throws ParseException {
		return format2(new Date(time), SHORT_MINUTE_PATTERN);
	}

	public static String formatSlashMinute(long time) throws ParseException {
		return format2(new Date(time), SLASH_MINUTE_PATTERN);
	}

	public static String formatShortDateTime(long time) throws ParseException {
		String dateTime = formatDateTime(time);
		String date = dateTime.split(" ")[0];
		String times = dateTime.split(" ")[1];
		// Rebuilds MM-dd HH:mm from the full dash pattern by splitting on space, dash and colon.
		String date1 = date.split("-")[1] + "-" + date.split("-")[2];
		String times1 = times.split(":")[0] + ":" + times.split(":")[1];
		return date1 + " " + times1;
	}

	public static String formatMonthDay(String date) {
		// Expects a first token in yyyy-MM-dd form and returns MM/dd; text without two dashes
		// there throws ArrayIndexOutOfBoundsException.
		return date.split(" ")[0].split("-")[1] + "/"
				+ date.split(" ")[0].split("-")[2];
	}

	public static String formatMonthDay(long time) throws ParseException {
		return formatShortMonthDay(time);
	}

	public static String formatShortMonthDay(long time) {
		String date = formatMonthDay(format2(new Date(time), DATE_TIME_PATTERN));

		return date;
	}

	public static String formatRelativeTime(long time) {
		String result;
		long currentTime = System.currentTimeMillis();
		int seconds = (int) ((currentTime - time) / 1000);
		int mins = seconds / 60;
		// Thresholds in minutes are 1, 60, 1440 (a day) and 4320 (three days); 150 minutes ago
		// gives 2小时前, and a future time gives a negative count and so 刚刚.
		if (mins < 1) {
			result = "刚刚";
		} else if (mins < 60) {
			result = mins + "分钟前";
		} else if (mins < 1440) {
			result = (mins / 60) + "小时前";
		} else if (mins < 4320) {
			result = (mins / 1440) + "天前";
		} else {
			result = formatShortMonthDay(time);
		}

		return result;
	}

}
