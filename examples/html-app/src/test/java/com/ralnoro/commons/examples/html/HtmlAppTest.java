/*
 * Starts HtmlApp's Tomcat on a free port with a temporary docBase holding the shipped index.jsp
 * and a page that misuses the taglib. It then checks the rendered page, the appSwitcher variant
 * and the error for the misplaced tag.
 */
package com.ralnoro.commons.examples.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlAppTest {

    @Test
    void servesTheApplicationPageAndRefusesAMisplacedProperty(@TempDir Path docBase) throws Exception {
        // A temporary folder lets the test add its own page without touching webapp/.
        Files.copy(HtmlApp.defaultDocBase().toPath().resolve("index.jsp"), docBase.resolve("index.jsp"));
        // misplaced.jsp puts config-property outside sas:Application, which the taglib rejects.
        Files.writeString(docBase.resolve("misplaced.jsp"), "<%@ taglib prefix=\"sas\" uri=\"http://ralnoro.com/commons/html\" %>\n"
                + "<sas:config-property name=\"a\" value=\"1\"/>\n<sas:Application applicationId=\"x\"></sas:Application>\n");
        Tomcat tomcat = HtmlApp.start(0, docBase.toFile());
        try {
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
            HttpClient client = HttpClient.newHttpClient();
            String page = client.send(HttpRequest.newBuilder(URI.create(base + "/")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            // The capabilities match the grants UserContextFilter puts into the session, written
            // as JSON and escaped again as a JSON string value.
            assertTrue(page.contains("\"sas.userCapabilities\": \"{\\\"Files\\\":[\\\"files.read\\\",\\\"files.write\\\"],\\\"Reports\\\":[\\\"reports.view\\\"]}\""), page);
            assertTrue(page.contains("\"example.greeting\": \"Hello from the example host\""), page);
            // The expected title equals the application-name context parameter, Files, that
            // HtmlApp.start sets.
            assertTrue(page.contains("<title>Files</title>\n</head>"), page);
            assertTrue(page.contains("<h1>Files</h1>"), page);
            // Without the appSwitcher query parameter the page holds no appSwitcher text.
            assertFalse(page.contains("appSwitcher"), page);

            String switcher = client.send(HttpRequest.newBuilder(URI.create(base + "/?appSwitcher=true")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(switcher.contains("gotoApp: \"files\""), switcher);

            HttpResponse<String> refused = client.send(HttpRequest.newBuilder(URI.create(base + "/misplaced.jsp")).build(),
                    HttpResponse.BodyHandlers.ofString());
            // The misuse surfaces as a 500 whose body carries the tag's error message.
            assertEquals(500, refused.statusCode());
            assertTrue(refused.body().contains("config-property, head-content must be nested within Application."), refused.body());
        } finally {
            // Stopping and destroying in finally frees the port even when an assertion fails.
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
