package com.iflytek.msc.apn;

import com.iflytek.speech.RecognizerResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's result reader (no registry serves the SDK): the stand-in
 * cloud's results are plain text with no semantic part.
 */
public class i {
	/** Whether the last result read was marked as the last of its session. */
	public static boolean a = false;

	/** The results of a cloud session. */
	public static ArrayList<RecognizerResult> a(byte[] data, String charset) throws UnsupportedEncodingException {
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		RecognizerResult result = new RecognizerResult();
		result.text = c(data, charset);
		results.add(result);
		return results;
	}

	/** The results of a session on the device's own engine. */
	public static ArrayList<RecognizerResult> b(byte[] data, String charset) throws UnsupportedEncodingException {
		return a(data, charset);
	}

	/** The text of a result. */
	public static String c(byte[] data, String charset) throws UnsupportedEncodingException {
		return data == null ? "" : new String(data, charset);
	}

	/** Reads the semantic part of a result into it: plain text has none. */
	public static void a(RecognizerResult result, byte[] data, String charset) throws UnsupportedEncodingException {
		result.semanteme.clear();
		a = false;
	}
}
