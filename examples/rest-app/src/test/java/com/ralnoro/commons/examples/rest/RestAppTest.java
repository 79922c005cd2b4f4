/*
 * Starts RestApp on a free port and fetches two ApiMeta endpoints, choosing the response format
 * through the Accept header.
 */
package com.ralnoro.commons.examples.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

class RestAppTest {

    @Test
    void servesApiMetaInTomcat() throws Exception {
        Tomcat tomcat = RestApp.start(0);
        try {
            // Port 0 was requested, so the real port is read back from the connector.
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> version = client.send(HttpRequest.newBuilder(URI.create(base + "/apiMeta/version"))
                    .header("Accept", "text/plain").build(), HttpResponse.BodyHandlers.ofString());
            assertEquals("2", version.body());
            HttpResponse<String> resources = client.send(HttpRequest.newBuilder(URI.create(base + "/apiMeta/resources"))
                    .header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString());
            // The href starts with the request's base URL because BaseUrlConfiguration stores it
            // for the request and Link prefixes it.
            assertTrue(resources.body().contains("\"href\":\"" + base + "/files\""), resources.body());
        } finally {
            // Shutting down in finally frees the port even when an assertion fails.
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
