/*
 * Reads the weibuUser flag from the LJabc preferences and shows a CheckPersonDialog in three
 * variants, none closable by touching outside. By default, confirming closes the dialog, while the
 * other choice opens BindSystemActivity with type 2.
 */
package com.cydetec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.MyAppLication;
import com.torneza.ljabc.R;
import com.cydetec.login.BindSystemActivity;
import com.cydetec.view.CheckPersonDialog;

public class RemindUtils {
	
	/**
	 * Returns false only when weibuUser is exactly "1"; a missing value reads as an empty string
	 * and gives true.
	 */
	public static boolean isWeiBu() {
		SharedPreferences sp = MyAppLication.getInstance().getSharedPreferences("LJabc", Context.MODE_PRIVATE);
		if (sp.getString("weibuUser","").equals("1")) {
			return false;
		}else {
			return true;
		}
	}

	public static void remindDialog(final Activity activity,final int layout) {
		CheckPersonDialog checkPersonDialog = new CheckPersonDialog(activity, R.style.dialog,
				new CheckPersonDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							// A layout of -1 keeps the activity open on confirm; any other layout
							// also finishes the calling activity.
							if (layout != -1) {
								activity.finish();
							}
							dialog.dismiss();
						} else {
							dialog.dismiss();
							Intent intent = new Intent(activity, BindSystemActivity.class);
							intent.putExtra("type",2);
							activity.startActivity(intent);
						}
					}
				},layout);
		checkPersonDialog.setCanceledOnTouchOutside(false); 
		checkPersonDialog.show();
	}
	
	
	/**
	 * Leaves both button actions to the caller's listener, so nothing is dismissed unless onClose
	 * does it.
	 */
	public static void remindDialog(final Activity activity,final int layout,CheckPersonDialog.OnCloseListener onClose) {
		CheckPersonDialog checkPersonDialog = new CheckPersonDialog(activity, R.style.dialog,onClose,layout);
		checkPersonDialog.setCanceledOnTouchOutside(false); 
		checkPersonDialog.show();
	}
	
	public static void remindDialog(final Activity activity, final int layout, String msg) {
		CheckPersonDialog checkPersonDialog = new CheckPersonDialog(activity, R.style.dialog,
				new CheckPersonDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							dialog.dismiss();
						} else {
							dialog.dismiss();
							Intent intent = new Intent(activity, BindSystemActivity.class);
							intent.putExtra("type",2);
							activity.startActivity(intent);
						}
					}
				},layout);
		// Unlike the first variant, confirm here only dismisses and never finishes the activity,
		// whatever the layout.
		checkPersonDialog.setMsg(msg);
		checkPersonDialog.setCanceledOnTouchOutside(false); 
		checkPersonDialog.show();
	}
	
}
