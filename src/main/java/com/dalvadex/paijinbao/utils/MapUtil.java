/*
 * Computes the great-circle distance between two latitude and longitude points with the haversine
 * formula on a sphere of radius EARTH_RADIUS.
 */
package com.dalvadex.paijinbao.utils;

/**
 * 地图工具类
 */
public class MapUtil {

	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 计算两个经纬度之间的距离
	 *
	 * @param lat1 点1纬度
	 * @param lng1 点1经度
	 * @param lat2 点2纬度
	 * @param lng2 点2经度
	 * @return 距离（米）
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// For points one degree of latitude apart on the same meridian, a and s are about 0.01745
		// radians, which gives about 111319 metres.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
