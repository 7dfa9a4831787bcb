/*
 * Orders PlayRecord objects by date in reverse, comparing the second record's date against the
 * first so later dates sort first.
 */
package com.pelbezo.downview;

import android.util.Log;

import com.pelbezo.player.PlayRecord;

import java.util.Comparator;

public class DataSortClass implements Comparator {
	private static final String TAG = "DataSortClass";

	@Override
	public int compare(Object lhs, Object rhs) {
		PlayRecord pr1 = (PlayRecord)lhs;
		PlayRecord pr2 = (PlayRecord)rhs;
		int flag = pr2.getDate().compareTo(pr1.getDate());
		Log.d(TAG, "FLAG = "+flag+pr1.getDate()+pr2.getDate());
		return flag;
	}


}
