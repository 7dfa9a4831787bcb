package com.cydetec.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.torneza.ljabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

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
}
