package com.ralnoro.commons.html.util;

import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Looks up a user's capabilities in a set of software components.
 */
public class CapabilitiesUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final UserContextInterface userContext;
    private final String[] softwareComponents;
    private final boolean inheritCapabilities;

    public CapabilitiesUtil(UserContextInterface userContext, String[] softwareComponents, boolean inheritCapabilities) {
        this.userContext = userContext;
        this.softwareComponents = softwareComponents;
        this.inheritCapabilities = inheritCapabilities;
    }

    /** @return JSON of each software component, in the order given, to its capability ids */
    public String getCapabilitiesAsJSON() throws IOException {
        Map<String, List<String>> capabilities = new LinkedHashMap<String, List<String>>();
        for (String component : softwareComponents) {
            capabilities.put(component, userContext.getCapabilities(component, inheritCapabilities));
        }
        return MAPPER.writeValueAsString(capabilities);
    }
}
