/*
 * Reads key/value settings from /config.properties on the classpath once, on first use, and
 * answers lookups from that cached Properties object. getUrl and getImgUrl build full addresses by
 * prefixing the configured "uri.api" and "uri.img" values.
 */
package com.dalvadex.paijinbao.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 配置信息，读取类路径下的 /config.properties
 */
public class Config {

	private static final String CONFIG_FILE = "/config.properties";

	private static Properties props;

	/**
	 * Synchronized so concurrent first calls load the file only once; a missing file or a load
	 * error still caches the (empty or partial) result, so the file is never read again.
	 */
	private static synchronized Properties props() {
		if (props == null) {
			Properties p = new Properties();
			InputStream in = Config.class.getResourceAsStream(CONFIG_FILE);
			if (in != null) {
				try {
					// Read through a UTF-8 reader; Properties.load with a raw stream would decode
					// the file as ISO-8859-1.
					p.load(new InputStreamReader(in, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			props = p;
		}
		return props;
	}

	/**
	 * 读取配置项，未配置时返回空串
	 * @param key 配置项名称
	 * @return
	 */
	public static String getVal(String key) {
		// A missing key yields "", so the URL builders below never prepend null.
		return props().getProperty(key, "");
	}

	/**
	 * 接口地址：uri.api + 相对路径，如 "User/login"
	 * @param path 接口相对路径
	 * @return
	 */
	public static String getUrl(String path) {
		// Example: getUrl("User/login") returns the "uri.api" value followed by "User/login"; no
		// separator is added.
		return getVal("uri.api") + path;
	}

	/**
	 * 图片地址：以http开头的直接返回，否则加上图片服务器地址 uri.img
	 * @param name 图片路径
	 * @return
	 */
	public static String getImgUrl(String name) {
		if (name == null) {
			return getVal("uri.img");
		}
		// The "http" prefix check also matches "https" addresses, which are returned unchanged;
		// any other path, such as "a/b.jpg", gets the "uri.img" value in front.
		if (name.startsWith("http")) {
			return name;
		}
		return getVal("uri.img") + name;
	}
}
