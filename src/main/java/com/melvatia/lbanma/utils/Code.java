/*
 * Draws a captcha of four random digits in random dark colours with three random lines, and
 * remembers the digits so getCode can check user input. One shared instance is kept. Each
 * createBitmap call replaces the stored code, so only the most recently shown image matches.
 */
package com.melvatia.lbanma.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码
 */
public class Code {

	private static final char[] CHARS = "0123456789".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 140;
	private static final int HEIGHT = 60;
	private static final int FONT_SIZE = 40;
	private static final int LINE_NUMBER = 3;

	private static Code code;
	/**
	 * Null until createBitmap has run once.
	 */
	private String lastCode;
	private Random random = new Random();

	private Code() {
	}

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	/**
	 * 生成新的验证码图片
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		lastCode = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		for (int i = 0; i < lastCode.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Glyphs sit at x 10, 42, 74 and 106 inside the 140-pixel width, and each baseline
			// varies between 41 and 48.
			canvas.drawText(String.valueOf(lastCode.charAt(i)), 10 + i * 32, 45 + random.nextInt(8) - 4, paint);
		}
		// 干扰线
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/**
	 * 最近一次生成的验证码
	 */
	public String getCode() {
		return lastCode;
	}

	private int randomColor() {
		// Each channel stays below 180, so text and lines are darker than the white background.
		return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
	}
}
