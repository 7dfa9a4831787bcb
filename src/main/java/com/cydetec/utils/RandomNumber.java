/*
 * Draws a random four-character code onto a 120 x 48 bitmap with skewed, coloured letters and
 * three random lines. The code is kept in the single shared instance, so getCode can later return
 * what the newest image shows.
 */
package com.cydetec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：createBitmap 生成新的 4 位验证码图片，getCode 取得该图片上的验证码
 */
public class RandomNumber {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	private static final int CODE_LENGTH = 4;
	private static final int FONT_SIZE = 32;
	private static final int LINE_NUMBER = 3;

	private static RandomNumber randomNumber;

	private final Random random = new Random();

	/**
	 * This is null until the first createBitmap, and each call replaces it, so it matches only the
	 * newest image.
	 */
	private String code;

	private RandomNumber() {
	}

	public static RandomNumber getInstance() {
		if (randomNumber == null) {
			randomNumber = new RandomNumber();
		}
		return randomNumber;
	}

	public Bitmap createBitmap() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = buffer.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// step is 120 / 4 = 30, which gives each letter its own 30 px slot.
		int step = WIDTH / CODE_LENGTH;
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// The skew is one of -0.3, -0.2, up to 0.3.
			paint.setTextSkewX(random.nextInt(7) / 10f - 0.3f);
			// Letter i starts at 30i + 6, plus 0 to 5 px of jitter, so it stays inside its slot.
			int x = i * step + 6 + random.nextInt(step / 5);
			// The baseline is 24 + 10 plus -3 to 3, so it falls between 31 and 37 on the 48 px
			// height.
			int y = HEIGHT / 2 + FONT_SIZE / 3 + random.nextInt(7) - 3;
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	/** 最近一次 createBitmap 生成的验证码 */
	public String getCode() {
		return code;
	}

	/** 释放单例，下次 getInstance 重新创建 */
	public void setNull() {
		randomNumber = null;
	}

	private int randomColor() {
		// Each channel stays below 160, darker than the 238 grey background, so letters and lines
		// keep their contrast.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
