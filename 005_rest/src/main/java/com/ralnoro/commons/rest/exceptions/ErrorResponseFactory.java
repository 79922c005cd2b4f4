package com.ralnoro.commons.rest.exceptions;

import com.ralnoro.commons.rest.representations.ErrorResponse;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

@Deprecated
public class ErrorResponseFactory {
    private ErrorResponseFactory() {
        // private
    }

    /**
     * Builds with 0 error code.
     */
    public static ResponseEntity<ErrorResponse> newResponseEntity(final HttpStatus httpStatus,
                                                                  final String message,
                                                                  final String remediation)
    {
        // Uses error code 0 and no details. With no request, the Content-Type is always the JSON
        // error type.
        return newResponseEntity(httpStatus, 0, message, null, remediation, null, null);
    }

    public static ResponseEntity<ErrorResponse> newResponseEntity(final HttpStatus httpStatus,
                                                                  final String message,
                                                                  final String remediation,
                                                                  HttpServletRequest request)
    {
        return newResponseEntity(httpStatus, 0, message, null, remediation, null, request);
    }

    public static ResponseEntity<ErrorResponse> newResponseEntity(final HttpStatus httpStatus, final int errorCode, final String message) {
        return newResponseEntity(httpStatus, errorCode, message, null, null, null, null);
    }

    public static ResponseEntity<ErrorResponse> newResponseEntity(final HttpStatus httpStatus, final int errorCode, final String message, HttpServletRequest request) {
        return newResponseEntity(httpStatus, errorCode, message, null, null, null, request);
    }

    public static ResponseEntity<ErrorResponse> newResponseEntity(final HttpStatus httpStatus,
                                                                  final int errorCode,
                                                                  final String message,
                                                                  final List<String> details,
                                                                  final String remediation, 
                                                                  MultiValueMap<String,String> headers) {
        return newResponseEntity(httpStatus, errorCode, message, details, remediation, headers, null);
    }
    
    public static ResponseEntity<ErrorResponse> newResponseEntity(final HttpStatus httpStatus,
                                                                  final int errorCode,
                                                                  final String message,
                                                                  final List<String> details,
                                                                  final String remediation, 
                                                                  MultiValueMap<String,String> headers,
                                                                  HttpServletRequest request) 
    {
        // Creates headers when none are given, and sets Content-Type from the request's Accept
        // header.
        headers = errorContentTypeHeader(request, headers);
        // The status's numeric value goes into the body as well as onto the response itself.
        ErrorResponse err = new ErrorResponse(httpStatus.value(), errorCode, message, details, 
                                              remediation, null);
        return new ResponseEntity<ErrorResponse>(err, headers, httpStatus);
    }
    
    /**
     * Sets the error Content-Type header matching the request's Accept type.
     * 
     * @param request The http request; we get the Accept type from here
     * @param headers Add this media type;  if you're not also tacking on an entity
     * description, you should pass in null for this one
     * @return if a media type was found in the Accept HTTP header, then
     * <code>headers</code> is returned with the Content-Type matching the 
     * proposed JSON or XML media type.
     */
    public static MultiValueMap<String,String> errorContentTypeHeader
                                            (HttpServletRequest request,
                                             MultiValueMap<String, String> headers)
    {
        if(headers == null) {
            headers = new HttpHeaders();
        }
        // No request or no Accept header means JSON.
        String accept = (request == null) ? null : request.getHeader("Accept");
        boolean isXml = false;
        if(accept != null) {
            try {
                // The whole Accept value is parsed as one media type. If parsing throws
                // IllegalArgumentException, the response stays JSON.
                MediaType m = MediaType.parseMediaType(accept);
                String sub = m.getSubtype();
                // Any subtype ending in "xml" selects XML, for example "xml", "atom+xml" or
                // "vnd.x+xml".
                if(sub != null && sub.endsWith("xml")) {
                    isXml = true;
                }
            } catch(IllegalArgumentException e) {
                // no-op
            }
        }
        // all we have right now is an xml and json version, so that's going to
        // be either application/vnd.sas.error+json or application/vnd.sas.error+xml 
        headers.set("Content-Type", isXml ? "application/vnd.sas.error+xml" : "application/vnd.sas.error+json");
        return headers;
    }
}
