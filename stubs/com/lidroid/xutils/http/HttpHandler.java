package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Replacement of xUtils 2's HttpHandler (the xUtils jar is served by no registry): one request of HttpUtils,
 * run on a background thread, its callback called on the main thread. pause() stops the transfer and keeps
 * what it has (a download's partial file), resume() runs it again (a download then goes on from its partial
 * file), cancel() stops it for good and reports onCancelled.
 */
public class HttpHandler<T> {
	/** The work of one run, given by HttpUtils: returns the result, or null once the run is stopped. */
	public interface Transfer<T> {
		T run(Run run) throws Exception;
	}

	/** What a transfer sees of its run. */
	public interface Run {
		boolean isStopped();

		void loading(long total, long current);
	}

	private enum State {
		RUNNING, PAUSED, FAILED, CANCELLED, SUCCEEDED
	}

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	/**
	 * Progress reports are held to one each 300 ms (and the last one), where xUtils 2 takes the
	 * rate from the RequestCallBack.
	 */
	private static final long LOADING_RATE = 300;

	private final Transfer<T> transfer;
	private final RequestCallBack<T> callBack;
	private volatile State state;
	private volatile int runs;
	private Future<?> running;

	public HttpHandler(Transfer<T> transfer, RequestCallBack<T> callBack) {
		this.transfer = transfer;
		this.callBack = callBack;
		start();
	}

	public synchronized void pause() {
		if (state == State.RUNNING) {
			state = State.PAUSED;
		}
	}

	/** Runs a paused or failed request again. */
	public synchronized void resume() {
		if (state == State.PAUSED || state == State.FAILED) {
			start();
		}
	}

	public synchronized void cancel() {
		if (state == State.RUNNING || state == State.PAUSED || state == State.FAILED) {
			state = State.CANCELLED;
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onCancelled();
				}
			});
		}
	}

	private void start() {
		state = State.RUNNING;
		final int number = ++runs;
		final Run run = new Run() {
			private long last;

			@Override
			public boolean isStopped() {
				return number != runs || state == State.PAUSED || state == State.CANCELLED;
			}

			@Override
			public void loading(final long total, final long current) {
				long now = System.currentTimeMillis();
				if (now - last < LOADING_RATE && current != total) {
					return;
				}
				last = now;
				post(new Runnable() {
					@Override
					public void run() {
						if (!isStopped()) {
							callBack.onLoading(total, current, false);
						}
					}
				});
			}
		};
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		final Future<?> previous = running;
		running = POOL.submit(new Runnable() {
			@Override
			public void run() {
				// a stopped run may still be writing its last part: this one starts after it
				if (previous != null) {
					try {
						previous.get();
					} catch (Exception e) {
						// it reports nothing more
					}
				}
				T result = null;
				Exception error = null;
				try {
					result = transfer.run(run);
				} catch (Exception e) {
					error = e;
				}
				finish(run, result, error);
			}
		});
	}

	private synchronized void finish(Run run, final T result, final Exception error) {
		if (run.isStopped()) {
			return;
		}
		if (error == null) {
			state = State.SUCCEEDED;
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			});
		} else {
			state = State.FAILED;
			final HttpException e = error instanceof HttpException ? (HttpException) error
					: new HttpException(error.toString(), error);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(e, e.getMessage());
				}
			});
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
