package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Replacement of xUtils 2's RequestCallBack (the xUtils jar is served by no registry): HttpUtils calls it on
 * the main thread. onStart when a transfer starts, onLoading with the byte counts as it goes, then either
 * onSuccess, onFailure, or onCancelled after HttpHandler.cancel. The hooks other than the result ones do
 * nothing unless overridden.
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/** total: bytes of the whole reply (-1 when unknown); current: bytes had so far, a resumed part included */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}
}
