/*
 * Reads a whole file from the app's assets into a string. A null context or name, or any read
 * error, gives the empty string, so callers never get null.
 */
package com.dalvadex.paijinbao.tools;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets中的文本文件
 */
public class ReadAsset {

	private static final String TAG = ReadAsset.class.getSimpleName();
	private Context context;

	public ReadAsset(Context context) {
		this.context = context;
	}

	/**
	 * 读取区域数据文件。文件内容是DES加密的文本（由调用者用DESEncrypt.decrypt解密），这里原样返回
	 *
	 * @param fileName assets中的文件名，如area_392.txt
	 * @return 文件内容（去掉首尾空白），读取失败时返回空字符串
	 */
	public String getArea(String fileName) {
		if (context == null || fileName == null) {
			return "";
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1, because one read may return fewer
			// bytes than the file holds.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// trim drops leading and trailing whitespace, including a final newline.
			return new String(out.toByteArray(), "UTF-8").trim();
		} catch (IOException e) {
			Log.e(TAG, "--------> method getArea = " + e.getLocalizedMessage());
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
