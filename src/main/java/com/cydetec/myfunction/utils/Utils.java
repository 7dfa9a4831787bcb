/*
 * Gives the credit screens shared helpers; format and dip2px keep no state, and COLORS holds
 * resource ids, not colour values, so they must be resolved through resources before painting.
 */
package com.cydetec.myfunction.utils;

import android.content.Context;

import com.cydetec.utils.DisplayUtil;
import com.torneza.ljabc.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 学分模块工具：数字显示格式，dp 转 px，学分类别与饼状图的颜色
 */
public class Utils {

	/** 颜色资源 id，第 i 个学分类别（饼状图第 i 块）用 COLORS[i % COLORS.length] */
	public static final int[] COLORS = {R.color.circle_blue, R.color.circle_yellow, R.color.circle_green,
			R.color.circle_red, R.color.circle_deep_blue, R.color.circle_deep_yellow, R.color.circle_deep_green,
			R.color.circle_deep_red};

	/** 最多两位小数，去掉末尾的 0，如 2.5 显示 "2.5"，3.0 显示 "3" */
	public static String format(double value) {
		DecimalFormat df = new DecimalFormat("0.##");
		// HALF_UP rounds a tie away from zero: 2.125 shows as "2.13", where the default HALF_EVEN
		// would give "2.12".
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(value);
	}

	public static int dip2px(Context context, float dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}
}
