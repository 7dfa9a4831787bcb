/*
 * Checks the application class as the manifest installs it: analytics is configured once, the
 * crash reporter's user id comes from the stored phone preference, the version name and
 * connectivity are reported, and the process-wide activity stack is kept, which activities join on
 * create and leave on destroy.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.cydetec.base.BaseActivity;
import com.cydetec.base.FragmentBaseActivity;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAppLicationTest {

	@Test
	public void theManifestsApplicationStartsAnalyticsOnceAndBuglyWithTheStoredPhone() {
		MyAppLication app = (MyAppLication) RuntimeEnvironment.getApplication();
		assertSame(app, MyAppLication.getInstance());
		GrowingIO tracing = GrowingIO.getInstance();
		assertEquals("YOUR_GROWINGIO_PROJECT_ID", tracing.getProjectId());
		assertEquals("growing.YOUR_GROWINGIO_SCHEME", GrowingIO.getScheme());
		// A second init must keep the same analytics instance, so calling it again does not set up
		// tracing twice.
		app.inItGrowing();
		assertSame(tracing, GrowingIO.getInstance());

		// commit rather than apply, so the value is on disk before onCreate reads it back from the
		// same preferences file.
		app.getSharedPreferences("LJabc", Context.MODE_PRIVATE).edit().putString("phone", "13800138000").commit();
		app.onCreate();
		assertEquals("13800138000", CrashReport.getUserId());
	}

	@Test
	public void networkStateAndVersionNameComeFromTheDeviceAndTheManifest() {
		MyAppLication app = (MyAppLication) RuntimeEnvironment.getApplication();
		assertEquals("4.2.3", app.getAppVersionName());
		assertTrue(app.isNetworkConnected());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the connectivity shadow models having no connection, and
		// isNetworkConnected must read that as false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(app.isNetworkConnected());
	}

	@Test
	public void anActivityLeavesTheStackOnDestroyWhereverItStands() {
		// the stack is the process's: screens that earlier tests left open are still on it
		MyAppLication.getStack().clear();
		ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).create();
		ActivityController<FragmentBaseActivity> second = Robolectric.buildActivity(FragmentBaseActivity.class).create();
		ActivityController<BaseActivity> third = Robolectric.buildActivity(BaseActivity.class).create();
		assertEquals(3, MyAppLication.getStack().size());
		// Destroying the two oldest screens first shows that removal goes by identity rather than
		// by popping the top; the third screen, created last, stays on top.
		first.destroy();
		second.destroy();
		assertEquals(1, MyAppLication.getStack().size());
		assertSame(third.get(), MyAppLication.getStack().peek());
		third.destroy();
		assertTrue(MyAppLication.getStack().isEmpty());
	}
}
