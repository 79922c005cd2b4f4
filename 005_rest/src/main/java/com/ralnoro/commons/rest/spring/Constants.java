package com.ralnoro.commons.rest.spring;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Constants shared by the Spring controllers.
 */
public final class Constants {

    /** Response headers with Content-Type text/html. */
    public static final HttpHeaders TEXT_HTML_HEADER;

    static {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_HTML);
        TEXT_HTML_HEADER = HttpHeaders.readOnlyHttpHeaders(headers);
    }

    private Constants() {
    }
}
