/*
 * Each getDb call creates a new DbUtils for the file CONST.userid plus ".db", with transactions
 * enabled, and overwrites the static db field.
 */
package com.example.H5PlusPlugin;

import android.content.Context;
import android.util.Log;

import com.pelbezo.downview.CONST;
import com.lidroid.xutils.DbUtils;

public class XutilsHelper {
	static DbUtils db = null;
	public static DbUtils getDb(Context context){
		 Log.i("XutilsHelper", "CONST.userid:  "+CONST.userid);
		 db = DbUtils.create(context, CONST.userid+".db");
		 db.configAllowTransaction(true);
		 return db;
	}
}
