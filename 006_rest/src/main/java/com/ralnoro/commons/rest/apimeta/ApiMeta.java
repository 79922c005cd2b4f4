/*
 * Loads API metadata from a properties source and exposes it through JAXB-annotated getters as
 * resource names, media type names, version numbers, media types with their versions, and
 * per-resource doc URLs. getInstance reads the classpath resource /apiMeta.config, while
 * apiMetaFrom wraps a Properties object already in hand. List-valued keys hold comma-separated
 * strings that are split and trimmed, and per-item values sit under "<item>.<subkey>" keys.
 * Missing or bad values are logged and become empty lists or 0 rather than exceptions.
 */
package com.ralnoro.commons.rest.apimeta;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlRootElement(name = "apiMeta")
public class ApiMeta {

    private static final String API_META_CONFIG = "/apiMeta.config";
    private static final Logger logger = LogManager.getLogger(ApiMeta.class);

    private Properties properties;
    /**
     * Fixed value reported by getVersion, separate from the "version" property read by
     * getApiVersion.
     */
    private static int API_VERSION=1;

    public ApiMeta() { }

    @NonNull
    public static ApiMeta getInstance() throws IOException {
        // getResourceAsStream yields null when the resource is absent, and Properties.load then
        // throws NullPointerException. The first catch turns that into an IOException naming the
        // resource.
        try (InputStream is = ApiMeta.class.getResourceAsStream(API_META_CONFIG)) {
            Properties properties = new Properties();
            properties.load(is);
            return apiMetaFrom(properties);
        } catch (NullPointerException e) {
            logger.error(API_META_CONFIG);
            throw new IOException( API_META_CONFIG + " not found");
        } catch (IOException e) {
            logger.error(e);
            throw e;
        }
    }

    @NonNull
    public static ApiMeta apiMetaFrom(Properties properties) throws IOException {
        ApiMeta apimeta = new ApiMeta();
        // Only this factory assigns properties, so instances from the public no-arg constructor
        // have none for get to read.
        apimeta.properties=properties;
        return apimeta;
    }

    @XmlElementWrapper(name = "resources")
    @XmlElement(name = "resource")
    @NonNull
    public List<String> getResources() {
        return keyToList("resources");
    }

    @XmlElementWrapper(name = "mediaTypeNames")
    @XmlElement(name = "mediaTypeName")
    @NonNull
    public List<String> getMediaTypeNames() {
        return keyToList("mediaTypes");
    }

    @XmlAttribute
    public int getVersion() {
        return API_VERSION;
    }

    @XmlAttribute
    public int getApiVersion() {
        String vs=get("version");
        // A missing or non-integer "version" property is logged and leaves this 0 as the result.
        int v=0;
        try {
            v = Integer.valueOf(vs);
        } catch (NullPointerException npe) {
            missingProperty("version");
        } catch (NumberFormatException n) {
            logger.error(String.format("The version value in in apiMeta.config, '%s', is not an integer value.", vs));
        }
        return v;
    }

    public String get(@NonNull String name) {
        return properties.getProperty(name);
    }

    @XmlElementWrapper(name = "mediaTypes")
    @XmlElement(name = "mediaType")
    public List<MediaType> getMediaTypes() {
        List<String> mts=getMediaTypeNames();
        List<MediaType> mtl= new ArrayList<MediaType>();
        // For each name, one MediaType is made per version listed under "<name>.versions". With
        // mediaTypes=a,b and a.versions=1, 2, this gives (a,"1") and (a,"2"). b has no versions
        // key and adds nothing.
        for(String mt:mts) {
            String versions=get(mt+".versions");
            if (versions!=null) {
                for (String version : versions.split(",")) {
                    MediaType t = new MediaType(this, mt, version.trim());
                    mtl.add(t);
                }
            }
        }
        return mtl;
    }

    @NonNull
    private List<String> keyToList(@NonNull String key) {
        try {
            String value=get(key);
            ArrayList<String> rs= new ArrayList<>();
            // "x, y" becomes ["x","y"], and an empty value gives a single empty string.
            for(String val:value.split(",")) {
                rs.add(val.trim());
            }
            return rs;
        } catch (NullPointerException npe) {
            missingProperty(key);
            return Collections.emptyList();
        }
    }

    private static void missingProperty(@NonNull String key) {
        logger.error(String.format("%s is missing the expected property, '%s'", API_META_CONFIG, key));
    }

    @NonNull
    public Map<String, String> resourceDocs() {
        return listToMap(getResources(), "docUrl");
    }

    public String resourceDocUrl(@NonNull String resource) {
        return get(resource + ".docUrl");
    }

    private Map<String, String> listToMap(@NonNull List<String> keys, @NonNull String subKey) {
        // Keys whose "<key>.<subKey>" property is absent are left out, so the map can be smaller
        // than the list.
        HashMap<String, String> map = new HashMap<String, String>(keys.size());
        for (String k : keys) {
            String compositeKey = k + "." + subKey;
            String val = get(compositeKey);
            if (val != null)
                map.put(k, val);
        }

        return map;
    }

    public Properties properties() {
        return properties;
    }
}
