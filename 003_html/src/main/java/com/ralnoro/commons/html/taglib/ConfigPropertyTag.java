/*
 * Tag handler that, on start, passes its name and value to the nearest enclosing LoaderTag and
 * skips its body.
 */
package com.ralnoro.commons.html.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag handler for <code>&lt;sas:config-property name="..." value="..."/&gt;</code>: sets a
 * config property on the enclosing Application.
 */
public class ConfigPropertyTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int doStartTag() throws JspException {
        // Any LoaderTag subclass up the parent chain qualifies.
        LoaderTag loader = (LoaderTag) findAncestorWithClass(this, LoaderTag.class);
        if (loader == null) {
            throw new JspException("config-property must be nested within Application.");
        }
        // The call passes no override, so a name that is already set keeps its first value.
        loader.addConfigProperty(name, value);
        return SKIP_BODY;
    }
}
