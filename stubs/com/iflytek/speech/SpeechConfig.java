package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's recording settings (no registry serves the SDK).
 */
public class SpeechConfig {
	/** Sample rate of the recording, in Hz. */
	public static int a() {
		return 16000;
	}

	/** Length of one recorded buffer, in ms. */
	public static int b() {
		return 40;
	}
}
