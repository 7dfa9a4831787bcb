/*
 * Converts pixels to dp or sp by dividing by the display density or the font scale, then adding
 * 0.5 and truncating, so 45 px at scale 3 gives 15.
 */
package com.cydetec.utils;

import android.content.Context;

/**
 * px 转 sp、dp
 */
public class DensityUtil {

	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
