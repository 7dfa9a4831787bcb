/*
 * Holds mutable static user and session identifiers shared through class fields.
 */
package com.pelbezo.downview;

public class CONST {
	public static String userid = "debug";	//登录用户id
	public static String sessionid = "";
	public static String resessionid = "";
}
