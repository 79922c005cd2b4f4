/*
 * Renders the Application tag through a Velocity template and prepares what that template and the
 * client-side config need. populateVelocityContext first runs the parent's population. It then
 * adds the view class, buffered body text and head content, the iOS and transition-splash flags,
 * and localized strings. It also adds config properties for session timeout, the timeout URL,
 * app-switcher bootstrap and the user's capabilities as JSON. getTemplatePath picks the
 * appswitcher or application template by the same enabled-and-not-launched-from-switcher test that
 * populateVelocityContext uses for the switcher entries, so template and context data stay in
 * step. jsViewClass and headContent are set through setters and reset to null in initialize.
 */
package com.ralnoro.commons.html.taglib;

import com.ralnoro.commons.html.util.CapabilitiesUtil;
import com.ralnoro.commons.html.util.CommonsConstants;
import com.ralnoro.commons.html.util.CommonsUtil;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.webapp.util.ServletUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Tag handler for <code>&lt;sas:Application ...&gt;</code>
 * 
 *
 */
public class ApplicationTag 
      extends LoaderTag
      implements TryCatchFinally {

    private static final long serialVersionUID = 1L;
    
    private static Logger logger = Logger.getLogger(ApplicationTag.class);

    private static final String VAR_JS_VIEW_CLASS = "js-view-class";
    private static final String VAR_TAG_BODY = "tag-body";
    private static final String VAR_TAG_HEAD_CONTENT = "tag-head";
    private static final String VAR_IOS = "ios";
    private static final String VAR_TRANSITION_SPLASH = "transitionSplash";
    private static final String VAR_SESSION_MAX_INACTIVE_INTERVAL = "sas.sessionMaxInActiveInterval";
    private static final String VAR_SESSION_TIMEOUT_WARNING_DURATION = "sas.sessionTimeoutWarningDuration";
    private static final String VAR_TIMEOUT_URL = "sas.sessionTimeoutUrl";
    private static final String VAR_APPSWITCHER_MSG_DISCARD_CHANGES = "msg_discard_changes";
    private static final String VAR_APPSWITCHER_MSG_UNSAVED_CHANGES = "msg_unsaved_changes";
    private static final String VAR_APPSWITCHER_GOTO_APP = "appswitch-goto-app";
    private static final String VAR_USER_CAPABILITIES = "sas.userCapabilities";
    private static final String VAR_SPLASH_LOADING_TEXT = "splash-loading";

    private String jsViewClass;

    private String additionalCapabilitiesSoftwareComponent;
    
    private String headContent;

    public String getAdditionalCapabilitiesSoftwareComponent() {
        return additionalCapabilitiesSoftwareComponent;
    }

    public void setAdditionalCapabilitiesSoftwareComponent(String additionalCapabilitiesSoftwareComponent) {
        this.additionalCapabilitiesSoftwareComponent = additionalCapabilitiesSoftwareComponent;
    }

    /**
     * A null attribute gives an empty list. Otherwise the value is split on commas without
     * trimming, so "a, b" yields "a" and " b", and an empty attribute yields a one-element list
     * holding "". The list from Arrays.asList is fixed-size.
     */
    private List<String> getAdditionalCapabilitiesSoftwareComponents() {
        if (getAdditionalCapabilitiesSoftwareComponent()==null)
            return new ArrayList<String>();

        String[] softwareComponents = getAdditionalCapabilitiesSoftwareComponent().split("[,]");
        return Arrays.asList(softwareComponents);
    }
    /**
     * Sets the JavaScript view class passed to the template.
     * @param jsViewClass The JavaScript class.
     */
    public void setJsViewClass(String jsViewClass) {
        this.jsViewClass = jsViewClass;
    }

    @Override
    protected void initialize() {
        super.initialize();
        jsViewClass = null;
        headContent = null;
    }
    
    @Override
    protected void populateVelocityContext(VelocityContext velocityCtx) {
        super.populateVelocityContext(velocityCtx);
        
        if (jsViewClass != null) {
            velocityCtx.put(VAR_JS_VIEW_CLASS, jsViewClass);
        }
        
        // This is null when no body content was buffered, and then the template gets no tag-body
        // entry.
        BodyContent body = getBodyContent();
        if (body != null) {
            velocityCtx.put(VAR_TAG_BODY, body.getString());
        }
        
        if (headContent != null) {
            velocityCtx.put(VAR_TAG_HEAD_CONTENT, headContent);
        }
        
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
        if (CommonsUtil.isFromIos(req)) {
            velocityCtx.put(VAR_IOS, true);
        }
        
        // Only the parameter's presence counts, so any value, even an empty one, turns the flag
        // on.
        if (req.getParameter(CommonsConstants.REQ_PARAM_TRANSITION_SPLASH) != null) {
            velocityCtx.put(VAR_TRANSITION_SPLASH, true);
        }
        // Any failure while getting or UTF-8-encoding the timeout URL is only logged at info
        // level, so the page still renders without that property.
        try {
            String timeoutUrl = ServletUtil.getTimeoutUrl(req);
            if (!StringUtils.isEmpty(timeoutUrl)) {
                addConfigPropertyIfNotPresent(VAR_TIMEOUT_URL, URLEncoder.encode(timeoutUrl, "UTF-8"));
            }
        } catch (Exception ex) {
            logger.info(ex.getMessage());
        }
        // A configured value is parsed as seconds and applied to the session, which getSession()
        // creates if none exists. A non-numeric value fails the render with a message naming the
        // property.
        String val = configProperties.get(VAR_SESSION_MAX_INACTIVE_INTERVAL);
        if (val != null) {
            try {
                req.getSession().setMaxInactiveInterval(Integer.parseInt(val));
            } catch (NumberFormatException nfe) {
                throw new NumberFormatException("Illegal value for config property "+VAR_SESSION_MAX_INACTIVE_INTERVAL);
            }
        } else {
            // With no configured value, the session's current interval is published instead, so
            // the client always receives this property.
            addConfigProperty(VAR_SESSION_MAX_INACTIVE_INTERVAL, String.valueOf(CommonsUtil.getSessionMaxInactiveInterval(req)));
        }
        
        addConfigPropertyIfNotPresent(VAR_SESSION_TIMEOUT_WARNING_DURATION, CommonsUtil.getSessionTimeoutWarningDuration());

        // This matches the test in getTemplatePath, so these entries are added only when the
        // appswitcher template will render. The message texts are escaped for use inside a
        // JavaScript string.
        if (getApplicationSwitcherEnabled() && !isLaunchedFromAppSwitcher()){

            velocityCtx.put(VAR_APPSWITCHER_MSG_DISCARD_CHANGES,StringEscapeUtils.escapeJavaScript(RB.getStringResource("ApplicationSwitcherTag.", "discardUnsavedChanges.txt", req.getLocale())));

            velocityCtx.put(VAR_APPSWITCHER_MSG_UNSAVED_CHANGES,StringEscapeUtils.escapeJavaScript(RB.getStringResource("ApplicationSwitcherTag.", "unsavedChangesNotification.txt", req.getLocale())));

            // The configured app id must be read before the next call replaces sas.appId with the
            // bootstrap id. In the other order, the go-to-app entry would hold the bootstrap id.
            String appId = configProperties.get("sas.appId");
            velocityCtx.put(VAR_APPSWITCHER_GOTO_APP, appId);
            addConfigProperty("sas.appId",
                    CommonsConstants.ID_APPSWITCHER_BOOTSTRAP,
                    true);

        }
        addConfigPropertyIfNotPresent(VAR_USER_CAPABILITIES, getCapabilitiesAsJSON());
        velocityCtx.put(VAR_SPLASH_LOADING_TEXT,RB.getStringResource("Splash.loading.txt", req.getLocale()));
    }
    /**
     * Returns an empty string when there is no security context, when neither session attribute
     * holds a user context, or when the capabilities lookup throws.
     */
    private String getCapabilitiesAsJSON(){
        String capabilitiesJSON = "";
        HttpSession session = pageContext.getSession();
        SecurityContext sc  = SecurityContextHolder.getContext();
        if (sc!=null){
            // The two session keys are tried in this order, and the second only when the first is
            // absent.
            UserContextInterface userContext = (UserContextInterface) session.getAttribute("sasUserContext_s");
            if (userContext==null)
                userContext = (UserContextInterface) session.getAttribute("sasRemote.UserContext_s");

            if (userContext!=null){
                // The main component comes first, then the additional ones. For example, an
                // application-name of "X" with additional components "A,B" gives [X, A, B]. A
                // missing init parameter leaves only the additional ones.
                ArrayList<String> capabilitiesSoftwareComponentsList = new ArrayList();
                // Capabilities are looked up for the main application and any additional software components
                String mainSoftwareComponent = session.getServletContext().getInitParameter(CommonsConstants.INIT_PARAM_APP_NAME);

                List<String> additionalSoftwareComponents = getAdditionalCapabilitiesSoftwareComponents();
                if (mainSoftwareComponent!=null)
                    capabilitiesSoftwareComponentsList.add(mainSoftwareComponent);
                if (additionalSoftwareComponents != null)
                    capabilitiesSoftwareComponentsList.addAll(additionalSoftwareComponents);

                boolean inheritCapabilities = true;
                CapabilitiesUtil capabilitiesUtil = new CapabilitiesUtil(userContext, capabilitiesSoftwareComponentsList.toArray(new String[capabilitiesSoftwareComponentsList.size()]), inheritCapabilities);

                try {
                    // On failure the error is logged and the empty string set above is returned.
                    capabilitiesJSON = capabilitiesUtil.getCapabilitiesAsJSON();
                } catch (Exception e) {
                    logger.error("Error looking up user capabililties.", e);
                }
            } else {
                logger.info("Unable to determine user capabililties.");
            }
        }
        return capabilitiesJSON;
    }
    @Override
    protected String getTemplatePath() {
        if (getApplicationSwitcherEnabled() && !isLaunchedFromAppSwitcher()){
            return "com/ralnoro/commons/html/taglib/templates/appswitcher.vt";
        }
        return "com/ralnoro/commons/html/taglib/templates/application.vt";
    }
    
    public void setHeadContent(String content){
        this.headContent = content;
    }
    
    /**
     * Returns whether the page was launched from the Appswitcher.
     * @return <code>true</code> if the Appswitcher is enabled and the request says it launched the page.
     */
    protected boolean isLaunchedFromAppSwitcher(){
        // This logs at info level on every call.
        logger.info(applicationId + " ApplicationSwitcher enabled=" + getApplicationSwitcherEnabled());

        if(getApplicationSwitcherEnabled()){
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            boolean launchedFromAppSwitcher = false;

            // Only "true", in any letter case, counts; other values or a missing parameter give
            // false.
            if (request.getParameter(CommonsConstants.REQ_PARAM_FROM_APPSWITCHER) != null) {
                launchedFromAppSwitcher = Boolean.parseBoolean(request
                        .getParameter(CommonsConstants.REQ_PARAM_FROM_APPSWITCHER));
            }
            return launchedFromAppSwitcher;
        }
        return false;
    }
}
