package com.lidroid.xutils.exception;

/**
 * Replacement of xUtils 2's HttpException (the xUtils jar is served by no registry): a request of HttpUtils
 * failed, by an I/O error (the cause) or by an HTTP status that is not a success (in the message).
 */
public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
