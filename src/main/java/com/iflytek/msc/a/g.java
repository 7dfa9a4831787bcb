/*
 * Reads the SIM's operator code through TelephonyManager and sorts it into one of four groups,
 * returned as the enum a.
 */
package com.iflytek.msc.a;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells the carrier of the SIM card from its operator code (MCC and MNC), for a's choice of access
 * type.
 */
public class g {
	private TelephonyManager telephonyManager;

	public g(Context context) {
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public a c() {
		// Codes are compared as whole strings; any code not listed here falls to Other.
		switch (telephonyManager.getSimOperator()) {
		case "46000":
		case "46002":
		case "46004":
		case "46007":
		case "46008":
			return a.China_Mobile;
		case "46001":
		case "46006":
		case "46009":
			return a.China_Unicom;
		case "46003":
		case "46005":
		case "46011":
			return a.China_Telecom;
		default:
			return a.Other;
		}
	}

	public enum a {China_Mobile, China_Unicom, China_Telecom, Other}
}
