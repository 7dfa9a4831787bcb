/*
 * Walks the app's screens end to end. Each pass builds the activity named by the pending intent
 * and runs the main looper until that activity starts another one or the wait runs out. It then
 * prints the screen's visible texts, writes a PNG, and moves on to the intent the screen started.
 * The walk ends when a screen starts nothing or after 20 screens, and then the backend is stopped.
 * collect gathers texts depth first.
 */
package com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * The start command (README), not part of the test run: starts the backend stand-in, launches the manifest's
 * launcher activity under Robolectric, plays the host's part by launching in turn each activity that the app
 * starts, lets the app's own timers run, and for each screen prints its visible texts and writes a screenshot
 * to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(0);
		System.setProperty("app.server", backend.url());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/start");
		dir.mkdirs();
		// Capped at 20 screens so the walk still ends if the app keeps starting activities.
		for (int screen = 1; launch != null && screen <= 20; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			Intent next = null;
			// Each round sleeps 20 ms of real time so background replies can arrive, then advances
			// the looper clock by 100 ms so delayed posts such as timers fire; 50 rounds give the
			// screen 5 s of app time.
			for (int tick = 0; tick < 50 && next == null; tick++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(app).getNextStartedActivity();
			}
			// Drawn after the wait, so the screenshot shows the screen as its timers and replies
			// left it rather than as first laid out.
			View decor = activity.getWindow().getDecorView();
			String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
			StringBuilder texts = new StringBuilder();
			collect(decor, texts);
			System.out.println("[screen " + name + "]" + texts);
			// Needs a decor view of nonzero size, which the configured screen qualifiers supply;
			// native graphics mode makes the draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The intent captured from the app becomes the next screen; null ends the loop.
			launch = next;
		}
		backend.stop();
	}

	private static void collect(View view, StringBuilder texts) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty EditText reports its hint instead, so empty form fields still show what
			// they ask for.
			if (text.length() == 0 && view instanceof EditText) {
				text = ((EditText) view).getHint();
			}
			if (text != null && text.length() > 0) {
				texts.append(" | ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
