/*
 * Stand-in user context for hosts and tests outside the platform: it holds the capabilities
 * given to it. It knows no groups, so the inherit flag changes nothing.
 */
package com.ralnoro.services.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubUserContext implements UserContextInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<String>> capabilities = new LinkedHashMap<String, List<String>>();

    /** Gives the user these capability ids in the software component. */
    public StubUserContext grant(String softwareComponent, String... capabilityIds) {
        List<String> ids = capabilities.get(softwareComponent);
        if (ids == null) {
            ids = new ArrayList<String>();
            capabilities.put(softwareComponent, ids);
        }
        ids.addAll(Arrays.asList(capabilityIds));
        return this;
    }

    @Override
    public List<String> getCapabilities(String softwareComponent, boolean inherit) {
        List<String> ids = capabilities.get(softwareComponent);
        return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
    }
}
