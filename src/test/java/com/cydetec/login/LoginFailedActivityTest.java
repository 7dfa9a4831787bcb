/*
 * Checks that both the text and the icon of each option on the login-failed screen start the right
 * screen: the first pair leads to LoginFailedLJActivity, the second to LoginFailNoLJActivity.
 */
package com.cydetec.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torneza.ljabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFailedActivityTest {

	@Test
	public void employeesGetTheLoginHelpAndOthersTheRecovery() {
		LoginFailedActivity activity = Robolectric.buildActivity(LoginFailedActivity.class,
				new Intent()).setup().get();
		// routes[i] pairs with screens[i]; getNextStartedActivity removes the intent it returns,
		// so each check sees only the screen started by its own click.
		int[][] routes = { { R.id.tv_lj, R.id.img_lj }, { R.id.tv_no_lj, R.id.img_no_lj } };
		Class<?>[] screens = { LoginFailedLJActivity.class, LoginFailNoLJActivity.class };
		for (int i = 0; i < routes.length; i++) {
			for (int id : routes[i]) {
				activity.findViewById(id).performClick();
				Intent next = shadowOf(activity).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			}
		}
	}
}
