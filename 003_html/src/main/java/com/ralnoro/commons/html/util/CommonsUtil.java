package com.ralnoro.commons.html.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Request, session and platform-setting helpers of the taglib.
 */
public final class CommonsUtil {

    /** JVM system property: the base URL of the application theme service; unset means none. */
    public static final String JVM_PROP_APPLICATION_THEME_SERVICE_URL = "sas.applicationTheme.service.url";

    /** JVM system property: the session timeout warning duration, in seconds. */
    public static final String JVM_PROP_SESSION_TIMEOUT_WARNING_DURATION = CommonsConstants.APP_SESSION_TIMEOUT_WARNING_INTERVAL;

    private static final String DEFAULT_SESSION_TIMEOUT_WARNING_DURATION = "60";

    private CommonsUtil() {
    }

    /** @return whether the User-Agent names an iPhone, iPad or iPod */
    public static boolean isFromIos(HttpServletRequest request) {
        String agent = request.getHeader(CommonsConstants.HTTP_REQ_HEADER_USER_AGENT);
        return agent != null && (agent.contains("iPhone") || agent.contains("iPad") || agent.contains("iPod"));
    }

    /** @return the max inactive interval, in seconds, of the request's session */
    public static int getSessionMaxInactiveInterval(HttpServletRequest request) {
        return request.getSession().getMaxInactiveInterval();
    }

    public static String getSessionTimeoutWarningDuration() {
        return System.getProperty(JVM_PROP_SESSION_TIMEOUT_WARNING_DURATION, DEFAULT_SESSION_TIMEOUT_WARNING_DURATION);
    }

    /** @return the base URL of the application theme service, or null when none is set */
    public static String getApplicationThemeRestServiceUrl() {
        return System.getProperty(JVM_PROP_APPLICATION_THEME_SERVICE_URL);
    }

    /** @return the URL resolved against the request's URL; an absolute URL as it is */
    public static String makeAbsolute(HttpServletRequest request, String url) {
        return URI.create(request.getRequestURL().toString()).resolve(url).toString();
    }

    /**
     * @return a CAS proxy ticket for the URL from the current CAS authentication, or null when
     *         the current authentication is not a CAS one or carries no principal
     */
    public static String generateServiceTicket(String url) {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (!(auth instanceof CasAuthenticationToken)) {
            return null;
        }
        Assertion assertion = ((CasAuthenticationToken) auth).getAssertion();
        AttributePrincipal principal = assertion == null ? null : assertion.getPrincipal();
        return principal == null ? null : principal.getProxyTicketFor(url);
    }
}
