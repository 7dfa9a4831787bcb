/*
 * Maps each character of a string through XOR with one fixed character; the result keeps the
 * input's length.
 */
package com.cydetec.utils;

/**
 * 直播口令的加解密：每个字符与 't' 异或，同一方法既加密也解密（执行两次得到原文）
 */
public class MD5Util {

	public static String convertMD5(String inStr) {
		char[] a = inStr.toCharArray();
		for (int i = 0; i < a.length; i++) {
			a[i] = (char) (a[i] ^ 't');
		}
		return new String(a);
	}
}
