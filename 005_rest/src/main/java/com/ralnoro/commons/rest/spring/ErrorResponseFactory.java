/*
 * Builds ResponseEntity<Error> responses whose Content-Type follows the request's Accept header:
 * XML when the accepted subtype ends with xml, JSON otherwise. Every overload funnels into the
 * eight-argument newResponseEntity, passing 0 for a missing error code and null for missing
 * details, remediation, links, headers and request. That method sets the content type on the given
 * header map, or on a new one, and then builds the Error body from the numeric status and the
 * remaining parts.
 */
package com.ralnoro.commons.rest.spring;

import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.util.Error;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import net.jcip.annotations.NotThreadSafe;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

/**
 * This factory creates properly formed 'Error' responses.
 *
 */
@NotThreadSafe
public class ErrorResponseFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ErrorResponseFactory()
    {
        // not used.
    }

    @NonNull
    public static ResponseEntity<Error> newResponseEntity(
            @NonNull final HttpStatus httpStatus,
            @NonNull final String message,
            final String remediation) {
        // Passes error code 0 and no request, so the response is typed as JSON.
        return newResponseEntity(httpStatus, 0, message, null, remediation, null, null);
    }

    @NonNull
    public static ResponseEntity<Error> newResponseEntity(
            @NonNull final HttpStatus httpStatus,
            @NonNull final String message,
            final String remediation,
            HttpServletRequest request) {
        return newResponseEntity(httpStatus, 0, message, null, remediation, null, null, request);
    }

    @NonNull
    public static ResponseEntity<Error> newResponseEntity(
            @NonNull final HttpStatus httpStatus, final int errorCode, @NonNull final String message) {
        return newResponseEntity(httpStatus, errorCode, message, null, null, null, null);
    }

    @NonNull
    public static ResponseEntity<Error> newResponseEntity(
            @NonNull final HttpStatus httpStatus, final int errorCode, @NonNull final String message,
            HttpServletRequest request) {
        return newResponseEntity(httpStatus, errorCode, message, null, null, null, null, request);
    }

    @NonNull
    public static ResponseEntity<Error> newResponseEntity(
            @NonNull final HttpStatus httpStatus,
            final int errorCode,
            @NonNull final String message,
            @Nullable final List<String> details,
            @Nullable final String remediation,
            @Nullable final Links links,
            @Nullable MultiValueMap<String, String> headers) {
        return newResponseEntity(
                httpStatus, errorCode, message, details, remediation, links, headers, null);
    }

    @NonNull
    public static ResponseEntity<Error> newResponseEntity(
            @NonNull final HttpStatus httpStatus,
            final int errorCode,
            @NonNull final String message,
            final List<String> details,
            @Nullable final String remediation,
            @Nullable final Links links,
            @Nullable MultiValueMap<String, String> headers,
            @Nullable HttpServletRequest request) {
        // The caller's header map, if one is given, is changed in place and used as the response
        // headers.
        headers = errorContentTypeHeader(request, headers);
        final Error err =
            new Error(httpStatus.value(), errorCode, message, details, remediation, links);
        return new ResponseEntity<>(err, headers, httpStatus);
    }

    @NonNull
    public static MultiValueMap<String, String> errorContentTypeHeader(
            @Nullable final HttpServletRequest request,
            @Nullable MultiValueMap<String, String> headers) {
        if (headers == null) {
            headers = new HttpHeaders();
        }

        // A missing request or Accept header leaves isXml false, which gives JSON.
        final String accept = request == null ? null : request.getHeader("Accept");

        boolean isXml = false;
        if (accept != null) {
            try {
                // The whole header is parsed as one media type. A value it cannot parse, such as a
                // comma-separated list, throws IllegalArgumentException, which the catch ignores
                // so that JSON is used.
                final MediaType m =
                    MediaType.parseMediaType(accept);
                final String sub = m.getSubtype();
                // Matches subtypes such as xml or vnd.example+xml; subtypes like * or json give
                // JSON.
                if ((sub != null) && sub.endsWith("xml")) {
                    isXml = true;
                } else {
                    isXml = false;
                }
            } catch (final IllegalArgumentException e) {
                // ignore - default to json.
            }
        }
        // set replaces any Content-Type already in the map.
        headers.set(HttpHeaders.CONTENT_TYPE, isXml ? "application/vnd.sas.error+xml" : "application/vnd.sas.error+json");
        return headers;
    }

}
