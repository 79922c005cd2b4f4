/*
 * Stand-in for the platform's user context interface, which is outside this project: only the
 * member that the commons code calls.
 */
package com.ralnoro.services.user;

import java.util.List;

/**
 * The signed-in user as the platform sees it.
 */
public interface UserContextInterface {

    /**
     * @param softwareComponent the software component whose capabilities are asked for
     * @param inherit whether capabilities inherited from the user's groups count too
     * @return the ids of the capabilities the user has in that component, never null
     */
    List<String> getCapabilities(String softwareComponent, boolean inherit);
}
