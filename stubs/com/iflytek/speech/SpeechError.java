package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's error (no registry serves the SDK): a speech session that
 * failed, with its error code.
 */
public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public SpeechError(int code) {
		super("speech error " + code);
		this.errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
