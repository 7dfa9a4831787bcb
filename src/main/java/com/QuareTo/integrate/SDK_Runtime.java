/*
 * Acts as the DCloud launch activity. onCreate asks the application for its one-time GrowingIO
 * start. On the MENU key, after the parent has handled the key, it registers a listener for
 * activity results on the current app and starts an image capture. The capture writes to a fixed
 * file path and uses request code 110.
 */
package com.QuareTo.integrate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.MyAppLication;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_Runtime extends PandoraEntry {
	@SuppressLint("SdCardPath")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The parent handles the key first, and its result is returned unchanged even when the
		// menu branch runs.
		boolean ret = super.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_MENU){
			IApp app= SDK.obtainCurrentApp();
			app.registerSysEventListener(new ISysEventListener() {
				@Override
				public boolean onExecute(SysEventType pEventType, Object pArgs) {
					// Returns false for every event it is given.
					return false;
				}
			}, ISysEventListener.SysEventType.onActivityResult);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File destFile=new File("/sdcard/t/1.png");
			Uri uri=Uri.fromFile(destFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 110);	
		}
		return ret;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Repeats the call made in the application's onCreate; the isInIt flag turns this second
		// call into a no-op.
		MyAppLication.getInstance().inItGrowing();
	}

}
