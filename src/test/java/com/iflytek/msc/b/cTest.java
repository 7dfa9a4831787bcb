/*
 * Starts sessions of c with a recording Listener and checks the callback order for a speech
 * timeout and for a cancel. The test blocks on the listener's latches until a milestone is
 * reached. It then reads the recorded list under the listener's lock, the same lock its
 * synchronized callbacks take.
 */
package com.iflytek.msc.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class cTest {
	/** Writes down what the session tells, in order. */
	static class Listener implements g {
		final List<String> heard = new ArrayList<String>();
		/**
		 * One latch per milestone: the first b() call, the first volume report, and the end by
		 * either c() or a(SpeechError).
		 */
		final CountDownLatch recording = new CountDownLatch(1);
		final CountDownLatch audio = new CountDownLatch(1);
		final CountDownLatch ended = new CountDownLatch(1);
		ArrayList<RecognizerResult> results;
		SpeechError error;

		/**
		 * Runs on every volume report; the latch stays at zero after the first.
		 */
		public void a(int volume) {
			audio.countDown();
		}

		public synchronized void b() {
			heard.add("recording");
			recording.countDown();
		}

		public synchronized void a() {
			heard.add("end of speech");
		}

		public synchronized void c() {
			heard.add("cancelled");
			ended.countDown();
		}

		public synchronized void a(SpeechError error) {
			heard.add("session end");
			this.error = error;
			ended.countDown();
		}

		public synchronized void a(ArrayList<RecognizerResult> results, boolean isLast) {
			heard.add(isLast ? "last result" : "result");
			this.results = results;
		}
	}

	@Test
	public void aSessionEndsItselfAfterItsSpeechTimeoutWithAnEmptyResult() throws Exception {
		Listener listener = new Listener();
		c session = new c(RuntimeEnvironment.getApplication());
		// The second argument carries speech_timeout=300; after audio flows the shadow clock jumps
		// 400 ms, past that timeout, so the session must end on its own.
		session.a(null, "speech_timeout=300", null, listener);
		assertTrue(listener.audio.await(10, TimeUnit.SECONDS));
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		assertTrue(listener.ended.await(10, TimeUnit.SECONDS));
		synchronized (listener) {
			// Expected: end of speech, then exactly one last result whose text is empty, then
			// session end with a null error.
			assertEquals("[recording, end of speech, last result, session end]", listener.heard.toString());
			assertEquals(1, listener.results.size());
			assertEquals("", listener.results.get(0).text);
			assertNull(listener.error);
		}
		assertTrue(c.n > 0);
	}

	@Test
	public void aCancelledSessionEndsWithoutResults() throws Exception {
		Listener listener = new Listener();
		c session = new c(RuntimeEnvironment.getApplication());
		session.a("sms", "", "", listener);
		assertTrue(listener.recording.await(10, TimeUnit.SECONDS));
		// Cancelling right after recording starts must end through c() alone, with no end of
		// speech, result or session end.
		session.c();
		assertTrue(listener.ended.await(10, TimeUnit.SECONDS));
		synchronized (listener) {
			assertEquals("[recording, cancelled]", listener.heard.toString());
		}
	}
}
