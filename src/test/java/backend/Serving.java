/*
 * JUnit rule that starts a fresh backend for each test on a port the OS picks, publishes its
 * address in the app.server system property, and stops it and clears the property afterwards.
 * until lets a test wait for asynchronous replies by running queued main-looper work between
 * checks.
 */
package backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

/** Test rule: the backend stand-in on a free loopback port, with app.server pointing the app at it. */
public class Serving extends ExternalResource {
	public Backend backend;

	@Override
	protected void before() throws Throwable {
		backend = Backend.start(0);
		System.setProperty("app.server", backend.url());
	}

	@Override
	protected void after() {
		backend.stop();
		System.clearProperty("app.server");
	}

	/** Idles the main looper, where the replies come back, until the condition holds (10 s at most). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// Sleeps 10 ms between rounds so network threads can post their replies to the looper; the
		// condition is checked right after each idle, so one that is already true returns after a
		// single round.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("the condition did not come true in 10 s");
	}
}
