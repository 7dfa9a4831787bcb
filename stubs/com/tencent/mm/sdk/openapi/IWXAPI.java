package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's SDK interface to the WeChat client (no registry serves the SDK).
 */
public interface IWXAPI {
	/** Registers the app with the WeChat client; false where there is none. */
	boolean registerApp(String appId);

	/** The API level of the installed WeChat client; 0 where there is none. */
	int getWXAppSupportAPI();

	/** Hands the request to the WeChat client; false where it was not taken. */
	boolean sendReq(BaseReq req);
}
