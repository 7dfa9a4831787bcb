package com.iflytek.speech;

import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's recognition result (no registry serves the SDK): the text
 * recognized and its semantic parts.
 */
public class RecognizerResult {
	public String text = "";
	public ArrayList<String> semanteme = new ArrayList<String>();
}
