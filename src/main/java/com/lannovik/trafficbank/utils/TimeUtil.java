/*
 * Formats timestamps and converts yyyy-MM-dd HH:mm:ss strings between GMT and the device's default
 * time zone.
 */
package com.lannovik.trafficbank.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间转换工具，时间戳均为毫秒
 */
public class TimeUtil {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 时间戳转为国际标准时间字符串 */
	public static String getGMTTimeString(long millis) {
		// A new SimpleDateFormat is made per call, since one instance must not be shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	/** 国际标准时间字符串转为本地时间字符串 */
	public static String getLocalTimeString(String gmtStr) {
		return formatGMT(gmtStr, TIME_FORMAT);
	}

	/** 国际标准时间字符串转为本地日期字符串 */
	public static String getLocalDateString(String gmtStr) {
		return formatGMT(gmtStr, "yyyy-MM-dd");
	}

	public static String getLocalTimeString(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String getLocalDateAndTimeString(long millis) {
		return getLocalTimeString(millis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Parses in GMT and formats in the default zone, e.g. 12:00:00 GMT shows as 20:00:00 on a
	 * UTC+8 device; only ParseException is caught, and it yields an empty string.
	 */
	private static String formatGMT(String gmtStr, String pattern) {
		SimpleDateFormat gmt = new SimpleDateFormat(TIME_FORMAT);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return new SimpleDateFormat(pattern).format(gmt.parse(gmtStr));
		} catch (ParseException e) {
			return "";
		}
	}
}
