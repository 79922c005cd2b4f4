/*
 * Gets a CAS proxy ticket for a REST service URI from the authentication in Spring Security's
 * SecurityContextHolder. It walks from the authentication to its CAS assertion and then to the
 * principal, and asks the principal for the ticket. A different kind of authentication throws
 * instead of giving null.
 */
package com.ralnoro.commons.rest.cas;

import edu.umd.cs.findbugs.annotations.NonNull;
import edu.umd.cs.findbugs.annotations.Nullable;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.springframework.security.cas.authentication.CasAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecurityContextHolderCasTicketProvider
    implements CasServiceTicketProvider
{
    @Override @Nullable
    public String getServiceTicketFor(@NonNull String restServiceURI)
    {
        Authentication auth = SecurityContextHolder.
                                  getContext().
                                      getAuthentication();
        // Casting a null authentication succeeds and leaves casAuth null. Any non-CAS
        // authentication type lands in the catch.
        CasAuthenticationToken casAuth = null;
        try
        {
            casAuth = (CasAuthenticationToken)auth;
        }
        catch ( ClassCastException e)
        {
            throw new RuntimeException("ERROR: Authentication " + 
                        "token is of wrong type: " 
                        + auth.getClass());
        }
        // A missing authentication, assertion or principal gives null, and the caller then sends
        // the request without a ticket.
        if ( null == casAuth)
        {
            return null;
        }
        Assertion assertion = casAuth.getAssertion();
        if ( null == assertion)
        {
            return null;
        }
        AttributePrincipal principal = assertion.getPrincipal();
        if ( null == principal)
        {
            return null;
        }
        // The ticket is requested for exactly the URI passed in.
        return principal.getProxyTicketFor(restServiceURI);
    }
}
