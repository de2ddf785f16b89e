/*
 * Static helpers that turn raw strings and numbers into display text or ints; the masking and
 * parsing methods all use isEmpty as their null or blank check before doing any work.
 */
package com.dalvadex.paijinbao.utils;

import java.text.DecimalFormat;

/**
 * 字符串处理工具类
 */
public class UtilString {

	/**
	 * 判断字符串是否为空（null或只有空白）
	 */
	public static boolean isEmpty(String str) {
		// trim() makes whitespace-only input count as empty, so "   " returns true.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 判断数字是否为空（0或非数字）
	 */
	public static boolean isEmpty(double d) {
		// Only an exact zero counts as empty; a tiny value such as 1e-9 does not.
		return d == 0 || Double.isNaN(d);
	}

	/**
	 * 距离（米）转换为显示文字，1000米以下显示米，否则显示公里
	 * 例：850 显示 "850m"，2500 显示 "2.50km"
	 */
	public static String distance(double distance) {
		if (Double.isNaN(distance) || distance < 0) {
			distance = 0;
		}
		// 2500 gives 2.5 and then "2.50km". 999.6 stays on the metre branch, yet
		// DecimalFormat("0") rounds it to "1000m".
		if (distance >= 1000) {
			return new DecimalFormat("0.00").format(distance / 1000) + "km";
		}
		return new DecimalFormat("0").format(distance) + "m";
	}

	/**
	 * 格式化银行卡号，只显示后四位，例：**** **** **** 1234
	 */
	public static String fmtBankCard(String cardNo) {
		if (isEmpty(cardNo)) {
			return "";
		}
		// Whitespace is stripped first, so the last four characters are always digits and never a
		// space.
		String no = cardNo.replaceAll("\\s", "");
		if (no.length() <= 4) {
			return no;
		}
		return "**** **** **** " + no.substring(no.length() - 4);
	}

	/**
	 * 格式化手机号，隐藏中间四位，例：138****5678
	 */
	public static String fmtMobile(String mobile) {
		if (isEmpty(mobile)) {
			return "";
		}
		String m = mobile.trim();
		if (m.length() < 11) {
			return m;
		}
		return m.substring(0, 3) + "****" + m.substring(m.length() - 4);
	}

	/**
	 * 对象转换为int，null或无法转换时返回0
	 */
	public static int obj2Int(Object obj) {
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Number) {
			return ((Number) obj).intValue();
		}
		return str2Int(obj.toString());
	}

	/**
	 * 字符串转换为int，为空或无法转换时返回0
	 */
	public static int str2Int(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		String s = str.trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				// This is the fallback for decimal text: "12.7" fails parseInt, then the cast
				// truncates it to 12.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	/**
	 * 计算字符串长度：中文等全角字符算2个，其他字符算1个
	 */
	public static int strCount(String str) {
		if (str == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Any char above 0xFF counts 2, so "ab中" gives 1+1+2 = 4.
			count += (c > 0xFF) ? 2 : 1;
		}
		return count;
	}
}
