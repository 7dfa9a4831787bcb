/*
 * Checks that NetStateReceiver forwards each connectivity broadcast to registered
 * NetChangeObserver instances. A network reaches onNetConnected with its NetUtils.NetType, and no
 * network reaches onNetDisConnect. The receiver is registered with the application before the
 * observer. Each broadcast is followed by idling the main looper, so it is delivered before the
 * shadow ConnectivityManager's active network changes again.
 */
package com.cydetec.netStateLib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStateReceiverTest {

	@Test
	public void aConnectivityChangeTellsTheObserversTheNewNetworkType() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Records WIFI, MOBILE or off, in delivery order.
		final List<String> seen = new ArrayList<String>();
		NetChangeObserver observer = new NetChangeObserver() {
			@Override
			public void onNetConnected(NetUtils.NetType type) {
				seen.add(type.name());
			}

			@Override
			public void onNetDisConnect() {
				seen.add("off");
			}
		};
		NetStateReceiver.registerNetworkStateReceiver(app);
		NetStateReceiver.registerObserver(observer);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// A null active network means no connection, which the observer records as off.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// After removal, a fourth broadcast must add nothing, so the list ends with exactly three
		// entries.
		NetStateReceiver.removeRegisterObserver(observer);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[WIFI, MOBILE, off]", seen.toString());
	}
}
