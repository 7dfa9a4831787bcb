package com.iflytek.speech;

import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's recognizer listener (no registry serves the SDK).
 */
public interface g {
	/** The volume of the speech being recorded. */
	void a(int volume);

	/** Recording has started. */
	void b();

	/** The speech has ended. */
	void a();

	/** The session was cancelled. */
	void c();

	/** The session has ended; error is null where it succeeded. */
	void a(SpeechError error);

	void a(ArrayList<RecognizerResult> results, boolean isLast);
}
