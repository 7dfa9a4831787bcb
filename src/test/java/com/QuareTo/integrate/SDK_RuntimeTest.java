/*
 * Drives the runtime activity. After setup the analytics scheme is set, and the menu key starts an
 * image capture for result with request code 110 and a file URI as its output. The result then
 * reaches the listeners registered on the current web app for onActivityResult, with the request
 * code and result code as the first two entries of its argument array.
 */
package com.QuareTo.integrate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.growingio.android.sdk.collection.GrowingIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

@RunWith(RobolectricTestRunner.class)
public class SDK_RuntimeTest {

	@Test
	public void startsWithAnalyticsAndTheMenuKeyStartsTheCameraCapture() {
		SDK_Runtime activity = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
		assertEquals("growing.YOUR_GROWINGIO_SCHEME", GrowingIO.getScheme());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(110, capture.requestCode);
		assertEquals(Uri.parse("file:///sdcard/t/1.png"), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The result goes to the web app's result listeners, the one the menu key registered among them.
		final List<Object[]> heard = new ArrayList<Object[]>();
		SDK.obtainCurrentApp().registerSysEventListener(new ISysEventListener() {
			@Override
			public boolean onExecute(SysEventType type, Object args) {
				heard.add((Object[]) args);
				return false;
			}
		}, ISysEventListener.SysEventType.onActivityResult);
		// receiveResult matches the result to the earlier startActivityForResult by intent, so the
		// same capture intent is passed back.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// Exactly one call shows the result reached this listener once.
		assertEquals(1, heard.size());
		assertEquals(110, heard.get(0)[0]);
		assertEquals(Activity.RESULT_OK, heard.get(0)[1]);
	}
}
