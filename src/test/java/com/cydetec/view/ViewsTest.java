/*
 * Checks that two dialogs close on a tap of their confirm button when no listener is set, and that
 * CircleView takes a null progress arriving mid-animation.
 */
package com.cydetec.view;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.torneza.ljabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * The dialog is shown first so the lookup and the isShowing check apply to a live window.
	 */
	private static void tap(Dialog dialog, int id) {
		dialog.show();
		dialog.findViewById(id).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void dialogsWithoutAListenerCloseOnATap() {
		tap(new RemindDialog(activity), R.id.tv_sure);
		tap(new CheckPersonDialog(activity, R.style.dialog), R.id.btn_sure);
	}

	@Test
	public void emptyDataWhileThePieSweepsIsIgnored() {
		CircleView circle = new CircleView(activity);
		activity.setContentView(circle);
		shadowOf(Looper.getMainLooper()).idle();
		// The null arrives while the first values animate; the test passes if the following 600 ms
		// of looper time run without an exception.
		circle.setProgress(new int[] { 90, 270 });
		circle.setProgress(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}
}
