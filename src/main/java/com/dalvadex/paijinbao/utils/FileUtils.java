/*
 * Small file helpers. One chooses the image server prefix for a picture path; the others read or
 * write a whole file as UTF-8 text and close the stream in finally, even when the read or write
 * throws.
 */
package com.dalvadex.paijinbao.utils;

import com.dalvadex.paijinbao.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件处理工具类
 */
public class FileUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * 获取图片地址的前缀：图片本身已是完整的http地址时返回空字符串，否则返回图片服务器地址
	 *
	 * @param name 图片路径
	 */
	public static String GetUrl(String name) {
		if (name != null && name.trim().toLowerCase().startsWith("http")) {
			return "";
		}
		String url = Config.getVal("uri.img");
		// A missing config value becomes the empty string, so callers can always concatenate the
		// result.
		return url == null ? "" : url;
	}

	/**
	 * 读取文本文件（UTF-8）
	 *
	 * @param file 文件
	 * @return 文件内容
	 * @throws IOException
	 */
	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * 写入文本文件（UTF-8），文件已存在时覆盖；不创建目录，目录不存在时抛出异常
	 *
	 * @param file 文件
	 * @param str  文本内容
	 * @throws IOException
	 */
	public static void writeTextFile(File file, String str) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// A null text leaves an empty file.
			out.write((str == null ? "" : str).getBytes(CHARSET));
			out.flush();
		} finally {
			out.close();
		}
	}
}
