package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for WeChat's SDK base request (no registry serves the SDK): what every request to the
 * WeChat client carries.
 */
public abstract class BaseReq {
	/** Tells the answer to this request from others. */
	public String transaction;
}
