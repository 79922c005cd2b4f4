package com.ralnoro.commons.rest.exceptions;

import com.ralnoro.commons.rest.representations.ErrorResponse;

import org.springframework.http.HttpStatus;

/**
 * The exception used to relay a response.  Note that this application
 * exception is not meant to be used for exceptional conditions;  rather, it's
 * essentially a way to return a response back up a domain stack.
 * 
 */
public class ErrorResponseException extends RuntimeException {
    /**
     * Carries a ready error body and status up the stack. No message or cause is passed to the
     * superclass, so getMessage returns null.
     */
    private ErrorResponse _errorResponse;
    private HttpStatus _httpStatus;
    
    public ErrorResponseException(final ErrorResponse errorResponse, final HttpStatus status) {
        _errorResponse = errorResponse;
        _httpStatus = status;
    }

    public ErrorResponse getErrorResponse() {
        return _errorResponse;
    }

    public HttpStatus getHttpStatus() {
        return _httpStatus;
    }
}
