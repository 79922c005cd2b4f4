/*
 * Tests CustomThemeServiceUtil.getThemeRoot against one loopback HttpServer that acts as both the
 * theme service and the theme roots. The server answers /themes/t1 with a JSON map from version to
 * root URL and answers 200 for just two splash.css paths, 404 for anything else. It records each
 * request as "METHOD uri" so the tests can check which calls were made, in what order and with
 * which query. The service URL reaches the code through a JVM system property set in start and
 * cleared in stop. The recorded requests and the security context are reset after each test.
 */
package com.ralnoro.commons.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.html.util.CommonsUtil;
import com.ralnoro.commons.html.util.CustomThemeServiceUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

/** The theme service and the theme roots are played by one local HTTP server. */
class CustomThemeServiceUtilTest {

    private static HttpServer server;
    private static String base;
    /**
     * The handler runs on the server's own threads while the test thread reads this list, so it
     * uses a thread-safe list.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, so the real address is only known from
        // getAddress after binding.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(exchange.getRequestMethod() + " " + uri);
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/themes/t1")) {
                // Version 2.3 maps to /root, whose t1 splash.css exists, and 3.0 maps to /gone,
                // whose splash.css gets a 404; base is read when a request arrives, after start
                // has assigned it.
                byte[] json = ("{\"rootUrls\":{\"2.3\":\"" + base + "/root\",\"3.0\":\"" + base + "/gone\"}}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.sas.theme.application+json");
                exchange.sendResponseHeaders(200, json.length);
                exchange.getResponseBody().write(json);
            } else {
                // Only these two splash.css files exist, one under /root for t1 and one under
                // /embedded for t2; every other path, /gone included, gets a 404.
                boolean found = path.equals("/root/sas/hc/ui/commons/themes/t1/splash.css")
                        || path.equals("/embedded/sas/hc/ui/commons/themes/t2/splash.css");
                // A length of -1 sends the status with no response body, which is all a HEAD check
                // needs.
                exchange.sendResponseHeaders(found ? 200 : 404, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(CommonsUtil.JVM_PROP_APPLICATION_THEME_SERVICE_URL, base + "/themes");
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        // Clearing the property keeps this server's URL from reaching later test classes in the
        // same JVM.
        System.clearProperty(CommonsUtil.JVM_PROP_APPLICATION_THEME_SERVICE_URL);
    }

    @AfterEach
    void clear() {
        requests.clear();
        // authenticateWithCas leaves its token in the thread's security context; without clearing
        // it, a later test would send tickets and break the "no ticket without CAS" check.
        SecurityContextHolder.clearContext();
    }

    /**
     * Points the request's server name and port at the local server and creates a session up
     * front, because the test reads the root cache back from the session afterwards.
     */
    private static MockHttpServletRequest request() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/page");
        request.setServerName("127.0.0.1");
        request.setServerPort(server.getAddress().getPort());
        request.getSession();
        return request;
    }

    private static void authenticateWithCas() {
        // The ticket function returns "ST-" plus the length of the service URL it is asked for, so
        // every ticket the util sends matches ST-\d+.
        AttributePrincipalImpl principal = new AttributePrincipalImpl("alice", Collections.emptyMap(), "PGT-1",
                (pgt, service) -> "ST-" + service.length());
        SecurityContextHolder.getContext().setAuthentication(new CasAuthenticationToken("key", "alice", "creds",
                AuthorityUtils.createAuthorityList("ROLE_USER"),
                new User("alice", "x", AuthorityUtils.createAuthorityList("ROLE_USER")), new AssertionImpl(principal)));
    }

    @Test
    void rootFromTheServiceIsCheckedAndCached() {
        authenticateWithCas();
        MockHttpServletRequest request = request();
        CustomThemeServiceUtil util = CustomThemeServiceUtil.getInstance();
        // With no version given, the request to the service carries hcVersion=2.3 and the cache
        // key is t1:2.3, so 2.3 is the default; its root /root passes the splash.css check and is
        // returned.
        assertEquals(base + "/root", util.getThemeRoot(request, "t1", true, null));
        // First a GET to the service for the theme with version and ticket, then a HEAD on t1's
        // splash.css under the returned root, also with a ticket.
        assertTrue(requests.get(0).matches("GET /themes/t1\\?hcVersion=2.3&ticket=ST-\\d+"), requests.toString());
        assertTrue(requests.get(1).matches("HEAD /root/sas/hc/ui/commons/themes/t1/splash.css\\?ticket=ST-\\d+"), requests.toString());
        @SuppressWarnings("unchecked")
        Map<String, String> cache = (Map<String, String>) request.getSession().getAttribute("hc.ThemeRoots");
        // The session cache is keyed "theme:version" and holds only the one root resolved so far.
        assertEquals(Collections.singletonMap("t1:2.3", base + "/root"), cache);

        // Version 3.0 resolves to /gone, whose splash.css is missing, and the embedded root is not
        // tried for a version other than the default, so the result is null.
        assertNull(util.getThemeRoot(request, "t1", "3.0", true, "/embedded"), "its splash.css is not there");
        // A failed lookup is cached as an empty string, so later calls for t1:3.0 can tell "no
        // root" apart from "not looked up".
        assertEquals("", cache.get("t1:3.0"), "cached as no root");
    }

    @Test
    void embeddedRootIsTheFallbackForTheDefaultVersionOnly() {
        MockHttpServletRequest request = request();
        CustomThemeServiceUtil util = CustomThemeServiceUtil.getInstance();
        // With no CAS authentication the single request made is a HEAD on the embedded root's
        // splash.css, without a ticket; its 200 makes /embedded the result.
        assertEquals("/embedded", util.getThemeRoot(request, "t2", true, "/embedded"));
        assertEquals(List.of("HEAD /embedded/sas/hc/ui/commons/themes/t2/splash.css"), requests, "no ticket without CAS");
        // An explicit non-default version gets no embedded fallback, so the result is null even
        // though t2's embedded splash.css exists.
        assertNull(util.getThemeRoot(request, "t2", "3.0", true, "/embedded"));
        // The embedded root is checked for the theme's own splash.css, and t3 has none there.
        assertNull(util.getThemeRoot(request, "t3", true, "/embedded"), "no splash.css for t3");
        // With the flag false and no embedded root given, there is nothing to return but null.
        assertNull(util.getThemeRoot(request, "t2", false, null));
    }
}
