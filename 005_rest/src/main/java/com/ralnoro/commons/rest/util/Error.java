/*
 * Holds one REST error: status, error code, message, details, remediation and links. It is written
 * as XML by JAXB in the propOrder sequence and as JSON by Jackson with null members left out. The
 * constructor flattens a Links object into its plain list; the rest are plain getters and setters.
 */
package com.ralnoro.commons.rest.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * The error body of a REST response, written as application/vnd.sas.error+xml or +json.
 */
@XmlRootElement(name = "error")
@XmlType(propOrder = {"httpStatusCode", "errorCode", "message", "details", "remediation", "links"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Error {

    // Being an int, this member is never null and so is always written, 0 when never set; the same
    // holds for errorCode.
    private int httpStatusCode;
    private int errorCode;
    private String message;
    // Stored as given, not copied, so later changes to the caller's list show in the body.
    private List<String> details;
    private String remediation;
    // Kept as a plain list rather than Links, so it is written as a flat array in JSON and as
    // repeated link elements in XML.
    private List<Link> links;

    public Error() {
    }

    public Error(final int httpStatusCode, final int errorCode, final String message,
                 final List<String> details, final String remediation, final Links links) {
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.message = message;
        this.details = details;
        this.remediation = remediation;
        // A null Links gives null here, so the JSON drops the member and the XML drops the links
        // wrapper instead of writing an empty one.
        this.links = links == null ? null : links.getLinks();
    }

    @XmlElement
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(final int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    @XmlElement
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    @XmlElement
    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    // In XML the list is written as a details element with one detail child per string.
    @XmlElementWrapper(name = "details")
    @XmlElement(name = "detail")
    public List<String> getDetails() {
        return details;
    }

    public void setDetails(final List<String> details) {
        this.details = details;
    }

    @XmlElement
    public String getRemediation() {
        return remediation;
    }

    public void setRemediation(final String remediation) {
        this.remediation = remediation;
    }

    // In XML the list is written as a links element with one link child per entry.
    @XmlElementWrapper(name = "links")
    @XmlElement(name = "link")
    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(final List<Link> links) {
        this.links = links;
    }
}
