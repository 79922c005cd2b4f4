/*
 * Checks that TicketingRestTemplate adds a CAS service ticket as a ticket query parameter only on
 * paths matching a configured prefix, and that SecurityContextHolderCasTicketProvider reads
 * tickets from the thread's CAS authentication. A local server echoes the request URI back, so
 * each assertion sees the exact path and query that were sent.
 */
package com.ralnoro.commons.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.rest.cas.SecurityContextHolderCasTicketProvider;
import com.ralnoro.commons.rest.cas.TicketingRestTemplate;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apereo.cas.client.authentication.AttributePrincipalImpl;
import org.apereo.cas.client.validation.AssertionImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

class TicketingTest {

    private HttpServer server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        // Port 0 on loopback lets the system pick a free port, and base is built from the real
        // port afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
        // The security context is held per thread, so clearing it keeps one test's authentication
        // out of the next.
        SecurityContextHolder.clearContext();
    }

    private static void authenticateWithCas(String proxyGrantingTicket) {
        // The proxy retriever builds the ticket from the PGT and the service URL, so a test can
        // read back which service URL was asked for.
        AttributePrincipalImpl principal = new AttributePrincipalImpl("alice", java.util.Map.of(), proxyGrantingTicket,
                (pgt, service) -> "ST-1&" + pgt + "@" + service);
        SecurityContextHolder.getContext().setAuthentication(new CasAuthenticationToken("key", "alice", "creds",
                AuthorityUtils.createAuthorityList("ROLE_USER"),
                new User("alice", "x", AuthorityUtils.createAuthorityList("ROLE_USER")), new AssertionImpl(principal)));
    }

    @Test
    void ticketsAreAppendedOnlyForMatchingPaths() {
        authenticateWithCas("PGT-9");
        TicketingRestTemplate template = new TicketingRestTemplate(List.of("/files"));
        // For /files/1 the ticket is "ST-1&PGT-9@" plus the full request URL, percent-encoded in
        // the query: & becomes %26, @ becomes %40, : becomes %3A and / becomes %2F.
        assertEquals("/files/1?ticket=ST-1%26PGT-9%40" + "http%3A%2F%2F127.0.0.1%3A" + server.getAddress().getPort() + "%2Ffiles%2F1",
                template.getForObject(base + "/files/1", String.class));
        String withQuery = template.getForObject(base + "/files?limit=2", String.class);
        // An existing query gets the ticket joined with &, and only the start of the result is
        // checked.
        assertTrue(withQuery.startsWith("/files?limit=2&ticket=ST-1%26PGT-9"), withQuery);
        // /folders/1 does not match /files, so no ticket is added.
        assertEquals("/folders/1", template.getForObject(base + "/folders/1", String.class));

        // A provider returning null makes even a matching path go out unchanged.
        template.setTicketProvider(uri -> null);
        assertEquals("/files/2", template.getForObject(base + "/files/2", String.class));
    }

    @Test
    void providerReadsTheCasAuthenticationOfTheThread() {
        SecurityContextHolderCasTicketProvider provider = new SecurityContextHolderCasTicketProvider();
        authenticateWithCas("PGT-1");
        assertEquals("ST-1&PGT-1@http://svc/x", provider.getServiceTicketFor("http://svc/x"));
        // Without a proxy-granting ticket the principal yields no ticket, and the provider passes
        // that null on.
        authenticateWithCas(null);
        assertNull(provider.getServiceTicketFor("http://svc/x"));

        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("bob", "pw"));
        // A non-CAS authentication fails the cast, and the provider rethrows a RuntimeException
        // naming the token class.
        RuntimeException e = assertThrows(RuntimeException.class, () -> provider.getServiceTicketFor("http://svc/x"));
        assertTrue(e.getMessage().contains("UsernamePasswordAuthenticationToken"));
    }
}
