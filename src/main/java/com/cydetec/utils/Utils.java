/*
 * Static helpers: regex checks for mobile numbers and Chinese text, and the screen size in pixels.
 * It also dims a window's alpha around a popup and restores it, gives the line height for a font
 * size, and checks the network by delegating to NetUtils.
 */
package com.cydetec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.WindowManager;

import com.cydetec.netStateLib.NetUtils;

import java.util.regex.Pattern;

/**
 * 常用工具：手机号、中文校验，屏幕尺寸，弹窗时窗口变暗/恢复，字体高度，网络状态
 */
public class Utils {

	/** 11 位手机号：1 开头，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	public static boolean isMobileNO(String mobiles) {
		// null gives false, and matches() needs the whole string to fit, so spaces or a leading +
		// fail.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isContainChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（px） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 弹窗显示时窗口变暗 */
	public static void dark(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The alpha on the window's attributes dims the whole activity window; liaght must set it
		// back to 1.
		lp.alpha = 0.8f;
		activity.getWindow().setAttributes(lp);
	}

	/** 弹窗关闭后恢复窗口亮度 */
	public static void liaght(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		activity.getWindow().setAttributes(lp);
	}

	/** 给定字号（px）的一行文字高度（px） */
	public static int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height, rounded up to whole
		// pixels.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetUtils.isConnected(context);
	}
}
