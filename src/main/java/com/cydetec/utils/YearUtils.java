/*
 * Formats today's date as year-month-day text and reads the current year, both in the device's
 * default time zone.
 */
package com.cydetec.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class YearUtils {

	/** 当天日期，如 2017-03-08 */
	public static String getSimpleData() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 当前年份 */
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
}
