/*
 * Converts images between forms. A Bitmap becomes JPEG Base64 text, a parameter map becomes a
 * square QR code Bitmap, and an image file becomes a Bitmap reduced by power-of-two sampling so
 * that each side is at most MAX_SIZE.
 */
package com.dalvadex.paijinbao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理工具类
 */
public class BitmapUtil {

	private static final String TAG = BitmapUtil.class.getSimpleName();
	/** 读取图片时的最大边长（像素） */
	private static final int MAX_SIZE = 1024;

	/**
	 * 图片转换为字符串：JPEG压缩后Base64编码
	 *
	 * @param bitmap 图片
	 * @return Base64字符串，图片为空时返回空字符串
	 */
	public static String bitmap2Str(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses quality 90 of 100; NO_WRAP keeps the Base64 output on one line so it can sit in a
		// form field.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 生成二维码，内容为参数的JSON字符串
	 *
	 * @param params 二维码内容参数
	 * @param width  二维码宽高（像素）
	 * @return 二维码图片，生成失败时返回null
	 */
	public static Bitmap createERCoder(Map<String, Object> params, int width) {
		// A null map is encoded as an empty JSON object, so there is always content to encode.
		String content = JSON.toJSONString(params == null ? new HashMap<String, Object>() : params);
		if (width <= 0) {
			width = 200;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// Asks for a one-module quiet border instead of the encoder's default wider one.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Fills pixels row by row: set modules become opaque black and the others
					// opaque white; a 200-pixel code gives a 40000-entry array.
					pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			Log.e(TAG, "--------> method createERCoder = " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 读取图片文件，过大的图片按比例缩小
	 *
	 * @param file 图片文件
	 * @return 图片
	 * @throws IOException 文件不存在或无法解码
	 */
	public static Bitmap decodeFile(File file) throws IOException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(file == null ? "null" : file.getAbsolutePath());
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is allocated.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until both sides fit MAX_SIZE. A 3000x2000 image goes through 1,
		// 2 and 4, because 3000/2 is still 1500, and decodes at about 750x500. If the bounds pass
		// failed, the sizes are negative and the loop is skipped.
		while (opts.outWidth / sample > MAX_SIZE || opts.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so the second pass returns real
		// pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IOException("无法解码图片：" + path);
		}
		return bitmap;
	}
}
