/*
 * Encrypts and decrypts strings with the fixed key and cipher settings above, turning ciphertext
 * into single-line Base64 and back. Both directions report any failure as the empty string, so a
 * caller cannot tell a failed call from an empty result.
 */
package com.dalvadex.paijinbao.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密（缓存文件和本地区域数据使用）
 * 算法：DES/CBC/PKCS5Padding，向量与密钥相同，密文为Base64（不换行），明文为UTF-8
 */
public class DESEncrypt {

	private static final String TAG = DESEncrypt.class.getSimpleName();
	private static final String ALGORITHM = "DES/CBC/PKCS5Padding";
	private static final String CHARSET = "UTF-8";
	/** 密钥（8字节） */
	private static final String KEY = "pjb@2015";

	/**
	 * Builds a new Cipher on every call instead of sharing one, because a Cipher instance keeps
	 * state between init and doFinal.
	 */
	private static Cipher getCipher(int mode) throws Exception {
		byte[] key = KEY.getBytes(CHARSET);
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, secretKey, new IvParameterSpec(key));
		return cipher;
	}

	/**
	 * 加密
	 *
	 * @param str 明文
	 * @return Base64密文，明文为null或加密失败时返回空字符串
	 */
	public static String encrypt(String str) {
		if (str == null) {
			return "";
		}
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(CHARSET));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "--------> method encrypt = " + e.getLocalizedMessage());
			return "";
		}
	}

	/**
	 * 解密
	 *
	 * @param str Base64密文
	 * @return 明文，密文为空或解密失败时返回空字符串
	 */
	public static String decrypt(String str) {
		if (str == null) {
			return "";
		}
		// Removes all whitespace first, so Base64 text that is split over lines, as when read from
		// a file, still decodes.
		String text = str.replaceAll("\\s", "");
		if (text.length() == 0) {
			return "";
		}
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), CHARSET);
		} catch (Exception e) {
			Log.e(TAG, "--------> method decrypt = " + e.getLocalizedMessage());
			return "";
		}
	}
}
