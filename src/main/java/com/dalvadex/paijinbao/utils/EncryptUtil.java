/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hex, two characters per byte.
 */
package com.dalvadex.paijinbao.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类
 */
public class EncryptUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5加密
	 *
	 * @param str 明文，为null时按空字符串处理
	 * @return 32位小写十六进制字符串
	 */
	public static String md5Enc(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0x0F removes the sign extension of negative bytes, so byte -1
				// becomes ff instead of producing a negative index into HEX.
				sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, because every Java platform must
			// provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
