package com.iflytek.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.speech.SpeechError;

/**
 * Stand-in for the iFlytek speech SDK's recorder (no registry serves the SDK): it reads 16-bit mono
 * audio from the microphone through AudioRecord and hands each buffer to its listener, never faster
 * than the audio lasts. Where no AudioRecord can be opened, it delivers nothing.
 */
public class b {
	private final int rate;
	private final int interval;
	private volatile boolean recording = false;

	/** Records at rate Hz, in buffers of interval ms. */
	public b(int rate, int interval) {
		this.rate = rate;
		this.interval = interval;
	}

	/** Starts recording for the listener. */
	public void a(final a listener) throws SpeechError {
		final int size = rate * 2 * interval / 1000;
		int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (min <= 0)
			return;
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, size * 4));
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			return;
		}
		recording = true;
		record.startRecording();
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[size];
				long start = System.currentTimeMillis();
				long bytes = 0;
				while (recording) {
					int read = record.read(buffer, 0, buffer.length);
					if (read <= 0)
						break;
					listener.a(buffer, read);
					bytes += read;
					long ahead = bytes * 1000 / (rate * 2) - (System.currentTimeMillis() - start);
					if (ahead > 0) {
						try {
							Thread.sleep(ahead);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				record.stop();
				record.release();
			}
		}).start();
	}

	/** Stops recording. */
	public void a() {
		recording = false;
	}

	public interface a {
		void a(byte[] data, int size);

		void a(SpeechError error);
	}
}
