package com.ralnoro.commons.rest.links;

/**
 * The base URL (scheme, host, port and context path) of the request handled on this thread.
 * BaseUrlConfiguration sets it before a request and clears it afterwards; Link prefixes it to
 * its hrefs.
 */
public final class ApplicationBaseUrl {

	private static final ThreadLocal<String> URL = new ThreadLocal<String>();

	private ApplicationBaseUrl() {
	}

	/** @return the base URL for this thread, or null when unset */
	public static String getUrl() {
		return URL.get();
	}

	public static void setUrl(final String url) {
		URL.set(url);
	}

	public static void clear() {
		URL.remove();
	}
}
