package com.ralnoro.commons.rest.apimeta;

import edu.umd.cs.findbugs.annotations.NonNull;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses and provides access to the API versions in the apiMeta.config file.
 */
@XmlRootElement(name = "apiMeta")
public class ApiMeta 
{
    
    /**
     * Where the API metadata is located
     */
    private static final String API_META_CONFIG = "/apiMeta.config";

    /**
     * Log4j logger
     */
    private final static Logger logger = 
                         LogManager.getLogger(ApiMeta.class);

    /**
     * host_api properties as initialized from the apiMeta.config file
     */
    private Properties properties;

    
    /**
     * Format version of the XML document that getVersion reports. It is shared by all instances
     * and is separate from the "version" property.
     */
    private static int API_VERSION = 1;

    /**
     * A static factory method which instantiated an ApiMeta object.
     * @return A newly-instantiated ApiMeta object, initialized from
     * the API metadata file
     * @throws IOException if the API metadata file is missing or unreadable
     */
    @NonNull
    public static ApiMeta getInstance()
    throws IOException
    {
        // getResourceAsStream returns null when the resource is absent; Properties.load then
        // throws NullPointerException, which is caught below and reported as an IOException.
        try (InputStream is =
             ApiMeta.class.getResourceAsStream(API_META_CONFIG))
        {
            Properties properties = new Properties();
            properties.load(is);
            return apiMetaFrom(properties);
        }
        catch ( NullPointerException e)
        {
            logger.error(API_META_CONFIG);
            throw 
              new IOException(API_META_CONFIG + " not found");
        }
        catch (IOException e)
        {
            logger.error(e);
            throw e;
        }
    }

    /**
     * A static factory method which wraps the given properties.
     * @return a newly-instantiated ApiMeta object
     */
    @NonNull
    public static ApiMeta apiMetaFrom(Properties properties)
        throws IOException {
        // The given Properties object is stored as is, not copied, so later changes to it show up
        // in every getter.
        ApiMeta apimeta = new ApiMeta();
        apimeta.properties = properties;
        return apimeta;
    }
    // ==================================================================
    // The following methods are properties of the ApiMeta object.
    // They populate the XML document elements and attributes.
    // ==================================================================

    /**
     * The list of the Hosted External APIs
     * @return the list of Hosted External APIs
     */
    @XmlElementWrapper(name="resources")
    @XmlElement(name="resource")
    @NonNull
    public List<String> getResources()
    {
        // Reads the comma-separated "resources" property. A missing key is logged and gives an
        // empty list.
        return keyToList("resources");
    }

    /**
     * The list of media types which the API provides
     * @return the list of media types
     */
    @XmlElementWrapper(name="mediaTypeNames")
    @XmlElement(name="mediaTypeName")
    @NonNull
    public List<String> getMediaTypeNames()
    {
        return keyToList("mediaTypes");
    }

    /**
     * Get the XML document version (not the API version).
     * @return The version of this document
     */
    @XmlAttribute
    public int getVersion()
    {
        return API_VERSION;
    }
    
    /**
     * Get the API version.
     * @return The version of all resources represented here.
     */
    @XmlAttribute
    public int getApiVersion()
    {
        // Returns 0 when "version" is missing or is not an integer, and logs an error in both
        // cases. For example, "version=2" gives 2 and "version=v2" gives 0.
        int v = 0;
        final String vs = get("version");
        if (vs == null)
        {
            missingProperty("version");
            return v;
        }
        try
        {
            v = Integer.valueOf(vs);
        }
        catch (NumberFormatException n)
        {
            logger.error(
                String.format(
                    "The version value in in apiMeta.config, '%s', "
                    + "is not an integer value.", vs));
        }
        return v;
    }
    
    /**
     * Get a property value.  
     * @param name The property to retrieve
     * @return name's value, or <code>null</code>if not found.
     */
    public String get(@NonNull String name)
    {
        // Returns null when the key is absent.
        return properties.getProperty(name);
    }
    
    /**
     * Get the list of MediaTypes exposed by this API.
     * @return the list of MediaTypes
     */
    @XmlElementWrapper(name="mediaTypes")
    @XmlElement(name="mediaType")
    public List<MediaType> getMediaTypes()
    {
        List<String> mts = getMediaTypeNames();
        List<MediaType> mtl = new ArrayList<MediaType> ();
        for ( String mt : mts)
        {
            // Each name has its own "<name>.versions" list. For example, "1, 2.deprecated" gives
            // two MediaTypes: version 1, and version 2 flagged deprecated. Names with no versions
            // key are skipped without a log. A version that is not an integer throws
            // NumberFormatException out of this method.
            String versions = get(mt+".versions");
            if (versions != null)
            {
                for ( String version : versions.split(","))
                {
                    // Construct a MediaType
                    // We attach this ApiMeta to the MediaType so that
                    // it can look up its documentation URL.
                    MediaType t = new MediaType(this, mt, version.trim());
                    mtl.add(t);
                }
            }
        }
        return mtl;
    }

    // ==================================================================
    // The following methods support the above property methods.
    // ==================================================================
    
    /**
     * Copy a comma-separated list of key property into a List
     * @param key The key of the property list
     * @return A list of properties
     */
    @NonNull
    private List<String> keyToList(@NonNull String key)
    {
        List<String> rs;
        try
        {
            String value = get(key);
            // A missing key makes value null, and the NullPointerException is handled below. Split
            // keeps inner empty fields but drops trailing ones: "a,,b" gives [a, "", b], "a,b,"
            // gives [a, b], and an empty value gives one empty entry.
            rs = new ArrayList<String>();
            // split the value into comma-separated fields,
            // then store each field to rs
            for ( String val : value.split(","))
            {
                rs.add(val.trim());
            }
            return rs;
        }
        catch (NullPointerException npe)
        {
            missingProperty(key);
            return Collections.emptyList();
        }
    }

    /**
     * Handle the situation when a property key is missing
     * @param key The value which is missing
     */
    private static void missingProperty(@NonNull String key)
    {
        // Only logs; the caller decides what value to fall back on.
        logger.error(
            String.format(
                "%s is missing the expected property, '%s'", 
                API_META_CONFIG, key));
    }

    // ==================================================================
    // The following methods are for general use after an ApiMeta is
    // instantiated.
    // ==================================================================

    /**
     * Get the external documentation for each resources.  
     * @return A map between a resource and its external documentation
     */
    @NonNull
    public Map<String,String> resourceDocs()
    {
        // Resources with no "<resource>.docUrl" are left out of the map.
        return listToMap(getResources(), "docUrl");
    }
    
    /**
     * Get the external documentation for a single resource.
     * @param resource The resource for which documentation is requested.
     * @return A URL for the requested resource
     */
    public String resourceDocUrl(@NonNull String resource)
    {
        return get(resource+".docUrl");
    }
    
    /**
     * Given a list of prefixes such as "host1stub", look up external
     * documentation for the resources, such as host1stub.docUrl
     * @param keys A list of prefixes which are known to exist
     * @param subKey A sub-key accessible underneath the prefix, such
     * as docUrl below.
     * @return A map from each prefix to its sub-key value, for the
     * prefixes which have one
     */
    private Map<String,String> listToMap(@NonNull List<String> keys, 
                                         @NonNull String subKey)
    {
        // Sized to the number of keys. A duplicate prefix collapses into a single entry.
        Map<String,String> map = new HashMap<String,String>(keys.size());
        for ( String k : keys)
        {
            String compositeKey = k+"."+subKey;
            String val = get(compositeKey);
            if ( val != null)
            {
                map.put(k, val);
            }
        }
        return map;
    }
    
    /**
     * Expose the underlying Properties object.  
     * @return The Properties object underlying this ApiMeta object.
     */
    public Properties properties()
    {
        // Returns the live object, so changes to it affect this ApiMeta.
        return properties;
    }

    /**
     * The properties as an HTML table, sorted by name, names and values escaped.
     */
    @Override
    public String toString()
    {
        StringBuilder html = new StringBuilder("<html><body><table>\n");
        for (String name : new TreeSet<String>(properties.stringPropertyNames()))
        {
            html.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(name))
                .append("</td><td>").append(StringEscapeUtils.escapeHtml4(properties.getProperty(name)))
                .append("</td></tr>\n");
        }
        return html.append("</table></body></html>").toString();
    }

}
