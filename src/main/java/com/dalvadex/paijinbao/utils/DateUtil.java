/*
 * Formats and parses date strings with non-lenient SimpleDateFormat objects made fresh on each
 * call, because that class is not thread-safe. parseDate treats nine or more digits as a Unix
 * timestamp and otherwise tries each pattern in PARSE_FMTS. fmtDate, timestamp2Str and the
 * compareTime overloads build on parse, toDate and formatDateTime. They report bad input by
 * returning the input, the empty string or 0, and do not throw.
 */
package com.dalvadex.paijinbao.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理工具类
 */
public class DateUtil {

	/** 默认的日期时间格式 */
	public static final String FMT_DATETIME = "yyyy-MM-dd HH:mm:ss";

	/** 解析日期字符串时依次尝试的格式 */
	private static final String[] PARSE_FMTS = { "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMdd" };

	private static SimpleDateFormat getFormat(String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		sdf.setLenient(false);
		return sdf;
	}

	/**
	 * 获取当前时间，格式为yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return getCurrentTime(FMT_DATETIME);
	}

	/**
	 * 按指定格式获取当前时间
	 *
	 * @param fmt 日期格式
	 */
	public static String getCurrentTime(String fmt) {
		return getCurrentTime(fmt, new Date());
	}

	/**
	 * 按指定格式格式化时间
	 *
	 * @param fmt  日期格式
	 * @param date 时间，为空时取当前时间
	 */
	public static String getCurrentTime(String fmt, Date date) {
		return formatDateTime(date == null ? new Date() : date, fmt);
	}

	/**
	 * 按指定格式格式化时间
	 *
	 * @param date 时间
	 * @param fmt  日期格式
	 * @return date为空时返回空字符串
	 */
	public static String formatDateTime(Date date, String fmt) {
		if (date == null) {
			return "";
		}
		return getFormat(TextUtils.isEmpty(fmt) ? FMT_DATETIME : fmt).format(date);
	}

	/**
	 * 按指定格式解析日期，失败返回null
	 */
	private static Date parse(String date, String fmt) {
		if (TextUtils.isEmpty(date) || TextUtils.isEmpty(fmt)) {
			return null;
		}
		try {
			return getFormat(fmt).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 解析日期字符串，可识别常见的日期格式和时间戳（秒或毫秒）
	 *
	 * @param date 日期字符串
	 * @return 无法解析时返回null
	 */
	public static Date parseDate(String date) {
		if (TextUtils.isEmpty(date) || "null".equals(date)) {
			return null;
		}
		String str = date.trim();
		// Nine or more digits are read as a timestamp; eight digits are left to the yyyyMMdd
		// pattern.
		if (str.matches("\\d{9,}")) {
			return toDate(str);
		}
		// Order matters: parse accepts a leading match and ignores the rest, so a date-only
		// pattern tried first would accept text that has a time and drop the time.
		for (String fmt : PARSE_FMTS) {
			Date d = parse(str, fmt);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/**
	 * 时间戳转为日期，13位及以上按毫秒，否则按秒
	 */
	private static Date toDate(String timestamp) {
		try {
			long time = Long.parseLong(timestamp);
			// Fewer than 13 digits means seconds, so a 10-digit value is multiplied by 1000; 13 or
			// more digits is already milliseconds. A value too large for a long fails parseLong
			// and yields null.
			if (timestamp.length() < 13) {
				time = time * 1000L;
			}
			return new Date(time);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 把日期字符串转换为指定格式
	 *
	 * @param date 日期字符串
	 * @param fmt  目标格式
	 * @return 无法解析时原样返回，为空时返回空字符串
	 */
	public static String fmtDate(String date, String fmt) {
		if (TextUtils.isEmpty(date) || "null".equals(date)) {
			return "";
		}
		Date d = parseDate(date);
		if (d == null) {
			return date;
		}
		return formatDateTime(d, fmt);
	}

	/**
	 * 时间戳（秒）转换为指定格式的字符串
	 *
	 * @param timestamp 时间戳
	 * @param fmt       目标格式
	 * @return 不是时间戳时原样返回
	 */
	public static String timestamp2Str(String timestamp, String fmt) {
		if (TextUtils.isEmpty(timestamp)) {
			return timestamp;
		}
		String str = timestamp.trim();
		// Any run of digits is accepted here, even a short one, so "60" becomes one minute after
		// the epoch.
		if (!str.matches("\\d+")) {
			return timestamp;
		}
		Date d = toDate(str);
		if (d == null) {
			return timestamp;
		}
		return formatDateTime(d, fmt);
	}

	/**
	 * 比较当前时间与指定日期（按fmt的精度比较）
	 *
	 * @param date 日期字符串
	 * @param fmt  日期格式
	 * @return 当前时间晚于date返回1，相同返回0，早于date返回-1；无法解析时返回0
	 */
	public static int compareTime(String date, String fmt) {
		// The current time is first formatted with fmt, which drops the finer fields, and is then
		// compared at that precision.
		return compareTime(getCurrentTime(fmt), date, fmt);
	}

	/**
	 * 比较两个日期
	 *
	 * @param date1 日期1
	 * @param date2 日期2
	 * @param fmt   日期格式
	 * @return date1晚于date2返回1，相同返回0，早于date2返回-1；无法解析时返回0
	 */
	public static int compareTime(String date1, String date2, String fmt) {
		// Both sides are parsed with fmt, so with yyyy-MM-dd two times on the same day compare as
		// 0. A parse failure also returns 0, the same as equal.
		Date d1 = parse(date1, fmt);
		Date d2 = parse(date2, fmt);
		if (d1 == null || d2 == null) {
			return 0;
		}
		return Integer.signum(d1.compareTo(d2));
	}

	/**
	 * 比较当前时间与指定时间
	 *
	 * @param date 时间
	 * @return 当前时间晚于date返回1，相同返回0，早于date返回-1；date为空时返回-1
	 */
	public static int compareTime(Date date) {
		if (date == null) {
			return -1;
		}
		return Integer.signum(new Date().compareTo(date));
	}
}
