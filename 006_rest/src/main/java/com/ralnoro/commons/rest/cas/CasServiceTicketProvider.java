package com.ralnoro.commons.rest.cas;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

/**
 * Supplies a CAS service ticket for a REST service URI.
 */
public interface CasServiceTicketProvider
{
    /**
     * @param restServiceURI the URI the ticket is for
     * @return the ticket, or <code>null</code> when none can be had
     */
    @Nullable
    String getServiceTicketFor(@NonNull String restServiceURI);
}
