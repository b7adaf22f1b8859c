/*
 * Image helpers that scale a bitmap down to a maximum side and compress it to JPEG bytes.
 */
package com.melvatia.lbanma.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/**
	 * 按比例缩小图片，使长边不超过maxSide
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxSide) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max <= maxSide) {
			return bitmap;
		}
		// Example: 4000x3000 with maxSide 1000 gives scale 0.25 and a 1000x750 result. Math.max
		// keeps a very thin side from rounding to 0.
		float scale = maxSide / (float) max;
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 图片压缩为JPEG字节
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}
}
