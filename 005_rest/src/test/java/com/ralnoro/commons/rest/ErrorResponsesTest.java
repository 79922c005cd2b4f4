/*
 * Checks the error bodies and response entities of both error factories, the Content-Type each
 * picks from the request's Accept header, and the text the exception types give from toString.
 * Bodies are written with JAXB and Jackson to check the exact XML and JSON.
 */
package com.ralnoro.commons.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralnoro.commons.rest.exceptions.ErrorResponseException;
import com.ralnoro.commons.rest.exceptions.ResourceException;
import com.ralnoro.commons.rest.exceptions.SASRuntimeException;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.representations.ErrorResponse;
import com.ralnoro.commons.rest.spring.ErrorResponseFactory;
import com.ralnoro.commons.rest.util.Error;

import jakarta.xml.bind.JAXBContext;

import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;

class ErrorResponsesTest {

    /**
     * A null accept leaves the header off, for the case with no Accept at all.
     */
    private static MockHttpServletRequest accepting(String accept) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (accept != null) {
            request.addHeader("Accept", accept);
        }
        return request;
    }

    /**
     * Builds a JAXB context for the body's runtime class, so Error and ErrorResponse are each
     * written under their own annotations.
     */
    private static String xml(Object body) throws Exception {
        StringWriter out = new StringWriter();
        JAXBContext.newInstance(body.getClass()).createMarshaller().marshal(body, out);
        return out.toString();
    }

    @Test
    void springFactoryBuildsErrorsWrittenAsXmlAndJson() throws Exception {
        ResponseEntity<Error> response = ErrorResponseFactory.newResponseEntity(HttpStatus.NOT_FOUND, 7, "gone",
                List.of("no file 1"), "try another", new Links().add(new Link("GET", "up", "/files", "http://h/files")),
                null, accepting("application/xml"));
        assertEquals(HttpStatus.NOT_FOUND, response.getStatusCode());
        // An XML Accept gives the XML form of the error media type.
        assertEquals("application/vnd.sas.error+xml", response.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE));
        String xml = xml(response.getBody());
        // XML follows the propOrder, while the link's attributes come out in alphabetical order.
        assertTrue(xml.contains("<error><httpStatusCode>404</httpStatusCode><errorCode>7</errorCode><message>gone</message>"
                + "<details><detail>no file 1</detail></details><remediation>try another</remediation>"
                + "<links><link href=\"http://h/files\" method=\"GET\" rel=\"up\" uri=\"/files\"/></links></error>"), xml);
        // Jackson writes the same members in getter order, and the link as method, rel, href and
        // uri.
        String json = new ObjectMapper().writeValueAsString(response.getBody());
        assertEquals("{\"httpStatusCode\":404,\"errorCode\":7,\"message\":\"gone\",\"details\":[\"no file 1\"],"
                + "\"remediation\":\"try another\",\"links\":[{\"method\":\"GET\",\"rel\":\"up\",\"href\":\"http://h/files\",\"uri\":\"/files\"}]}", json);
    }

    @Test
    void errorContentTypeFollowsAccept() {
        // A +xml suffix on another media type counts as XML.
        assertEquals("application/vnd.sas.error+xml", ErrorResponseFactory.errorContentTypeHeader(
                accepting("application/vnd.sas.collection+xml"), null).getFirst("Content-Type"));
        // With XML and JSON both accepted, the JSON form is chosen even though XML is listed
        // first.
        assertEquals("application/vnd.sas.error+json", ErrorResponseFactory.errorContentTypeHeader(
                accepting("application/xml, application/json"), null).getFirst("Content-Type"));
        // An Accept value that is not a media type falls back to JSON.
        assertEquals("application/vnd.sas.error+json", ErrorResponseFactory.errorContentTypeHeader(
                accepting("not a type"), null).getFirst("Content-Type"));
        // With no request to read, the JSON form is chosen.
        assertEquals("application/vnd.sas.error+json", ErrorResponseFactory.newResponseEntity(
                HttpStatus.BAD_REQUEST, "bad", null).getHeaders().getFirst("Content-Type"));
        HttpHeaders given = new HttpHeaders();
        given.set("Content-Type", "text/plain");
        // Given headers are changed in place and returned, and an existing Content-Type is
        // overwritten.
        assertSame(given, ErrorResponseFactory.errorContentTypeHeader(accepting("text/xml"), given));
        assertEquals("application/vnd.sas.error+xml", given.getFirst("Content-Type"));
    }

    @Test
    @SuppressWarnings("deprecation")
    void deprecatedFactoryAndErrorResponseException() throws Exception {
        // The deprecated factory builds an ErrorResponse with the same Content-Type choice.
        ResponseEntity<ErrorResponse> response = com.ralnoro.commons.rest.exceptions.ErrorResponseFactory
                .newResponseEntity(HttpStatus.CONFLICT, 3, "busy", accepting("application/xml"));
        assertEquals("application/vnd.sas.error+xml", response.getHeaders().getFirst("Content-Type"));
        assertEquals(409, response.getBody().getHttpStatusCode());
        // With no details, remediation or links, only the three set members appear in the XML.
        assertTrue(xml(response.getBody()).contains("<error><httpStatusCode>409</httpStatusCode><errorCode>3</errorCode><message>busy</message></error>"));

        ErrorResponseException e = new ErrorResponseException(response.getBody(), HttpStatus.CONFLICT);
        assertSame(response.getBody(), e.getErrorResponse());
        assertEquals(HttpStatus.CONFLICT, e.getHttpStatus());
        // The exception carries the body and status but has no message of its own.
        assertNull(e.getMessage());
    }

    @Test
    void exceptionsDescribeThemselves() {
        ResourceException r = new ResourceException(HttpStatus.NOT_FOUND, "gone", 7);
        // The message is followed by two spaces before the status, which is written as code and
        // name.
        assertEquals("ResourceException: gone  Http Status: 404 NOT_FOUND Error Code: 7", r.toString());
        r.setErrorString("E7");
        // An error string, once set, is appended at the end.
        assertEquals("ResourceException: gone  Http Status: 404 NOT_FOUND Error Code: 7 Error String: E7", r.toString());
        // A null status and message leave just the class name and colon.
        assertEquals("ResourceException: ", new ResourceException(null).toString());
        assertEquals("SASRuntimeException: bad Error Code: 5", new SASRuntimeException("bad", 5).toString());
        // A null message leaves an empty gap, followed by the cause's own toString.
        assertEquals("SASRuntimeException:  Cause: java.lang.IllegalStateException: x",
                new SASRuntimeException(null, new IllegalStateException("x")).toString());
    }
}
