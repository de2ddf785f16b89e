/*
 * Static string validators built on java.util.regex, each returning whether the whole input fits,
 * plus getRealNum, which rewrites a number string. checkIsPersonName builds on
 * checkHasIllegalChar.
 */
package com.dalvadex.paijinbao.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: RegexUtil
 * @Description:字符串正则表达式校验工具类
 */
public class RegexUtil {

	/** 校验手机号码 */

	public static boolean checkMobile(String phone) {

		// Accepts eleven digits: 13x, 15x except 154, 170, or 18x except 184, then eight more
		// digits.
		String targerString = "^1(3[0-9]|5[0-35-9]|7[0]|8[0-35-9])\\d{8}$";

		Pattern p = Pattern.compile(targerString);

		Matcher m = p.matcher(phone);

		if (m.matches()) {

			return true;

		} else {

			// A 86 or +86 prefix is cut to the last eleven characters and checked again, so
			// 8613812345678 is tested as 13812345678.
			if (phone.startsWith("86") && phone.length() == 13) {

				return checkMobile(phone.substring(phone.length() - 11,
						phone.length()));

			} else if (phone.startsWith("+86") && phone.length() == 14) {

				return checkMobile(phone.substring(phone.length() - 11,
						phone.length()));

			}

			return false;

		}

	}

	/** 校验邮箱 */

	public static boolean checkEmail(String email) {

		String regex = "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})";

		return email.matches(regex);

	}

	/** 将400开头的电话号码格式化成真实号码 */

	public static String getRealNum(String number) {

		String real = "";

		try {

			// For 400-123-4567-89 the first nine characters 400-123-4 lose separators to give
			// 4001234, the rest 567-89 is appended and its dash becomes ,,, giving
			// 4001234567,,,89; input under nine characters throws in substring, so the result
			// stays empty.
			if (number.startsWith("400")) {

				real += number.substring(0, 9).replace("-", "").replace(" ", "");

				real += number.substring(9);

				real = real.replace("-", ",,,");

				real = real.replace(" ", ",,,");

			} else {

				real = number;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return real;

	}

	/***
	 * @Title: checkIsGoodChar
	 * @Description: TODO(检查是否只是数字和字母)
	 * @param str
	 * @return
	 * @return: boolean
	 */
	public static boolean checkIsGoodChar(String str) {
		// The * lets an empty string pass.
		String str1 = "[a-zA-Z0-9]*";
		return str.matches(str1);
	}

	/***
	 * @Title: checkIsPassword
	 * @Description: TODO(检查是否只字母和数字和下划线)
	 * @param str
	 * @return
	 * @return: boolean
	 */
	public static boolean checkIsPassword(String str) {
		String str1 = "[a-zA-Z0-9_]*";
		return str.matches(str1);
	}

	/***
	 * @Title: checkHasIllegalChar
	 * @Description: TODO(检查不能下标点符号)
	 * @param str
	 * @return
	 * @return: boolean
	 */
	public static boolean checkHasIllegalChar(String str) {
		// Returns true only when the text has no ASCII punctuation and none of the listed
		// full-width marks or spaces.
		String str1 = ".*\\p{Punct}.*";
		if (!str.matches(str1)) {
			String[] otherBadChars = { "！", "……", "（", "）", "？", "。", "，", "“", "”", "·", "-", "=", "《", "》", "：", "；", " " };
			for (int i = 0; i < otherBadChars.length; i++) {
				if (str.contains(otherBadChars[i]))
					return false; // 有这些符号则返回false
			}
			return true;
		} else {
			return false;
		}
	}

	/***
	 * @Title: checkIsPersonName
	 * @Description: TODO(检查是否不等于数字和下标)
	 * @param str
	 * @return
	 * @return: boolean
	 */
	public static boolean checkIsPersonName(String str) {
		String str1 = ".*[0-9].*";
		// checkHasIllegalChar 在不含标点符号时返回true
		if (!str.matches(str1) && checkHasIllegalChar(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证身份证号码
	 * 
	 * @param idcard
	 * @return
	 */
	public static boolean checkIdCard(String idcard) {
		// Matches either 15 characters (eight digits, month, day, three digits) or 18 (six digits,
		// four-digit year, month, day, then four digits or three digits and X).
		Pattern p = Pattern.compile("^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$");
		Matcher m = p.matcher(idcard);
		return m.matches();
	}
}
