package com.ralnoro.commons.html.util;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpAccessor;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Utility to interact with application theme service to get various versions of theme locations.
 * 
 */
public class CustomThemeServiceUtil {
    /**
     * Default theme version; the embedded theme URL is only used as fallback for this version.
     */
    private static final String DEFAULT_THEME_VERSION = "2.3";

    /**
     * Eager singleton. The shared RestTemplate is only configured here and then reused across
     * requests.
     */
    private static final CustomThemeServiceUtil ourInstance = new CustomThemeServiceUtil();

    public static CustomThemeServiceUtil getInstance() {
        return ourInstance;
    }
    
    private static final Logger logger = Logger.getLogger(CustomThemeServiceUtil.class);

    /**
     * URL of application theme service.
     */
    private String applicationThemeRestServiceUrl;
    
    /**
     * Its only converter is ApplicationThemeConverter, so responses of other media types cannot be
     * read.
     */
    private final RestTemplate applicationThemeRestTemplate;

    /**
     * Application theme returned by the theme service.
     */
    @JsonDeserialize(using = ApplicationThemeDeserializer.class)
    private static final class ApplicationTheme {
        Map<String, String> rootUrls;

    }

    private static final class ApplicationThemeDeserializer extends JsonDeserializer<ApplicationTheme> {
        @Override
        public ApplicationTheme deserialize(JsonParser jp, DeserializationContext context) throws IOException {
            ApplicationTheme theme = new ApplicationTheme();
            JsonNode node = jp.getCodec().readTree(jp);
            theme.rootUrls = new HashMap<String, String>();
            Iterator<Map.Entry<String, JsonNode>> rootUrls = node.get("rootUrls").getFields();
            while (rootUrls.hasNext()) {
                Map.Entry<String, JsonNode> field = rootUrls.next();
                String version = field.getKey();
                String url = field.getValue().asText();
                theme.rootUrls.put(version, url);
            }
            return theme;
        }
    }

    private static final class ApplicationThemeConverter extends MappingJacksonHttpMessageConverter {
        public ApplicationThemeConverter() {
            super();
            // Also sets the Accept type the template sends:
            // application/vnd.sas.theme.application+json with version=1.
            setSupportedMediaTypes(Collections.singletonList(
                    new MediaType("application", "vnd.sas.theme.application+json", Collections.singletonMap("version", "1"))));
        }
    }

    private CustomThemeServiceUtil() {
        List<HttpMessageConverter<?>> applicationThemeConverters = new ArrayList<HttpMessageConverter<?>>();
        applicationThemeConverters.add(new ApplicationThemeConverter());

        applicationThemeRestTemplate = new RestTemplate();
        applicationThemeRestTemplate.setMessageConverters(applicationThemeConverters);
    }

    /**
     * Gets the base URL of the application theme service, looking it up on first use.
     * 
     * @return Base URL of the application theme service.
     */
    private String getApplicationThemeRestServiceUrl() {
        // Intentionally not synchronized because worst case we query for service registry
        // multiple times and override the value.
        if (applicationThemeRestServiceUrl == null) {
            // The lookup repeats while it keeps returning null.
            applicationThemeRestServiceUrl = CommonsUtil.getApplicationThemeRestServiceUrl();
        }

        return applicationThemeRestServiceUrl;
    }

    public String getThemeRoot(HttpServletRequest request, String themeId,
            boolean shouldCacheInSessionIfAvailable, String embeddedThemeUrl) {
        return getThemeRoot(request, themeId, DEFAULT_THEME_VERSION, shouldCacheInSessionIfAvailable, embeddedThemeUrl);
    }

    /**
     * Session cache key. For example, theme "t1" with version "2.3" gives "t1:2.3".
     */
    private String generateKey(String themeId, String version) {
        return new StringBuilder(themeId).append(':').append(version).toString();
    }

    /**
     * Gets the theme JSON cache.
     * 
     * @param request HTTP request.
     * @return Theme cache if session exists, <code>null</code> otherwise.
     */
    private Map<String, String> getCache(HttpServletRequest request) {
        Map<String, String> themeRoots = null;

        // Never creates a session. Without one, nothing is read or cached.
        HttpSession session = request.getSession(false);
        if (session != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> sessionThemes = (Map<String, String>) session.getAttribute(CommonsConstants.SESSION_KEY_THEME_ROOTS);
            if (sessionThemes == null) {
                // The map is created lazily and stored in the session, so later calls share it. It is
                // synchronized, as concurrent requests of one session use it at once.
                sessionThemes = Collections.synchronizedMap(new HashMap<String, String>());
                session.setAttribute(CommonsConstants.SESSION_KEY_THEME_ROOTS, sessionThemes);
            }
            themeRoots = sessionThemes;
        }

        return themeRoots;
    }

    /**
     * Gets the cached theme root if available.
     * 
     * @param request HTTP request.
     * @param themeId The theme id.
     * @param version The version.
     * @return Cached theme root if exists, <code>null</code> otherwise.
     */
    private String getThemeRootFromCache(HttpServletRequest request, String themeId, String version) {
        String themeRoot = null;

        Map<String, String> cache = getCache(request);
        if (cache != null) {
            themeRoot = cache.get(generateKey(themeId, version));
        }

        return themeRoot;
    }

    /**
     * Caches the theme root.
     * 
     * @param request HTTP request.
     * @param themeId Id of the theme.
     * @param version Version associated with the theme root URL.
     * @param themeRoot Theme root URL associated with this version.
     */
    private void putThemeRootToCache(HttpServletRequest request, String themeId, String version, String themeRoot) {
        Map<String, String> cache = getCache(request);
        if (cache != null) {
            cache.put(generateKey(themeId, version), themeRoot);
        }
    }

    /**
     * Gets the theme root URL for the specific theme and its version. The application theme service is queried first; the
     * session-cached theme root is kept if the service cannot be used, and the embedded theme root is the fallback when no
     * theme root was found.
     * 
     * @param request HTTP request.
     * @param themeId Theme id.
     * @param version Version of the theme.
     * @param shouldCacheInSessionIfAvailable Should the theme root be cached in the session.
     * @param embeddedThemeUrl Optional embedded theme root URL. It is used as theme root only if no other theme root was found.
     * @return Theme root URL associated with the version, or <code>null</code> if such root URL does not exist.
     */
    public String getThemeRoot(HttpServletRequest request, String themeId, String version,
            boolean shouldCacheInSessionIfAvailable, String embeddedThemeUrl) {
    	// A cached root is only kept if the service URL is null or the service call fails.
    	// Otherwise the service result, or null, replaces it.
    	String themeRoot = shouldCacheInSessionIfAvailable ? getThemeRootFromCache(request, themeId, version) : null;
        String ticketedUrl = "unknown";
        String urlForLog = "unknown";
        try {
            String serviceUrl = getApplicationThemeRestServiceUrl();
            if (serviceUrl != null) {
                StringBuilder url = new StringBuilder(serviceUrl)
                        .append('/').append(URLEncoder.encode(themeId, "UTF-8"))
                        .append("?hcVersion=").append(URLEncoder.encode(version, "UTF-8"));
                // Captured before the ticket is appended so that logs never contain the ticket.
                urlForLog = url.toString();
                // The ticket is generated for the URL without the ticket parameter, then appended
                // as "&ticket=…".
                String ticket = CommonsUtil.generateServiceTicket(url.toString());
                ticketedUrl = url.append('&').append(CommonsConstants.REQ_PARAM_TICKET).append('=')
                                .append(URLEncoder.encode(ticket, "UTF-8")).toString();
                
                ApplicationTheme result = applicationThemeRestTemplate.getForObject(ticketedUrl, ApplicationTheme.class);
               	themeRoot = result.rootUrls.get(version);
                // A root counts only if its splash.css answers. An unreachable one is discarded
                // and not cached.
                if (themeRootIsValid(themeRoot, themeId)) {
                	if (shouldCacheInSessionIfAvailable) {
                		putThemeRootToCache(request, themeId, version, themeRoot);
                	}                	
                } else {
                	themeRoot = null;
                }
            }
        } catch (HttpClientErrorException e) {
            //Don't bother logging not found
            if (!e.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                logger.error(String.format(
                        "Exception occurred getting the theme root for themeId '%s' for version '%s' using url '%s'.",
                        themeId, version, urlForLog), e);
            }
        } catch (Exception e) {            
            logger.error(String.format(
                    "Exception occurred getting the theme root for themeId '%s' for version '%s' using url '%s'.",
                    themeId, version, urlForLog), e);
        }
        
        // An empty string is the "no root" marker. It is cached for the embedded-URL branch, when
        // caching is asked for, and turned into null on return.
        if (themeRoot == null) {
        	// Either couldn't find the theme via the service, or the service was unavailable. Fall back to the
        	// embedded theme url.
        	if (embeddedThemeUrl == null) {
        		// We don't have an embedded theme url either.
        		themeRoot = "";
        	} else {
        		// Only the default version "2.3" may use the embedded URL.
        		if (version.equals(DEFAULT_THEME_VERSION)) {
        			// The reachability check needs an absolute URL, but the embedded URL is
        			// returned as given.
        			String absoluteThemeRoot = CommonsUtil.makeAbsolute(request, embeddedThemeUrl);
        			if (themeRootIsValid(absoluteThemeRoot, themeId)) {
        				themeRoot = embeddedThemeUrl;	
        			} else {
        				themeRoot = "";
        			}
        		} else {
        			// Fall back is only supported for the default version, so that no invalid theme root is
        			// returned for a theme that does not exist.
        			themeRoot = "";
        		}
				if (shouldCacheInSessionIfAvailable) {
					putThemeRootToCache(request, themeId, version, themeRoot);
				}
        	}
        }
        
        return themeRoot.equals("") ? null : themeRoot;
    }
    
    private static class SplashAccessor extends HttpAccessor {
    	public boolean splashCssCanBeReached(String themeRoot, String themeId) {
    		ClientHttpResponse response = null;
    		try {
    			// For root "r" and theme "t1" this gives
    			// "r/sas/hc/ui/commons/themes/t1/splash.css".
    			StringBuilder url = new StringBuilder(themeRoot).append("/sas/hc/ui/commons/themes/").append(themeId).append("/splash.css");
    			URI splashUrl;
    			try {
    				// First preference is a ticketed URL, in case the theme root is protected.
    				String ticket = CommonsUtil.generateServiceTicket(url.toString());
    				// Uses '?' or '&' depending on whether the URL already has a query. Built on a
    				// copy, so the plain URL stays as it is for the fallback below.
    				String ticketedUrl = new StringBuilder(url).append(url.indexOf("?") == -1 ? '?' : '&').append(CommonsConstants.REQ_PARAM_TICKET).append('=')
                            .append(URLEncoder.encode(ticket, "UTF-8")).toString();
    				splashUrl = new URI(ticketedUrl);
    			} catch (Exception ex) {
    				// Can't create a ticketed URL for some reason, fall back to using the plain URL.
    				splashUrl = new URI(url.toString());
    			}
    			// HEAD checks reachability without transferring the stylesheet.
    			ClientHttpRequest req = createRequest(splashUrl, HttpMethod.HEAD);
    			response = req.execute(); 
    			// Series values run 1 to 5, so 1xx–3xx count as reachable and 4xx/5xx do not.
    			return (response.getStatusCode().series().value() < 4);
    		} catch (IOException e) {
    			return false;
    		} catch (URISyntaxException e) {
				return false;
			} finally {
    			if (response != null) {
    				// The response is always closed to release the connection, including on the
    				// false paths.
    				response.close();
    			}
    		}
    	}
    };
    
    private static final SplashAccessor SPLASH_ACCESSOR = new SplashAccessor();

    public boolean themeRootIsValid(String themeRoot, String themeId) {
    	// A null root or id returns false without a request. Otherwise every call makes a network
    	// request.
    	return themeRoot != null && themeId != null && SPLASH_ACCESSOR.splashCssCanBeReached(themeRoot, themeId);
    }
}
