/*
 * Checks which a.b value new a(context).a() returns for given SIM operators and preferred-APN
 * rows. PreferApn serves those rows from static fields that accessType sets before each call,
 * while the operator is set on the shadow of the app's TelephonyManager. Each call overwrites the
 * values of the previous case, so the cases in one test run in sequence and share this state.
 */
package com.iflytek.msc.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class aTest {
	/** The preferred APN row: apn and user of the one row, as a carrier's settings hold it. */
	public static class PreferApn extends ContentProvider {
		/**
		 * Static because Robolectric, not the test, creates the provider instance, so the test can
		 * only reach the values through the class.
		 */
		static String apn;
		static String user;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores uri, selection and order and always returns this one row with empty proxy,
			// port and password columns.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "apn", "proxy", "port", "user", "password"});
			cursor.addRow(new Object[] {1, "net", apn, "", "", user, ""});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private a.b accessType(String simOperator, String apn, String user) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		PreferApn.apn = apn;
		PreferApn.user = user;
		return new a(context).a();
	}

	@Test
	public void thePreferredApnRowAndTheCarrierGiveTheAccessType() throws Exception {
		// Registered under the telephony authority for the whole test, so each accessType call
		// queries the same PreferApn with fresh static values.
		Robolectric.setupContentProvider(PreferApn.class, "telephony");
		assertEquals(a.b.cmwap, accessType("46000", "cmwap", null));
		assertEquals(a.b.cmnet, accessType("46007", "cmnet", null));
		assertEquals(a.b.uniwap, accessType("46001", "3gwap", null));
		// The apn column is ctnet in this case and the next; the expected type differs with the
		// operator and the user column.
		assertEquals(a.b.ctwap, accessType("46003", "ctnet", "ctwap@mycdma.cn"));
		assertEquals(a.b.ctnet, accessType("46011", "ctnet", "card"));
		// An unknown carrier, and a row without an apn, leave wifi.
		assertEquals(a.b.wifi, accessType("310260", "cmwap", null));
		assertEquals(a.b.wifi, accessType("46000", null, null));
	}

	@Test
	public void withoutAPreferredApnItIsWifi() throws Exception {
		// This test registers no provider, so there is no preferred row to read and the expected
		// type is wifi.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		assertEquals(a.b.wifi, new a(context).a());
	}
}
