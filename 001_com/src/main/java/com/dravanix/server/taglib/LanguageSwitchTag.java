/*
 * Renders a language picker as an inline GET form with an empty action, so submitting reloads the
 * current address. The request's query string is split into parameters and written back as hidden
 * inputs, so the form sends them along with the new lang value. doSelectTag then writes the select
 * list. Supported languages are loaded lazily from the i18nLanguageResolver bean in the Spring
 * root context and kept in a field for the life of the tag instance. Subclasses can override the
 * select rendering, the selected-language lookup and the language set.
 */
package com.dravanix.server.taglib;

import com.dravanix.server.util.RequestUtil;
import com.dravanix.webui.i18n.I18nLanguageResolver;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;
import java.util.Set;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.reference.DefaultEncoder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Taglib which generates language selection elements.
 */
public class LanguageSwitchTag extends TagSupport {

    private static final long serialVersionUID = -6292617180226086121L;
    /**
     * Marked transient because tag handlers are Serializable, which leaves the ESAPI encoder out
     * of the serialized state.
     */
    private final transient Encoder encoder = DefaultEncoder.getInstance();
    private Set<String> supportedLanguages;

    @Override
    public int doStartTag() throws JspException {

        // Write selection elements.
        String queryString = RequestUtil.getOrUpdateCachedQueryString((HttpServletRequest) pageContext.getRequest(), false);
        try {
            JspWriter out = pageContext.getOut();
			out.write("<form name='changeLanguage' method='GET' action='' style='display:inline!important;'>");

            // Keys and values are encoded for an HTML attribute, so quote characters cannot end
            // the single-quoted attribute early.
            Set<RequestUtil.RequestParameter> parameters = RequestUtil.convertQueryStringToSet(queryString);
            for (RequestUtil.RequestParameter p : parameters) {
                out.write("<input type='hidden' name='" + encoder.encodeForHTMLAttribute(p.getKey()) + "' value='"
                        + encoder.encodeForHTMLAttribute(p.getValue()) + "'/>");
            }

            doSelectTag(out);

            out.write("</form>");

        } catch (IOException e) {
            throw new JspException("Can not create language tag", e);
        }

        return SKIP_BODY;
    }

    protected void doSelectTag(JspWriter out) throws IOException {
        // On change, the chosen code is stored in localStorage under "language" and the form named
        // changeLanguage is submitted, which sends lang together with the hidden parameters.
        out.write("<select name='lang' onchange='localStorage.setItem(\"language\", this.value); changeLanguage.submit();' "
                + "style='border: 1px solid #DDD; padding: 0px; font-size: 8pt;'" + ">");
        Set<String> languages = getSupportedLanguages();
        String currentLang = getSelectedLanguage();
        // A response language outside the supported set falls back to "en". If "en" is also
        // missing, no option is marked selected.
        if (!languages.contains(currentLang)) {
            currentLang = "en";
        }
        for (String lang : languages) {
            boolean selected = lang.equals(currentLang);
            out.write("<option value='" + encoder.encodeForHTMLAttribute(lang) + "' " + (selected ? "selected='selected'" : "") + ">"
                    + encoder.encodeForHTML(lang) + "</option>");
        }
        out.write("</select>");
    }

    /**
     * @return The language in which the page is currently displayed.
     */
    protected String getSelectedLanguage() {
        return pageContext.getResponse().getLocale().getLanguage();
    }

    protected WebApplicationContext getWebApplicationContext() {
        // Throws IllegalStateException when no root web application context is registered for the
        // servlet context.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());
    }

    /**
     * The resolver is asked only once per tag instance. Later calls return the cached set, so a
     * reused instance does not see changes in the available languages.
     */
    protected Set<String> getSupportedLanguages() {
        if (supportedLanguages == null) {
            WebApplicationContext appContext = getWebApplicationContext();
            I18nLanguageResolver languageResolver = (I18nLanguageResolver) appContext.getBean("i18nLanguageResolver");
            supportedLanguages = languageResolver.resolveAvailableLanguages();
        }
        return supportedLanguages;
    }
}
