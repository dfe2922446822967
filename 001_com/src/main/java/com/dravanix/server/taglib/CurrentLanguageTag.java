/*
 * JSP tag that writes the language code of the response locale into the page and skips any body.
 * An I/O failure while writing is rethrown as a JspException.
 */
package com.dravanix.server.taglib;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;

public class CurrentLanguageTag extends TagSupport {

    private static final long serialVersionUID = -6375796742327241265L;

    @Override
    public int doStartTag() throws JspException {
        JspWriter out = pageContext.getOut();

        try {
            out.write(getSelectedLanguage());
        } catch (IOException e) {
            throw new JspException("Can not write locale to response", e);
        }

        return SKIP_BODY;
    }

    private String getSelectedLanguage() {
        // Reads the response locale, so the result follows whatever locale the response was given.
        return pageContext.getResponse().getLocale().getLanguage();
    }

}
