package com.ralnoro.commons.rest.exceptions;

import com.ralnoro.commons.rest.links.Link;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * A ResourceException is a common exception that is the root
 * of all exceptions that a REST object can throw.  An exception
 * is defined in terms of an HttpStatus, an application-specific
 * error code, an error string, a remediation, details and links.
 */
public class ResourceException 
    extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private HttpStatus httpStatus;
    private int errorCode;
    private String errorString;
    private String remediation;
    /**
     * Starts empty and can be modified. setDetails replaces this list with the one given, without
     * copying it.
     */
    private List<String> details = new ArrayList<String>();
    /**
     * Starts empty and can be modified. setLink replaces this list with the one given, without
     * copying it.
     */
    private List<Link> links = new ArrayList<Link>();

    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status)
    {
        // All constructors end in the six-argument one. Missing values default to error code 0 and
        // null remediation, errorString and cause.
        this(status, null);
    }
    
    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status, String message)
    {
        this(status, message, 0);
    }
    
    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status, String message, int errorCode)
    {
        this(status, message, errorCode, null, null);
    }

    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status, String message, int errorCode, String remediation)
    {
        this(status, message, errorCode, remediation, null);
    }

    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status, String message, Throwable cause)
    {
        this(status, message, 0, null, cause);
    }

    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status, String message, int errorCode, Throwable cause)
    {
        this(status, message, errorCode, null, cause);
    }


    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status, String message, int errorCode, String remediation, Throwable cause)
    {
        this(status, message, errorCode, remediation, null, cause);
    }
    
    /**
     * A generic constructor.
     */
    public ResourceException(HttpStatus status,
                             String message,
                             int errorCode,
                             String remediation,
                             String errorString,
                             Throwable cause)
    {
        // Message and cause go to RuntimeException. The status may be null, and toString then
        // leaves it out.
        super(message, cause);
        this.httpStatus = status;
        this.errorCode = errorCode;
        this.remediation = remediation;
        this.errorString = errorString;
    }
    
    /**
     * Return the HTTP status set on Exception construction.
     * @return the HTTP status, or <code>null</code> if none was set
     */
    public HttpStatus getHttpStatus()
    {
        return this.httpStatus;
    }

    /**
     * Set an application-defined error code.  Most errors can be described
     * by an HTTP status code, but this allows the server to include an
     * application-specific error code for any situation where this
     * is warranted.
     * @param errorCode Any integer value
     */
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    /**
     * Return the application-specific error code 
     * for this error.  
     * @return the application-specific error code
     */
    public int getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * Fill in a remediation link.
     * @param remediation The remediation link for this exception condition
     */
    public void setRemediation(String remediation)
    {
        this.remediation= remediation;
    }
    
    /**
     * Return the REMEDIATION link for this error.
     * @return the remediation link
     */
    public String getRemediation()
    {
        return this.remediation;
    }
    
    /**
     * Return the list of details about this exception
     * @return the details for this Exception
     */
    public List<String> getDetails()
    {
        // Returns the live list, so callers can add details to it. It is null if setDetails was
        // given null.
        return this.details;
    }
    
    /**
     * An optional detailed error message.
     * Note: This should be smartly designed so that
     * it doesn't contain any security-sensitive data which
     * may have come in on the URI.  For example, if the
     * user has provided bad entries in the text of a
     * URI into this call, we may want to provide some 
     * context (e.g., return 'filename: _ERROR_'), that's
     * ok; but returning a string like
     * "java.io.FileNotFoundException: /foo/bar/no/such/file/ex"
     * Is no good because it contains the entire absolute
     * directory.
     * @param details The set of details about this exception
     */
    public void setDetails(List<String> details)
    {
        this.details = details;
    }
    
    /** 
     * The error string identifies a 'shorthand' description of
     * the error.
     * @param errorString A short string describing the error
     */
    public void setErrorString(String errorString)
    {
        this.errorString = errorString;
    }
    
    /** 
     * The error string identifies a 'shorthand' description of
     * the error.
     * @return The error string, which should be relatively short, which 
     * identifies the error.  Output: "error": _errorString_
     */
    public String getErrorString()
    {
        return this.errorString;
    }
    
    /**
     * Return a list of optional link URLs to list in this error message.
     * @return list of optional link URLs
     */
    public List<Link> getLinks()
    {
        return this.links;
    }
    
    /**
     * Set the optional links to be included in the output error.
     * @param links The list of links for the Exception message.
     */
    public void setLink(List<Link> links)
    {
        // Replaces the whole list rather than adding one link.
        this.links = links;
    }

    /**
     * output a string representation of this object.  The returned string
     * is constructed like so:
     * <ul>
     * <li> { Exception name }
     * <li> { ': ' message }
     * <li> { '  Http Status: ' httpStatus }         (if httpStatus defined)
     * <li> { ' Error Code: ' errorCode }            (if errorCode defined)
     * <li> { ' Error String: ' errorString }        (if errorString defined)
     * <li> { ' cause: ' cause }                     (if cause defined)
     * </ul>
     */
    @Override
    public String toString()
    {
        // Error code 0 counts as unset and is left out, and remediation is never shown. For
        // example, status NOT_FOUND, message "gone" and code 7 give "ResourceException: gone  Http
        // Status: 404 NOT_FOUND Error Code: 7".
        return getClass().getSimpleName() +
                ": " + (getMessage() == null ? "" : getMessage()) + 
                (this.httpStatus == null ? "" :
                    "  Http Status: "+this.httpStatus+"") +
                (this.errorCode == 0 ? "" :
                    " Error Code: "+this.errorCode+"") +
                (this.errorString == null ? "" :
                    " Error String: "+this.errorString+"") +
                (getCause() == null ? "" : " cause: "+getCause());
    }
}
