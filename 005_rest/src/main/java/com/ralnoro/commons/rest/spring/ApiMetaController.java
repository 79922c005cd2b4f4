/*
 * Serves read-only API metadata under /apiMeta: the version, media types, properties, resource
 * links and documentation links. Every handler fetches the shared ApiMeta through
 * ApiMeta.getInstance(), and an IOException from that call is logged and answered with 404 and no
 * body. Some paths have two handlers with the same path and method that differ only in produces,
 * so Spring chooses between them by the request's Accept header; for /version, text/plain gets the
 * bare value and XML or JSON gets a Properties object. Single-property lookups go through
 * getProperty or getPropertyText, which also answer 404 when the property has no value.
 */
package com.ralnoro.commons.rest.spring;

import com.ralnoro.commons.rest.apimeta.ApiMeta;
import com.ralnoro.commons.rest.apimeta.MediaType;
import com.ralnoro.commons.rest.apimeta.MediaTypes;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.util.Properties;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/apiMeta")
@Controller
public class ApiMetaController {

    private static final Logger logger = LogManager.getLogger(ApiMetaController.class);

    /**
     * Returns the whole ApiMeta object, serialized as XML or JSON according to the Accept header.
     */
    @RequestMapping(value = "", method = RequestMethod.GET, produces = { "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<ApiMeta> getApiMeta()
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            return new ResponseEntity<ApiMeta>(apiMeta, HttpStatus.OK);
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<ApiMeta>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Returns the API version and the versions of its media types.
     * 
     * @return properties object with api version and media type versions
     */
    @RequestMapping(value = "/versions", method = RequestMethod.GET, produces = { "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<Properties> getVersions()

    {
        // Declared outside the try so that the OK response after the catch can use it; that line
        // is only reached when the try completed.
        Properties props = null;
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();

            // Add Rest version to properties
            String version = apiMeta.get("version");

            // The result starts from the API version pair, and the loop then adds one entry per
            // media type, keyed by the media type's name.
            props = new Properties("version", version);

            // Add media type versions to properties
            for (MediaType mt : apiMeta.getMediaTypes()) {

                version = Integer.toString(mt.getVersion());
                // A deprecated type gets a suffix, so version 2 reads 2.deprecated.
                if (mt.isDeprecated()) {
                    props.put(mt.getName(), version + ".deprecated");
                }
                else {
                    props.put(mt.getName(), version);
                }
            }
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<Properties>(HttpStatus.NOT_FOUND);
        }

        return new ResponseEntity<Properties>(props, HttpStatus.OK);
    }

    @RequestMapping(value = "/mediaTypes", method = RequestMethod.GET, produces = { "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<MediaTypes> getMediaTypes()
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            List<MediaType> vs = apiMeta.getMediaTypes();
            // Wraps the media type list in a MediaTypes object so it serializes as a single body.
            MediaTypes c = new MediaTypes(vs);
            return new ResponseEntity<MediaTypes>(c, HttpStatus.OK);
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<MediaTypes>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Shares its path and method with getVersionAsXMLorJSON; this handler is chosen for text/plain
     * and returns the escaped value alone.
     */
    @RequestMapping(value = "/version", method = RequestMethod.GET, produces = { "text/plain" })
    @ResponseBody
    public ResponseEntity<String> getVersionAsText()
    {
        return getPropertyText("version");
    }

    @RequestMapping(value = "/version", method = RequestMethod.GET, produces = { "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<Properties> getVersionAsXMLorJSON()
    {
        return getProperty("version");
    }

    /**
     * Wraps a single ApiMeta property, or answers NOT_FOUND when it is missing.
     */
    private ResponseEntity<Properties> getProperty(String propertyName)
    {
        // Catches NullPointerException as well as IOException, so either one ends in 404, and a
        // null value also falls through to the 404 at the end.
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            String val = apiMeta.get(propertyName);
            if (val != null) {
                Properties map = new Properties(propertyName, val);
                return new ResponseEntity<Properties>(map, HttpStatus.OK);
            }
        }
        catch (NullPointerException e) {
            logger.error(e);
        }
        catch (IOException e) {
            logger.error(e);
        }
        return new ResponseEntity<Properties>(HttpStatus.NOT_FOUND);
    }

    @RequestMapping(value = "/properties", method = RequestMethod.GET, produces = { "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<Properties> getPropertiesAsXmlOrJson()
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            // Puts every ApiMeta property into one Properties body.
            return new ResponseEntity<Properties>(new Properties(apiMeta.properties()), HttpStatus.OK);
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<Properties>(HttpStatus.NOT_FOUND);
        }
    }

    @RequestMapping(value = "/properties", method = RequestMethod.GET, produces = { "text/html" })
    @ResponseBody
    public ResponseEntity<String> getPropertiesAsHtml()
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            // ApiMeta's toString() is sent as the HTML body, and Constants.TEXT_HTML_HEADER
            // supplies the response headers.
            String propsAsHTML = apiMeta.toString();
            return new ResponseEntity<String>(propsAsHTML, Constants.TEXT_HTML_HEADER, HttpStatus.OK);
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<String>(HttpStatus.NOT_FOUND);
        }
    }

    @RequestMapping(value = "/properties/{propertyName}", method = RequestMethod.GET, produces = { "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<Properties> getPropertyAsXmlOrJson(@PathVariable("propertyName") String propertyName)
    {
        // The path variable goes straight to getProperty, so an unknown name answers 404.
        return getProperty(propertyName);
    }

    @RequestMapping(value = "/properties/{propertyName}", method = RequestMethod.GET, produces = { "text/plain" })
    @ResponseBody
    public ResponseEntity<String> getPropertyTextPlain(@PathVariable("propertyName") String propertyName)
    {
        return getPropertyText(propertyName);
    }

    private ResponseEntity<String> getPropertyText(String propertyName)
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            Object value = apiMeta.get(propertyName);
            if (value != null) {
                // The value is HTML-escaped before it is sent, so a value such as a<b arrives as
                // a&lt;b.
                return new ResponseEntity<String>(StringEscapeUtils.escapeHtml4(value.toString()), HttpStatus.OK);
            }
        }
        catch (IOException e) {
            logger.error(e);
        }

        return new ResponseEntity<String>(HttpStatus.NOT_FOUND);
    }

    @RequestMapping(value = "/resources", method = RequestMethod.GET, produces = { "application/vnd.sas.collection+xml", "application/vnd.sas.collection+json", "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<Links> getResources()
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            Links links = new Links();
            for (String resource : apiMeta.getResources()) {
                // Each resource name becomes a GET link built from the name and the name with a
                // leading slash; for example, files gives /files.
                final String uri = '/' + resource;
                links.add(new Link("GET", resource, uri));
            }
            return new ResponseEntity<Links>(links, HttpStatus.OK);
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<Links>(HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Links to the documentation of each resource.
     */
    @RequestMapping(value = "/doc", method = RequestMethod.GET, produces = { "application/vnd.sas.collection+xml", "application/vnd.sas.collection+json", "application/xml", "application/json" })
    @ResponseBody
    public ResponseEntity<Links> getDocCollection()
    {
        try {
            ApiMeta apiMeta = ApiMeta.getInstance();
            Links links = new Links();
            // Maps each resource name to a documentation location, which may be a full URL or a
            // bare path.
            Map<String, String> doc = apiMeta.resourceDocs();
            for (Map.Entry<String, String> e : doc.entrySet()) {
                String resource = e.getKey();
                String docLoc = e.getValue();
                Link l = null;
                try {
                    URL url = new URL(docLoc);
                    if (url.getProtocol() == null) {
                        l = new Link("GET", resource, url.getPath());
                    }
                    else {
                        l = new Link("GET", resource, url.getPath(), docLoc);
                    }
                }
                catch (MalformedURLException m) {
                    // A location with no protocol, such as docs/files.html, fails to parse as a
                    // URL and is used as a path instead, with a leading slash added when it lacks
                    // one: /docs/files.html.
                    if (! docLoc.startsWith("/")) {
                        docLoc = '/' + docLoc;
                    }

                    l = new Link("GET", resource, docLoc);
                }
                links.add(l);
            }
            return new ResponseEntity<Links>(links, HttpStatus.OK);
        }
        catch (IOException e) {
            logger.error(e);
            return new ResponseEntity<Links>(HttpStatus.NOT_FOUND);
        }
    }

}
