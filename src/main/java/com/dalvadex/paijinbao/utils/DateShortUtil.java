/*
 * Turns a date string or timestamp into a short label relative to now. It parses with
 * DateUtil.parseDate and returns the input unchanged when that fails.
 */
package com.dalvadex.paijinbao.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 短日期显示工具类
 */
public class DateShortUtil {

	/**
	 * 把时间转换为简短的显示文字：
	 * 今天显示“今天 HH:mm”，昨天显示“昨天 HH:mm”，今年显示“MM-dd HH:mm”，其他显示“yyyy-MM-dd”
	 *
	 * @param time 时间字符串（yyyy-MM-dd HH:mm:ss 等格式或时间戳）
	 * @return 无法解析时原样返回
	 */
	public static String fmtTime(String time) {
		if (TextUtils.isEmpty(time) || "null".equals(time)) {
			return "";
		}
		Date date = DateUtil.parseDate(time);
		if (date == null) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			// Days are counted by day of year only within the same year. A time on the last day of
			// last year, seen on the first day of this year, therefore gets the full-date form,
			// not "yesterday". A future time gives a negative count and the month-day form.
			int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return "今天 " + hm;
			} else if (days == 1) {
				return "昨天 " + hm;
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}
}
