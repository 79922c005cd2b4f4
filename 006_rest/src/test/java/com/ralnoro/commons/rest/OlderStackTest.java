/*
 * Checks ApiMeta built from Properties and marshalled with javax JAXB, TicketingRestTemplate with
 * the org.jasig CAS client against a local echo server, and Link hrefs built from the thread's
 * base URL. Two per-thread values, the security context and ApplicationBaseUrl, carry state
 * between calls and are cleared after each test.
 */
package com.ralnoro.commons.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.rest.apimeta.ApiMeta;
import com.ralnoro.commons.rest.cas.SecurityContextHolderCasTicketProvider;
import com.ralnoro.commons.rest.cas.TicketingRestTemplate;
import com.ralnoro.commons.rest.links.ApplicationBaseUrl;
import com.ralnoro.commons.rest.links.Link;
import com.sun.net.httpserver.HttpServer;

import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.JAXBContext;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

class OlderStackTest {

    /**
     * Both values are per thread, so both are cleared to keep one test's settings out of the next.
     */
    @AfterEach
    void clear() {
        SecurityContextHolder.clearContext();
        ApplicationBaseUrl.clear();
    }

    @Test
    void apiMetaMarshalsWithJavaxJaxb() throws Exception {
        Properties p = new Properties();
        p.setProperty("version", "4");
        p.setProperty("resources", "files");
        p.setProperty("files.docUrl", "/docs/files.html");
        p.setProperty("mediaTypes", "app/file");
        // "1.deprecated,2" yields version 1 flagged deprecated and version 2, and only version 2
        // has a docUrl property, "app/file.2.docUrl".
        p.setProperty("app/file.versions", "1.deprecated,2");
        p.setProperty("app/file.2.docUrl", "/docs/v2.html");
        ApiMeta apiMeta = ApiMeta.apiMetaFrom(p);
        // Here resourceDocs maps files to the value of files.docUrl.
        assertEquals(Collections.singletonMap("files", "/docs/files.html"), apiMeta.resourceDocs());
        StringWriter out = new StringWriter();
        JAXBContext.newInstance(ApiMeta.class).createMarshaller().marshal(apiMeta, out);
        String xml = out.toString();
        // apiVersion carries the "version" property, 4.
        assertTrue(xml.contains("<apiMeta apiVersion=\"4\" version=\"1\">"), xml);
        assertTrue(xml.contains("<resources><resource>files</resource></resources>"), xml);
        // Version 1 has no docUrl property, and its element carries no docUrl attribute.
        assertTrue(xml.contains("<mediaType deprecated=\"true\" name=\"app/file\" version=\"1\"/>"), xml);
        assertTrue(xml.contains("<mediaType deprecated=\"false\" docUrl=\"/docs/v2.html\" name=\"app/file\" version=\"2\"/>"), xml);
    }

    @Test
    void ticketingRestTemplateOnSpring5() throws Exception {
        // The server echoes the request URI, so assertions see exactly what the template sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The retriever ignores the service URL and returns "ST " plus the PGT, so every
            // ticket here is "ST PGT-2".
            AttributePrincipalImpl principal = new AttributePrincipalImpl("alice", Collections.emptyMap(), "PGT-2",
                    (pgt, service) -> "ST " + pgt);
            SecurityContextHolder.getContext().setAuthentication(new CasAuthenticationToken("key", "alice", "creds",
                    AuthorityUtils.createAuthorityList("ROLE_USER"),
                    new User("alice", "x", AuthorityUtils.createAuthorityList("ROLE_USER")), new AssertionImpl(principal)));
            assertEquals("ST PGT-2", new SecurityContextHolderCasTicketProvider().getServiceTicketFor(base + "/svc"));

            TicketingRestTemplate template = new TicketingRestTemplate("/svc");
            // The space in the ticket is encoded as + in the query.
            assertEquals("/svc/a?ticket=ST+PGT-2", template.getForObject(base + "/svc/a", String.class));
            // An existing query gets the ticket appended after &.
            assertEquals("/svc/a?x=1&ticket=ST+PGT-2", template.getForObject(base + "/svc/a?x=1", String.class));
            // /other does not match /svc, so no ticket is added.
            assertEquals("/other", template.getForObject(base + "/other", String.class));
            // A provider returning null sends even a matching path unchanged.
            template.setTicketProvider(uri -> null);
            assertEquals("/svc/b", template.getForObject(base + "/svc/b", String.class));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void linkHrefFollowsTheBaseUrl() {
        ApplicationBaseUrl.setUrl("http://h/app");
        assertEquals("http://h/app/files", new Link("GET", "files", "/files").getHref());
        Link unset = new Link();
        unset.setUri("/x");
        ApplicationBaseUrl.setUrl("http://other");
        assertEquals("http://other/x", unset.getHref());
        // Two links with all fields null are found equal in a HashSet, so equals and hashCode
        // accept null fields.
        assertTrue(new HashSet<>(List.of(new Link())).contains(new Link()), "a link with no fields set hashes");
    }
}
