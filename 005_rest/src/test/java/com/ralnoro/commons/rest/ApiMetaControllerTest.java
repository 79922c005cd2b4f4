/*
 * Drives ApiMetaController through a standalone MockMvc with BaseUrlConfiguration as interceptor.
 * It checks the data the controller serves in XML, JSON, plain text and HTML, and how each form
 * escapes a value holding markup. It also checks that resource links are built on the request's
 * base URL and that the interceptor clears that URL once the request is done.
 */
package com.ralnoro.commons.rest;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.xpath;

import com.ralnoro.commons.rest.links.ApplicationBaseUrl;
import com.ralnoro.commons.rest.links.BaseUrlConfiguration;
import com.ralnoro.commons.rest.spring.ApiMetaController;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class ApiMetaControllerTest {

    /**
     * The interceptor sets the thread's base URL before each request and clears it after, which
     * the link checks below depend on.
     */
    private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new ApiMetaController())
            .addInterceptors(new BaseUrlConfiguration()).build();

    @Test
    void apiMetaAndItsVersionsAndMediaTypes() throws Exception {
        // XPath indexes start at 1, so resource[2] is the second resource and mediaType[1] the
        // first.
        mvc.perform(get("/apiMeta").accept("application/xml")).andExpect(status().isOk())
                .andExpect(xpath("/apiMeta/@apiVersion").string("3"))
                .andExpect(xpath("/apiMeta/resources/resource[2]").string("folders"))
                .andExpect(xpath("/apiMeta/mediaTypes/mediaType[1]/@deprecated").string("true"))
                .andExpect(xpath("/apiMeta/mediaTypes/mediaType[2]/@docUrl").string("/docs/file-v2.html"));
        // JSON indexes start at 0, so mediaTypes[1] is the same second media type checked through
        // XPath above.
        mvc.perform(get("/apiMeta").accept("application/json")).andExpect(status().isOk())
                .andExpect(jsonPath("$.apiVersion").value(3))
                .andExpect(jsonPath("$.mediaTypes[1].version").value(2));
        // The versions document maps the media type name to its version, written as a string.
        mvc.perform(get("/apiMeta/versions").accept("application/json"))
                .andExpect(jsonPath("$.version").value("3"))
                .andExpect(jsonPath("$['application/vnd.sas.file']").value("2"));
        mvc.perform(get("/apiMeta/mediaTypes").accept("application/xml"))
                .andExpect(xpath("count(/mediaTypes/mediaType)").number(2.0));
    }

    @Test
    void versionAndPropertiesInEveryForm() throws Exception {
        // As text/plain the version is the bare number.
        mvc.perform(get("/apiMeta/version").accept("text/plain")).andExpect(content().string("3"));
        // As XML the single value is wrapped in the properties form, one property element named
        // version.
        mvc.perform(get("/apiMeta/version").accept("application/xml"))
                .andExpect(xpath("/properties/property[@name='version']").string("3"));
        // JSON holds the raw value, markup characters and all.
        mvc.perform(get("/apiMeta/properties").accept("application/json"))
                .andExpect(jsonPath("$.note").value("<b>&"));
        // The HTML table escapes the value, so <, > and & become entities inside the cell.
        mvc.perform(get("/apiMeta/properties").accept("text/html"))
                .andExpect(content().contentTypeCompatibleWith("text/html"))
                .andExpect(content().string(containsString("<tr><td>note</td><td>&lt;b&gt;&amp;</td></tr>")));
        // Plain text gets the same escaping as HTML here.
        mvc.perform(get("/apiMeta/properties/note").accept("text/plain")).andExpect(content().string("&lt;b&gt;&amp;"));
        mvc.perform(get("/apiMeta/properties/version").accept("application/json")).andExpect(jsonPath("$.version").value("3"));
        // An unknown property name gives 404 in both JSON and plain text.
        mvc.perform(get("/apiMeta/properties/nothing").accept("application/json")).andExpect(status().isNotFound());
        mvc.perform(get("/apiMeta/properties/nothing").accept("text/plain")).andExpect(status().isNotFound());
    }

    @Test
    void resourceAndDocLinksStartWithTheRequestBaseUrl() throws Exception {
        // Hrefs are the scheme, host, port and context path of this request plus the link's uri,
        // while uri keeps only the path.
        mvc.perform(get("http://svc.test:8443/app/apiMeta/resources").contextPath("/app").accept("application/json"))
                .andExpect(jsonPath("$.links[0].href").value("http://svc.test:8443/app/files"))
                .andExpect(jsonPath("$.links[1].uri").value("/folders"));
        // With no host given, MockMvc's default localhost is the base of the files doc link, while
        // the folders doc link is an absolute URL on another host.
        mvc.perform(get("/apiMeta/doc").accept("application/xml"))
                .andExpect(xpath("/resources/links/link[@rel='files']/@href").string("http://localhost/docs/files.html"))
                .andExpect(xpath("/resources/links/link[@rel='folders']/@href").string(startsWith("http://docs.example.com/")));
        // The interceptor cleared the thread's base URL once the request ended.
        org.junit.jupiter.api.Assertions.assertNull(ApplicationBaseUrl.getUrl(), "cleared after the request");
    }
}
