package com.ralnoro.commons.html.taglib;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.Log4JLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Base of the page-loading tags: buffers its body and, at its end, renders into the page the
 * Velocity template that {@link #getTemplatePath()} names, read from the classpath, with the
 * context that {@link #populateVelocityContext(VelocityContext)} fills.
 */
public abstract class LoaderTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    private static final VelocityEngine ENGINE = new VelocityEngine();

    static {
        ENGINE.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
        ENGINE.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ENGINE.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        ENGINE.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, Log4JLogChute.class.getName());
        ENGINE.setProperty(Log4JLogChute.RUNTIME_LOG_LOG4J_LOGGER, LoaderTag.class.getName());
        ENGINE.init();
    }

    private static final String VAR_APPLICATION_ID = "applicationId";
    private static final String VAR_CONFIG_PROPERTIES = "configProperties";
    /** Templates escape values with $esc.escapeHtml(...) and $esc.escapeJavaScript(...). */
    private static final String VAR_ESCAPE = "esc";

    protected String applicationId;

    private boolean applicationSwitcherEnabled;

    /** The config properties handed to the page, in the order they were added. */
    protected Map<String, String> configProperties = new LinkedHashMap<String, String>();

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationSwitcherEnabled(boolean applicationSwitcherEnabled) {
        this.applicationSwitcherEnabled = applicationSwitcherEnabled;
    }

    public boolean getApplicationSwitcherEnabled() {
        return applicationSwitcherEnabled;
    }

    /** Adds the property; a value already there stays. */
    public void addConfigProperty(String name, String value) {
        addConfigProperty(name, value, false);
    }

    /** Adds the property; a value already there is replaced only when override is true. */
    public void addConfigProperty(String name, String value, boolean override) {
        if (override || !configProperties.containsKey(name)) {
            configProperties.put(name, value);
        }
    }

    /** Adds the property unless it is already there. */
    public void addConfigPropertyIfNotPresent(String name, String value) {
        addConfigProperty(name, value, false);
    }

    /** @return the classpath path of the template to render */
    protected abstract String getTemplatePath();

    protected void populateVelocityContext(VelocityContext velocityCtx) {
        velocityCtx.put(VAR_ESCAPE, new StringEscapeUtils());
        if (applicationId != null) {
            velocityCtx.put(VAR_APPLICATION_ID, applicationId);
        }
        velocityCtx.put(VAR_CONFIG_PROPERTIES, configProperties);
    }

    /** Clears the per-use state, so that a reused handler starts afresh. */
    protected void initialize() {
        configProperties = new LinkedHashMap<String, String>();
        applicationId = null;
        applicationSwitcherEnabled = false;
    }

    @Override
    public int doStartTag() throws JspException {
        return EVAL_BODY_BUFFERED;
    }

    @Override
    public int doEndTag() throws JspException {
        VelocityContext context = new VelocityContext();
        populateVelocityContext(context);
        ENGINE.getTemplate(getTemplatePath()).merge(context, pageContext.getOut());
        return EVAL_PAGE;
    }

    public void doCatch(Throwable t) throws Throwable {
        throw t;
    }

    public void doFinally() {
        initialize();
    }

    @Override
    public void release() {
        super.release();
        initialize();
    }
}
