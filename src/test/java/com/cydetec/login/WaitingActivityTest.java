/*
 * Checks where the launch screen sends the user once its one-second delay runs out, going only by
 * the LJabc preferences the app reads. The first launch goes to the guide and turns isFirst off,
 * later launches go to the landing screen, and once islanding is set they go to the main screen.
 * Each call to next builds a new launcher, so the three runs share nothing but those preferences.
 */
package com.cydetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cydetec.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("LJabc", Context.MODE_PRIVATE);

	/** Starts the launcher, lets its one-second splash run, and answers the screen it opens. */
	private String next() {
		WaitingActivity splash = Robolectric.buildActivity(WaitingActivity.class).setup().get();
		// Nothing may start before the looper moves on, which shows the move waits for the delay
		// rather than happening during setup.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Moving the main looper's clock on by one second runs the delayed start, so the shadow
		// now has the started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theSplashLeadsToTheGuideOnceThenToLoginOrToTheMainScreen() {
		assertEquals(GuideActivity.class.getName(), next());
		assertFalse(sp.getBoolean("isFirst", true));
		assertEquals(LandingActivity.class.getName(), next());
		sp.edit().putBoolean("islanding", true).commit();
		assertEquals(MainActivity.class.getName(), next());
	}
}
