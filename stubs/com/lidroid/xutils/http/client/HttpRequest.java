package com.lidroid.xutils.http.client;

/**
 * Replacement of xUtils 2's HttpRequest (the xUtils jar is served by no registry): here only the request
 * methods that HttpUtils.send takes.
 */
public final class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Only GET, where xUtils 2 also has POST, PUT, DELETE and others.
		 */
		GET
	}
}
