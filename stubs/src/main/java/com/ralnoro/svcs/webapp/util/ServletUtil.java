/*
 * Stand-in for the platform's servlet utilities, which are outside this project: only the
 * member that the commons code calls.
 */
package com.ralnoro.svcs.webapp.util;

import javax.servlet.http.HttpServletRequest;

public final class ServletUtil {

    private ServletUtil() {
    }

    /**
     * @return the page the browser goes to when the session times out: the application's
     *         timeout page, absolute, on the server the request came to
     */
    public static String getTimeoutUrl(HttpServletRequest request) {
        StringBuffer url = request.getRequestURL();
        String server = url.substring(0, url.length() - request.getRequestURI().length());
        return server + request.getContextPath() + "/timeout";
    }
}
