package com.lidroid.xutils.http;

/**
 * Replacement of xUtils 2's ResponseInfo (the xUtils jar is served by no registry): what a successful
 * HttpUtils request gives its callback (the reply's text, or the downloaded file).
 */
public class ResponseInfo<T> {
	/**
	 * Only the result is held, where xUtils 2's ResponseInfo also gives the status code and
	 * headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
