package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's SDK share request (no registry serves the SDK).
 */
public class SendMessageToWX {
	public static class Req extends BaseReq {
		/** Shares into a chat. */
		public static final int WXSceneSession = 0;
		/** Shares to the friends' timeline. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
