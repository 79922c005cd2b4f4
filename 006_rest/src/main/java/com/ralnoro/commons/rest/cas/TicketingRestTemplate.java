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
 * RestTemplate-compatible class that will get a service ticket based on the URI it's accessing
 * and put that service ticket in the URI itself, so the downstream REST service can validate the ticket.
 *
 */
public class TicketingRestTemplate extends RestTemplate {

    public static final String AMP_TICKET = "&ticket=";
    public static final String Q_TICKET = "?ticket=";
    private Logger logger = LogManager.getLogger(getClass());
    /**
     * Used unless setTicketProvider replaces it.
     */
    private CasServiceTicketProvider ticketProvider = new SecurityContextHolderCasTicketProvider();
    private List<String> serviceUriFragments = new ArrayList<>();

    public TicketingRestTemplate() {
    }

    /**
     * Get a TicketingRestTemplate that provides a service ticket to all URLs starting with @{code serviceUriFragment}
     *
     * @param serviceUriFragment the path fragment of the REST service that will be validating the ticket
     */
    public TicketingRestTemplate(@NonNull String serviceUriFragment) {
        this();
        this.serviceUriFragments.add(serviceUriFragment);
    }

    /**
     * Get a TicketingRestTemplate that provides a service ticket to all URLs starting with one of the @{code serviceUriFragments}
     *
     * @param serviceUriFragments the path fragments of the REST services that will be validating the ticket
     */
    public TicketingRestTemplate(@NonNull List<String> serviceUriFragments) {
        this();
        // The caller's list is kept as given, so later changes to it alter which paths get
        // tickets.
        this.serviceUriFragments = serviceUriFragments;
    }

    @Override
    protected <T> T doExecute(URI uri, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor) throws RestClientException {
        // RestTemplate's request methods all end up in doExecute, so this covers every call made
        // through this template.
        String restServiceURI = uri.toString();
        URI ticketedUri = uri;

        if (needsTicket(uri)) {
            String ticket = getServiceTicketFor(restServiceURI);

            // Without a ticket the request is still sent, only unticketed, and the failure is just
            // logged.
            if (null != ticket) {
                // Manually append the ticket to the URI string
                String ticketedUriStr;
                // Picks the separator so an existing query string is extended rather than a second
                // '?' added.
                if (restServiceURI.contains("?"))
                    ticketedUriStr = restServiceURI + AMP_TICKET + ticket;
                else
                    ticketedUriStr = restServiceURI + Q_TICKET + ticket;

                try {
                    // If the ticketed string does not parse, the request goes out with the
                    // original URI rather than failing.
                    ticketedUri = new URI(ticketedUriStr);
                } catch (URISyntaxException e) {
                    logger.error("Couldn't instantiate a new ticketed URI from \"" + restServiceURI + "\".  Falling back to the unticketed version: \"" + restServiceURI + "\"", e);
                    ticketedUri = uri;
                }
            } else
                logger.error("Couldn't get a service ticket for the REST \"" + restServiceURI + "\" service.  The serviceUriFragments=" + serviceUriFragments);
        }

        return super.doExecute(ticketedUri, method, requestCallback, responseExtractor);
    }

    private String getServiceTicketFor(String restServiceURI) {
        String st = ticketProvider.getServiceTicketFor(restServiceURI);

        if (null != st) {
            try {
                // The ticket is URL-encoded so characters such as '&', '=' or '+' cannot break the
                // query string. UTF-8 is always available on the Java platform.
                return URLEncoder.encode(st, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.error("Couldn't URL-encode the service ticket for the REST \"" + restServiceURI + "\" service.  The serviceUriFragments=" + serviceUriFragments);
            }
        }
        return null;

    }

    private boolean needsTicket(URI uri) {
        // Matching is a plain prefix test on the path only. With an empty fragment list no request
        // gets a ticket.
        String path = uri.getPath();

        for (String fragment : serviceUriFragments) {
            // For example, "/files" matches "/files/1" and also "/filesX".
            if (path.startsWith(fragment))
                return true;
        }

        return false;
    }

    /**
     * Set a new CasServiceTicketProvider, overriding the default @{code SecurityContextHolderCasTicketProvider}
     *
     * @param ticketProvider the provider used to obtain service tickets
     */
    public void setTicketProvider(CasServiceTicketProvider ticketProvider) {
        this.ticketProvider = ticketProvider;
    }

}
