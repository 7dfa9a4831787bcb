/*
 * Runs one file download as soon as the activity is created, but only when external storage is
 * mounted. onCreate wires three buttons, ensures a folder named CONST.userid exists at the storage
 * root, and starts an xUtils download of url into test.zip inside that folder. The HttpHandler
 * returned by the download is kept in a field, and the resume, pause and cancel buttons act on it.
 * Each button does nothing while that field is null. The download callback only logs each stage.
 */
package com.example.H5PlusPlugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelbezo.downview.CONST;
import com.torneza.ljabc.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class XutilsDownLoad extends Activity{

	private static final String TAG="XutilsDownLoad";
	private Context context;
	private HttpUtils httpUtils;
	/**
	 * Stays null when storage is not mounted or the folder cannot be made, which is why every
	 * button checks it first.
	 */
	HttpHandler handler;
	String url = "https://www.baidu.com/link?url=CP8KWpXYr0Bt1hyYWoD5MUQAsQIsZcTiZO6ch_NNHk_n_PbNc7IWfGBRV66JPCH6e99PGRtbK3XQVPUz-UaX8b5_c9d1S0PB1rmWa9R2Oqm&wd=&eqid=dca959ee0001275d0000000256c2db8a";
	File destDir;
	String target;
	private Button bt_resume;
	/**
	 * Evaluated once when the activity object is constructed, before onCreate runs, by comparing
	 * the storage state string with MEDIA_MOUNTED.
	 */
	boolean sdCardExist = Environment.getExternalStorageState().equals( 
		    android.os.Environment.MEDIA_MOUNTED);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xutilstest);
		context =XutilsDownLoad.this;
	    
		httpUtils = new HttpUtils();
		  
        bt_resume = (Button) findViewById(R.id.bt_resume);
        bt_resume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (handler != null) handler.resume();
				
			}
		});
        Button bt_pause = (Button) findViewById(R.id.bt_pause);
        bt_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 if (handler != null) handler.pause();
				
			}
		});
        Button bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (handler != null) handler.cancel();
				
			}
		});
        if (sdCardExist) {
               File sdDir = Environment.getExternalStorageDirectory();//获取根目录 
                String path=sdDir.getPath()+"/";
                Log.d(TAG, "path ="+path);

            	// For example, a root path of "/storage/x/" and a userid of "42" give the folder
            	// "/storage/x/42".
            	destDir = new File(path+CONST.userid);
            	if (!destDir.exists()) {// 若不存在，创建目录
                   Log.d(TAG, "创建文件夹"+destDir);
                	 
                    boolean mk = destDir.mkdirs();  
                    if (!mk) {
                    	Log.d(TAG, "创建文件夹失败");
                    	Toast.makeText(context, "SD卡写入出错", Toast.LENGTH_SHORT).show();
                    	// Returning here leaves handler unassigned and starts no download; the buttons then do nothing.
                    	return;
					}else{
						Log.d(TAG, "创建文件夹成功");
					}
                }else{
                	Log.d(TAG, "文件夹已存在");
                }
        	   // The file name is fixed, so every run writes to the same test.zip in the user's
        	   // folder.
        	   target = destDir.toString()+"/test.zip";
        		
        
        // In xUtils these two flags are autoResume and autoRename. True lets an existing partial
        // test.zip be continued from its length, and false keeps the exact target name.
        handler=httpUtils.download(url, target, true, false, new RequestCallBack<File>() {
			
		
			@Override
			public void onCancelled() {
				super.onCancelled();
				Log.d(TAG, "oncancelled");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.d(TAG, "onloading");
			}

			@Override
			public void onStart() {
				super.onStart();
				Log.d(TAG, "onstart");
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {

				Log.d(TAG, "onsuccess");
			}

			// The error and message are dropped, so failures appear only as a log line.
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d(TAG, "onfailure");
			}
		});
        
        } else
			Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
	}
	

	

}
