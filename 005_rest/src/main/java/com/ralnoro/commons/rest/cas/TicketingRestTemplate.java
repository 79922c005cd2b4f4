package com.ralnoro.commons.rest.cas;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * A RestTemplate that is CAS-aware.
 */
public class TicketingRestTemplate
    extends RestTemplate
{
    /**
     * Used when the URI already has a query string.
     */
    public static final String AMP_TICKET = "&ticket=";
    /**
     * Used when the URI has no query string yet.
     */
    public static final String Q_TICKET   = "?ticket=";
    private Logger logger = LogManager.getLogger(this.getClass());
    private CasServiceTicketProvider ticketProvider = 
        new SecurityContextHolderCasTicketProvider();
    /**
     * With an empty list, no request gets a ticket.
     */
    private List<String> serviceUriFragments = 
        new ArrayList<String> ();
    
    public TicketingRestTemplate()
    {
        super();
    }

    public TicketingRestTemplate(@NonNull String serviceUriFragment)
    {
        this();
        serviceUriFragments.add(serviceUriFragment);
    }

    /**
     * The given list is used as is, so later changes to it change which URIs get tickets.
     */
    public TicketingRestTemplate(@NonNull List<String> serviceUriFragments)
    {
        this();
        this.serviceUriFragments = serviceUriFragments;
    }
    
    @Override 
    protected <T> T doExecute(
                       URI uri, 
                       String uriTemplate,
                       HttpMethod method,
                       RequestCallback requestCallback,
                       ResponseExtractor<T> responseExtractor)
           throws RestClientException 
    {
        // A ticket is requested per call, for the full URI string including any query.
        String restServiceURI = uri.toString();
        URI ticketedUri = uri;
        if (needsTicket(uri))
        {
            String ticket = getServiceTicketFor(restServiceURI);
            if ( null != ticket)
            {
                String ticketedUriStr;
                if (restServiceURI.contains("?"))
                {
                    ticketedUriStr = restServiceURI + 
                                     AMP_TICKET + 
                                     ticket;
                }
                else
                {
                    ticketedUriStr = restServiceURI + 
                                     Q_TICKET + 
                                     ticket;
                }
                try
                {
                    // On a parse failure the request still goes out, using the original URI.
                    ticketedUri = new URI(ticketedUriStr);
                }
                catch ( URISyntaxException e)
                {
                    logger.error("Couldn't instantiate a new " + 
                                 "ticketed URI from \"" +
                                 ticketedUriStr +"\".  Falling " + 
                                 "back to the unticketed version" +
                                 ": \""+restServiceURI + "\"",
                                 e);
                    ticketedUri = uri;
                }
            }
            else
            {
                // Couldn't get a ticket.  Fall back to the 
                // unticketed version.
                logger.error(
                    "Couldn't get a " + 
                    "service ticket for the REST \"" + 
                    restServiceURI + 
                    "\" service.  The serviceUriFragments=" +
                    this.serviceUriFragments);
            }
        }
        return super.doExecute(ticketedUri, uriTemplate, method, 
                               requestCallback, responseExtractor);
    }
    
    /**
     * Ask the ticketProvider instance for a service ticket for the given
     * URI.  This ticket is URL-encoded.
     * 
     * @param restServiceURI The URI for which to request the service 
     * ticket.
     * @return The URL-encoded service ticket.
     */
    private String getServiceTicketFor(String restServiceURI)
    {
        String st = ticketProvider.getServiceTicketFor(restServiceURI);
        if ( null != st)
        {
            try
            {
                // The ticket is URL-encoded so it stays a single query value. Java requires every
                // platform to support UTF-8.
                st = URLEncoder.encode(st, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // This exception should genuinely never happen; but if it does
                // we need to take steps.
                logger.error(
                    "Couldn't URL-encode " + 
                    "the service ticket for the REST \"" + 
                    restServiceURI + 
                    "\" service.  The serviceUriFragments=" +
                    this.serviceUriFragments);
                // With no ticket, this URI won't let us pass, so return null.
                st = null;
            }
        }
        return st;
    }

    /**
     * Given the uri, determine if it applies to this template.
     * @param uri The URI for which to request a service ticket.
     * @return true if this template represents this URI
     */
    private boolean needsTicket(URI uri)
    {
        // Plain prefix match on the path only; host and scheme are ignored. The fragment "/svc"
        // also matches "/svcX/...".
        String path = uri.getPath();
        for (String fragment : serviceUriFragments)
        {
            if ( path.startsWith(fragment))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the default provider, which reads the Spring Security context.
     */
    public void setTicketProvider(CasServiceTicketProvider ticketProvider)
    {
        this.ticketProvider = ticketProvider;
    }
}
