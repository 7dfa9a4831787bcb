/*
 * Wraps the WeChat SDK to share a bitmap to a chat or to the timeline. The constructor registers
 * the app; one share() builds a JPEG thumbnail and passes it to the other, which sends on a
 * background thread and reports failure with a main-thread toast.
 */
package com.cydetec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinUtils {
	private static final int THUMB_SIZE = 100;
	/**
	 * Compared with getWXAppSupportAPI() to decide whether the installed client supports timeline
	 * sharing.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private IWXAPI api;
	
	private Context context = null;
	
	public WeixinUtils(Context context) {
		this.context = context;
		initWeixin();
	}
	
	private void initWeixin() {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	public boolean isSupportFriendsCircle() {
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}
	
	public void share(boolean toCircle, Bitmap bmp, String title, String description) {
		// 设置缩略图
		byte[] thumbData = null;
		Bitmap thumbBmp = null;
		try {
			// Width is fixed at 100 and height keeps the aspect ratio: 400x300 gives 100*300/400 =
			// 75. A zero width throws and is caught, leaving thumbData null so sharing proceeds
			// without a thumbnail.
			thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE * bmp.getHeight() / bmp.getWidth(), true);
			thumbData = bmpToByteArray(Bitmap.CompressFormat.JPEG, thumbBmp, true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (thumbBmp != null)
				thumbBmp.recycle();
		}
		share(toCircle, bmp, thumbData, title, description);
	}
	
	public void share(final boolean toCircle, final Bitmap bitmap, final byte[] thumbData, 
			final String title, final String description) {
		// sendReq runs off the calling thread, so failure is reported through toast() instead of
		// directly.
		Thread shareThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 初始化图片数据
				WXImageObject imgObject = new WXImageObject(bitmap);
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = title;
				msg.mediaObject = imgObject;
				msg.description = description;
				if (thumbData != null)
					msg.thumbData = thumbData;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				// true targets the timeline, false a single chat session.
				req.scene = toCircle? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				boolean result = api.sendReq(req);
				if (!result)
					toast("分享失败，请检查微信客户端");
			}
		});
		
		shareThread.start();
	}
	
	private void toast(final String content) {
		// Posts to the main looper because the toast is raised from the share thread.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static byte[] bmpToByteArray(final Bitmap.CompressFormat format, final Bitmap bmp, final boolean needRecycle) {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    // Quality 100 keeps full JPEG quality; the source is recycled only after it is compressed.
	    bmp.compress(format, 100, output);
	    if (needRecycle) {
	        bmp.recycle();
	    }
	    
	    byte[] result = output.toByteArray();
		try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return result;
	}
	
	private String buildTransaction(final String type) {
	    // Appends the current milliseconds to the type, e.g. "img" plus the clock, so requests
	    // made in different milliseconds get different transaction ids.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
}
