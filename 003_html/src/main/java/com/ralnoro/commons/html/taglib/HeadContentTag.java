/*
 * Tag handler that, at its end, stores its buffered body text as the head content of the nearest
 * enclosing ApplicationTag.
 */
package com.ralnoro.commons.html.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag handler for <code>&lt;sas:head-content&gt;</code>: its body becomes the head content of
 * the enclosing Application.
 */
public class HeadContentTag extends BodyTagSupport {

    private static final long serialVersionUID = 1L;

    @Override
    public int doEndTag() throws JspException {
        ApplicationTag application = (ApplicationTag) findAncestorWithClass(this, ApplicationTag.class);
        if (application == null) {
            throw new JspException("head-content must be nested within Application.");
        }
        // When no body content was set, as for an empty tag, the empty string is stored instead.
        application.setHeadContent(getBodyContent() == null ? "" : getBodyContent().getString());
        return EVAL_PAGE;
    }
}
