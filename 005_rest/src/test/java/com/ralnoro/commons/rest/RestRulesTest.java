/*
 * Checks the rules of several REST helpers, one per test. They cover query and sort parameter
 * parsing, ResourceSelection's type checks, links built on the thread's base URL and the
 * interceptor that sets that URL. The last ones cover media type strings and a JAXB namespace
 * prefix mapper.
 */
package com.ralnoro.commons.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.antlr.ParseException;
import com.ralnoro.commons.expr.BooleanExpression;
import com.ralnoro.commons.expr.SortKey;
import com.ralnoro.commons.rest.apimeta.MediaType;
import com.ralnoro.commons.rest.expr.QueryExpression;
import com.ralnoro.commons.rest.expr.SortBy;
import com.ralnoro.commons.rest.jaxb.PrefixMapper;
import com.ralnoro.commons.rest.links.ApplicationBaseUrl;
import com.ralnoro.commons.rest.links.BaseUrlConfiguration;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.representations.ResourceSelection;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class RestRulesTest {

    @Test
    void queryExpressionBuildsEqInAndForms() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The first value holds two ids split by | and the second one id, so both turn into
        // separate terms.
        request.addParameter("id", "1|2", "3");
        request.addParameter("filter", "gt(size,10)");
        // "1|2" gives in(id,'1','2'), "3" gives eq(id,'3'), and the filter's gt(size,10) is added
        // last, all joined by and(); name has no parameter and adds nothing.
        assertEquals("and(in(id,'1','2'),eq(id,'3'),gt(size,10))", new QueryExpression("id", "name").build(request, "filter").toString());
        assertEquals("gt(size,10)", new QueryExpression().build(request, "filter").toString());
        assertEquals("and(in(id,'1','2'),eq(id,'3'))", new QueryExpression("id").build(request, null).toString());
        // With no matching parameter and no filter, the result is the TRUE expression itself.
        assertEquals(BooleanExpression.TRUE(), new QueryExpression("name").build(request, null));
        // With just the filter, the result is that expression alone, not wrapped in and().
        assertEquals("gt(size,10)", new QueryExpression("name").build(request, "filter").toString());

        request.addParameter("name", "say \"x\"");
        // A value holding a double quote makes the built expression fail to parse.
        assertThrows(ParseException.class, () -> new QueryExpression("name").build(request, null));
        request.setParameter("filter", "gt(size,");
        // A filter cut off midway fails with ParseException.
        assertThrows(ParseException.class, () -> new QueryExpression().build(request, "filter"));
    }

    @Test
    void sortByParsesKeysAndTurnsErrorsIntoIllegalArgument() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("sortBy", "name:descending,created");
        List<SortKey> keys = SortBy.parseSortKeys(request, null);
        // A key with no direction is ascending.
        assertEquals("[name:descending, created:ascending]", keys.toString());
        // A blank parameter gives no keys rather than an error.
        assertTrue(SortBy.parseSortKeys("  ").isEmpty());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> SortBy.parseSortKeys("name:up,x:down"));
        // Each of the two bad directions adds one line to the message, giving two lines.
        assertEquals(2, e.getMessage().split("\n").length, e.getMessage());
        // A trailing comma leaves an empty key, which is rejected.
        assertThrows(IllegalArgumentException.class, () -> SortBy.parseSortKeys("name,"));
    }

    @Test
    void resourceSelectionValidatesPerType() {
        // Type id fills each value into the {id} slot of the template.
        ResourceSelection ids = new ResourceSelection("id", "/files/{id}").addResources("a", "b");
        assertEquals(List.of("/files/a", "/files/b"), ids.uris());
        // An id type rejects a value that looks like a path, and the failed call adds none of its
        // values, leaving two.
        assertThrows(IllegalArgumentException.class, () -> ids.addResources("c", "/files/d"));
        assertEquals(2, ids.size());
        // The type cannot change to uri once id values are held.
        assertThrows(IllegalArgumentException.class, () -> ids.setType("uri"));
        assertEquals("id", ids.getType());

        // Mixed type fills plain ids into the template and keeps paths as they are.
        ResourceSelection mixed = new ResourceSelection("mixed", "/f/{id}").addResources("x", "/folders/7");
        assertEquals(List.of("/f/x", "/folders/7"), mixed.uris());
        // A uri type needs a template, and one with an {id} slot.
        assertThrows(IllegalArgumentException.class, () -> new ResourceSelection("uri", null));
        assertThrows(IllegalArgumentException.class, () -> new ResourceSelection("uri", "/files/"));
        // An empty type is rejected.
        assertThrows(IllegalArgumentException.class, () -> new ResourceSelection().setType(""));
        ResourceSelection uris = new ResourceSelection();
        uris.setTemplate("/t/{id}");
        uris.setType("uri");
        // A uri type rejects a plain id that is not a path.
        assertThrows(IllegalArgumentException.class, () -> uris.addResources("plain"));
        assertNull(new ResourceSelection().getTemplate());
        ResourceSelection bareIds = new ResourceSelection();
        bareIds.setType("id");
        bareIds.addResources("a");
        assertEquals(List.of("a"), bareIds.uris(), "with no template an id stands for itself");
        bareIds.setTemplate(null);
        assertEquals(List.of("a"), bareIds.uris());
        ResourceSelection untyped = new ResourceSelection(null, "/u/{id}").addResources("a", "/b/c");
        // A null type takes the mixed rules.
        assertEquals(List.of("/u/a", "/b/c"), untyped.uris(), "no type counts as mixed");

        ResourceSelection other = new ResourceSelection("custom", "/c/{id}").addResources("z");
        // A custom type has no rules at version 1, so uris fails until the version is raised.
        assertThrows(IllegalStateException.class, other::uris);
        other.setVersion(2);
        assertEquals(List.of("/c/z"), other.uris());
        // Once raised, the version cannot go back down.
        assertThrows(IllegalStateException.class, () -> other.setVersion(1));
    }

    @Test
    void linksTakeTheBaseUrlOfTheThread() {
        // Links read the thread's base URL, so it is set here and cleared in finally to keep it
        // from leaking into other tests on this thread.
        ApplicationBaseUrl.setUrl("http://h:1/app");
        try {
            Link link = new Link("post", "create", "/files");
            // The method is upper-cased.
            assertEquals("POST", link.getMethod());
            // The href is the base URL plus the uri.
            assertEquals("http://h:1/app/files", link.getHref());
            // A link built from only a method and rel equals one with GET, uri "/" and href base
            // plus "/" while this base URL is set.
            assertEquals(new Link(null, "root"), new Link("GET", "root", "/", "http://h:1/app/"));
            Links links = new Links().add(link);
            assertEquals(new Links(new Link[] {link}), links);
            // A link with every field null can still be hashed and found in a set.
            assertTrue(new HashSet<>(List.of(new Link())).contains(new Link()), "a link with no fields set hashes");
            // The shared empty list is read-only.
            assertThrows(UnsupportedOperationException.class, () -> Links.emptyList().add(link));
            // Version 2 is rejected for Links.
            assertThrows(IllegalArgumentException.class, () -> links.setVersion(2));
        } finally {
            ApplicationBaseUrl.clear();
        }
        assertNull(ApplicationBaseUrl.getUrl());
    }

    @Test
    void baseUrlConfigurationFormatsTheBaseUrlPerRequest() throws Exception {
        BaseUrlConfiguration configuration = new BaseUrlConfiguration();
        // The format takes scheme, host, port and context path, in that order.
        configuration.setBaseUrlFormat("%s://%s:%s%s/api");
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/x");
        request.setContextPath("/app");
        // Port -1 is written as 80 for http.
        request.setServerPort(-1);
        assertTrue(configuration.preHandle(request, null, null));
        assertEquals("http://localhost:80/app/api", ApplicationBaseUrl.getUrl());
        configuration.afterCompletion(request, null, null, null);
        // afterCompletion removes the URL from the thread.
        assertNull(ApplicationBaseUrl.getUrl());

        MockHttpServletRequest secure = new MockHttpServletRequest("GET", "/app/x");
        secure.setContextPath("/app");
        secure.setScheme("https");
        secure.setServerPort(443);
        configuration.preHandle(secure, null, null);
        assertEquals("https://localhost:443/app/api", ApplicationBaseUrl.getUrl());
        ApplicationBaseUrl.clear();

        ApplicationBaseUrl.setUrl("http://kept");
        // A URL already set on the thread is kept, not replaced by preHandle.
        configuration.preHandle(request, null, null);
        assertEquals("http://kept", ApplicationBaseUrl.getUrl());
        ApplicationBaseUrl.clear();
    }

    @Test
    void mediaTypeReadsVersionDeprecationAndDocUrl() {
        // The version string is trimmed, and a .deprecated suffix marks the type deprecated.
        MediaType deprecated = new MediaType(null, "t", " 3.deprecated ");
        assertEquals(3, deprecated.getVersion());
        assertTrue(deprecated.isDeprecated());
        // Deprecation takes part in equality.
        assertFalse(new MediaType(null, "t", "3").equals(deprecated));
        // Two deprecated types of the same name and version are equal, so the set holds one.
        assertEquals(1, new HashSet<>(List.of(deprecated, new MediaType(null, "t", "3.deprecated"))).size());
        assertEquals("[t, version=3, deprecated=true]", deprecated.toString());
        // The suffix is case-sensitive, so an upper-case one is parsed as part of the number and
        // fails.
        assertThrows(NumberFormatException.class, () -> new MediaType(null, "t", "3.DEPRECATED"));
        // With no version given it is 1.
        assertEquals(1, new MediaType().getVersion());
    }

    /**
     * A root element in its own namespace, so the marshaller has a prefix to ask the mapper for.
     */
    @XmlRootElement(name = "thing", namespace = "urn:test:things")
    public static class Thing {
    }

    @Test
    void prefixMapperNamesNamespacePrefixes() throws Exception {
        PrefixMapper mapper = new PrefixMapper();
        // Each mapping is "prefix|namespace".
        mapper.setMappings(new String[] {"th|urn:test:things"});
        Marshaller marshaller = JAXBContext.newInstance(Thing.class).createMarshaller();
        // The mapper is handed to the marshaller under the property name the JAXB runtime reads.
        marshaller.setProperty("org.glassfish.jaxb.namespacePrefixMapper", mapper);
        StringWriter out = new StringWriter();
        marshaller.marshal(new Thing(), out);
        assertTrue(out.toString().contains("<th:thing xmlns:th=\"urn:test:things\"/>"), out.toString());
        // For a namespace it does not know, the mapper returns an empty prefix instead of the
        // suggested one.
        assertEquals("", mapper.getPreferredPrefix("urn:other", "ns2", true));
        // A mapping with an empty namespace is rejected.
        assertThrows(IllegalArgumentException.class, () -> mapper.setMappings(new String[] {"p|"}));
    }
}
