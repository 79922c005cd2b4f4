/*
 * Gives the error body of Error the type the deprecated factory returns; it adds no fields, and
 * its root element keeps the name error.
 */
package com.ralnoro.commons.rest.representations;

import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.util.Error;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * The error body under the name the deprecated exceptions.ErrorResponseFactory uses.
 */
@XmlRootElement(name = "error")
public class ErrorResponse extends Error {

    /**
     * JAXB and Jackson need a no-argument constructor to create instances.
     */
    public ErrorResponse() {
    }

    /**
     * Passes every value through unchanged, so it builds the same body an Error with these
     * arguments would.
     */
    public ErrorResponse(final int httpStatusCode, final int errorCode, final String message,
                         final List<String> details, final String remediation, final Links links) {
        super(httpStatusCode, errorCode, message, details, remediation, links);
    }
}
