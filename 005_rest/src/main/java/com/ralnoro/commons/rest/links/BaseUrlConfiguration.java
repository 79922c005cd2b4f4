package com.ralnoro.commons.rest.links;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;

/**
 * Figure out the baseURL of this application just once. Should never 
 * change over a transaction.
 * <p>
 * Should be the host/port/servlet context path for this application instance
 * @see ApplicationBaseUrl
 */
public class BaseUrlConfiguration implements HandlerInterceptor {

	private String baseUrlFormat;

	/**
	 * Setter for Spring injection of URL pattern
	 * @param baseUrlFormat formatting parms ({@code String.format()}:
	 * <ol>
	 * <li>{@code scheme} (http|https)</li>
	 * <li>{@code hostName}</li>
	 * <li>{@code port} (the request port, or its scheme's default, 443 for https and 80 otherwise, if none)</li>
	 * <li>{@code servletContextPath}</li>
	 * </ol>
	 */
	public void setBaseUrlFormat(String baseUrlFormat) {
		// A blank format counts as unset, so the plain context-path URL is used.
		if (baseUrlFormat == null || baseUrlFormat.trim().length() == 0) {
			this.baseUrlFormat = null;
		} else {
			this.baseUrlFormat = baseUrlFormat;
		}
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Keep a base URL already set for this thread; otherwise derive it from the request.
		String baseUrl = ApplicationBaseUrl.getUrl();
		// A URL already set for this thread is kept; preHandle always lets the request continue.
		if (baseUrl == null) {
			baseUrl = baseUrlFromContext(request);
		}
		ApplicationBaseUrl.setUrl(baseUrl);
		return true;
	}
	
	private String baseUrlFromContext(final HttpServletRequest request) {
		final String baseUrl;
		// Use context to figure out the base URL of the service we are running on.
		if (baseUrlFormat == null) {
			baseUrl = ServletUriComponentsBuilder.fromContextPath(request).build().toUriString();
		}
		else {
			UriComponents uriComponents = ServletUriComponentsBuilder.fromContextPath(request).build();
			baseUrl = String.format(baseUrlFormat, 
					uriComponents.getScheme(),
					uriComponents.getHost(),
					portString(uriComponents.getScheme(), uriComponents.getPort()),
					uriComponents.getPath());
		}
		return baseUrl;
	}

	private String portString(final String scheme, final int port) {
		final String portStr;
		// A missing port (-1) is reported as the scheme's default: 443 for https, else 80.
				if (port == 8080) {
					portStr = "8080";
				} else if (port == -1 && "https".equalsIgnoreCase(scheme)) {
					portStr = "443";
				} else if (port == 80 || port == -1) {
					portStr = "80";
				} else {
					portStr = Integer.toString(port);
				}
		return portStr;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		// Clearing after completion makes the next request on a pooled thread derive its URL
		// again.
		ApplicationBaseUrl.clear();
	}

}
