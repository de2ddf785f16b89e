/*
 * Formats numeric strings and doubles with DecimalFormat patterns, turning an empty or "null"
 * string into zero.
 */
package com.dalvadex.paijinbao.utils;

import java.text.DecimalFormat;

/**
 * 数字处理工具类
 */
public class UtilNumber {
	/**
	 * 定义保留几位小数点的静态变量
	 */
	public static final String FMT_1 = "0.00";
	public static final String FMT_2 = "0.0";
	public static final String FMT_3 = "0.#";
	public static final String FMT_4 = "0.##";
	public static final String FMT_5 = "#.#";
	public static final String FMT_6 = "#.##";


	/**
	 * 转换为金额格式并保留2位小数
	 *
	 * @return
	 */
	public static String fmtMoney(String money) {
		DecimalFormat df = new DecimalFormat(FMT_1);
		// Other non-numeric text throws NumberFormatException from Double.valueOf; "12.5" becomes
		// "12.50".
		return UtilString.isEmpty(money) || "null".equals(money) ? FMT_1 : df.format(Double.valueOf(money));
	}

	/**
	 * 转换为金额格式并保留2位小数
	 *
	 * @return
	 */
	public static String fmtMoney(double money) {
		DecimalFormat df = new DecimalFormat(FMT_1);
		return UtilString.isEmpty(money) || "null".equals(money) ? FMT_1 : df.format(money);
	}

	/**
	 * 转换为可保留x位小数的数字
	 *
	 * @param fmt 保留x位小数的格式
	 * @param n   数字
	 * @return
	 */
	public static String fmtMoney(String n, String fmt) {
		DecimalFormat df = new DecimalFormat(fmt);
		// Blank or "null" input becomes 0 before formatting, so FMT_3 prints 0 and FMT_1 prints
		// 0.00.
		n = UtilString.isEmpty(n) || "null".equals(n) ? "0" : n;
		return df.format(Double.valueOf(n));
	}
}
