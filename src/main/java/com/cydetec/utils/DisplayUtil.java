/*
 * Converts dp or sp to pixels by multiplying by the display density or the font scale, then adding
 * 0.5 and truncating, so 10 dp at 1.5 gives 15.
 */
package com.cydetec.utils;

import android.content.Context;

/**
 * dp、sp 转 px
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
