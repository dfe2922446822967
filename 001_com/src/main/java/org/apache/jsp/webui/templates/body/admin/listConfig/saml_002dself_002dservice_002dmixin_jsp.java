/*
 * Renders an HTML fragment for SAML self-service administration: a script block followed by rows
 * of labels, hint icons, certificate text paragraphs and action buttons. _jspService checks the
 * HTTP method and opens a PageContext with an 8192-byte auto-flushing buffer. It then writes fixed
 * markup in document order, calling one private helper for each localized text or encoded
 * attribute. Each helper borrows a tag handler from one of three TagHandlerPool fields, which are
 * created in _jspInit and released in _jspDestroy. A helper returns true when its tag asks to skip
 * the rest of the page, and _jspService then stops writing. On document ready the emitted script
 * loads certificate details from the server and fills empty paragraphs by id, so ids in the markup
 * and in the script's IDS table must stay in step.
 */
package org.apache.jsp.webui.templates.body.admin.listConfig;

import jakarta.el.ExpressionFactory;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspFactory;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.SkipPageException;
import jakarta.servlet.jsp.tagext.BodyTag;
import jakarta.servlet.jsp.tagext.Tag;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.tomcat.InstanceManager;
import org.owasp.esapi.tags.EncodeForHTMLAttributeTag;
import org.springframework.web.servlet.tags.MessageTag;

/**
 * One servlet instance serves all requests to this fragment, possibly at the same time.
 * Per-request state therefore lives in locals and the PageContext. Only the three pools and the
 * two lazily built objects are shared between threads.
 */
public final class saml_002dself_002dservice_002dmixin_jsp extends HttpJspBase implements JspSourceDependent,
        JspSourceImports, JspSourceDirectives {

    /**
     * Shared by every request: it creates and releases the page context and gives access to the
     * application's JSP context for the expression factory.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Returned by getDependants. Nothing in this class assigns it, so it stays null.
     */
    private static Map<String, Long> _jspx_dependants;

    /**
     * Package imports reported through getPackageImports. The static block fills it once with
     * three jakarta packages.
     */
    private static final Set<String> _jspx_imports_packages;

    /**
     * Reported through getClassImports; the static block sets it to null.
     */
    private static final Set<String> _jspx_imports_classes;

    static {
        // A capacity of 4 holds the three entries added below without resizing. LinkedHashSet
        // keeps them in the order they were added.
        _jspx_imports_packages = new LinkedHashSet<>(4);
        _jspx_imports_packages.add("jakarta.servlet");
        _jspx_imports_packages.add("jakarta.servlet.http");
        _jspx_imports_packages.add("jakarta.servlet.jsp");
        // No single-class imports are recorded, so getClassImports returns null rather than an
        // empty set. Any caller must allow for null.
        _jspx_imports_classes = null;
    }

    /**
     * Pool for spring:message handlers that set only a code. It serves the helpers for the loading
     * text, the descriptions, the button captions and both outdated-certificate warnings.
     */
    private TagHandlerPool _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody;
    /**
     * Pool for spring:message handlers that set both a code and htmlEscape. Only the six hint
     * helpers use it, and each of their messages is written inside a double-quoted title
     * attribute.
     */
    private TagHandlerPool _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody;
    /**
     * Pool for the ESAPI attribute-encoding handlers that wrap the two onclick scripts; only the
     * two esapi helpers borrow from it.
     */
    private TagHandlerPool _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute;

    /**
     * Built lazily in _jsp_getExpressionFactory. It is volatile so that a thread seeing a non-null
     * value also sees the fully built object.
     */
    private volatile ExpressionFactory _el_expressionfactory;
    /**
     * Built lazily in _jsp_getInstanceManager and volatile for the same reason as the expression
     * factory.
     */
    private volatile InstanceManager _jsp_instancemanager;

    /**
     * Returns the static dependants map, which is null here.
     */
    public Map<String, Long> getDependants() {
        return _jspx_dependants;
    }

    /**
     * Returns the live set built in the static block, not a copy.
     */
    public Set<String> getPackageImports() {
        return _jspx_imports_packages;
    }

    public Set<String> getClassImports() {
        return _jspx_imports_classes;
    }

    /**
     * Returning false lets an EL name that resolves to nothing evaluate without an error. Coerced
     * to String, such a value becomes empty. For example, an unset baseUrl makes both URLs below
     * start at /webui/admin/samlSelfService, relative to the host.
     */
    public boolean getErrorOnELNotFound() {
        return false;
    }

    /**
     * Double-checked locking. The unsynchronized test avoids the lock once the value is set. The
     * second test inside the lock stops two racing threads from both building it. The factory
     * comes from the JSP application context of this servlet's ServletContext.
     */
    public ExpressionFactory _jsp_getExpressionFactory() {
        if (_el_expressionfactory == null) {
            synchronized (this) {
                if (_el_expressionfactory == null) {
                    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext())
                            .getExpressionFactory();
                }
            }
        }
        return _el_expressionfactory;
    }

    /**
     * Same double-checked pattern as the expression factory. It yields the InstanceManager tied to
     * this servlet's configuration.
     */
    public InstanceManager _jsp_getInstanceManager() {
        if (_jsp_instancemanager == null) {
            synchronized (this) {
                if (_jsp_instancemanager == null) {
                    _jsp_instancemanager = InstanceManagerFactory
                            .getInstanceManager(getServletConfig());
                }
            }
        }
        return _jsp_instancemanager;
    }

    /**
     * Creates the three pools before any request is served. The helpers call get on these fields,
     * so if this had not run they would fail with a NullPointerException.
     */
    public void _jspInit() {
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases the handlers still held by each of the three pools. No request may render this
     * fragment after this point.
     */
    public void _jspDestroy() {
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.release();
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.release();
        _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute.release();
    }

    /**
     * Writes the fragment for one request. Method checks come first, then page context setup, then
     * markup and tag helpers in document order. If any helper returns true, the method returns at
     * once and the remaining markup is never written. The finally block still releases the page
     * context.
     */
    public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

        // Error dispatches skip the method check, so the fragment can render inside an error page
        // whatever method the failed request used.
        if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
            final String _jspx_method = request.getMethod();
            // OPTIONS is answered with only an Allow header and an empty body; nothing below runs.
            if ("OPTIONS".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                return;
            }
            // Any other verb, for example PUT or DELETE, gets status 405 with the same Allow
            // header and no page output.
            if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
                return;
            }
        }

        final PageContext pageContext;
        JspWriter out = null;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;


        try {
            // The content type is set before the page context and writer exist, so it is in place
            // before any body byte is buffered.
            response.setContentType("text/html");
            // The arguments are: no error page URL, a session is required, an 8192-byte buffer,
            // and auto-flush on. With auto-flush the buffer is sent to the client when it fills
            // instead of raising an overflow error. Markup written after that point cannot be
            // discarded by the catch block.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        null, true, 8192, true);
            _jspx_page_context = pageContext;
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            // All markup goes through this buffered writer. A copy is kept in _jspx_out so the
            // catch block can reach the writer, since out is not known to be set there.
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // The script block defines the functions that the onclick attributes further down
            // call. Its ready handler fills the paragraphs rendered later in this fragment.
            out.write("<script id=\"samlSelfServiceScript\" type=\"text/javascript\">\n");
            out.write("  /* \n");
            out.write("    If you happen to find this code, I want to let you know that I am aware\n");
            out.write("    of my sins and I never wanted it to end like this :(\n");
            out.write("  */\n");
            // CSS class added to or removed from the download and remove buttons to mark them as
            // unavailable.
            out.write("  const DISABLED_CLASS = 'disabled';\n");
            // The base URL is the EL value of baseUrl followed by a fixed path. Every AJAX call
            // appends its own suffix, for example '/certificateDetails'. The value is written
            // unchanged inside a JavaScript template literal.
            out.write("  const BASE_SAML_SELF_SERVICE_URL = `");
            out.write((String) PageContextImpl.proprietaryEvaluate("${baseUrl}", String.class, _jspx_page_context, null));
            out.write("/webui/admin/samlSelfService`;\n");
            out.write("\n");
            // Maps logical names to DOM ids. Five of them match elements rendered later in this
            // fragment. The two metadata ids are not rendered here, so they are looked up in
            // whatever page includes this fragment.
            out.write("  const IDS = {\n");
            out.write("    RELYING_PARTY_CERTIFICATE_VALIDITY_INTERVAL: 'relyingPartyCertificateValidityIntervalText',\n");
            out.write("    ASSERTING_PARTY_CERTIFICATE_INFO: 'assertingPartyCertificateInfoText',\n");
            out.write("    ASSERTING_PARTY_CERTIFICATE_VALIDITY_INTERVAL: 'assertingPartyCertificateValidityIntervalText',\n");
            out.write("    DOWNLOAD_RP_CERTIFICATE_BUTTON: 'downloadRpCertificateButton',\n");
            out.write("    REMOVE_RELYING_PARTY_CREDENTIALS_BUTTON: 'removeRelyingPartyCredentialsButton',\n");
            out.write("    SAML_IDP_METADATA_FILE: 'valuesftapisamlidpmetadatafile',\n");
            out.write("    SAML_IDP_METADATA_URL: 'valuesftapisamlidpmetadataurl'\n");
            out.write("  };\n");
            out.write("\n");
            // Holds {observedInputId, observedInputValue} pairs captured once on document ready.
            // isStateDirty compares current values against them.
            out.write("  const observedInputsInitialValues = [];\n");
            // Flipped on each click of the manual-upload label. After an even number of clicks it
            // is false again and counts as clean.
            out.write("  let samlCheckboxDirty = false;\n");
            out.write("  \n");
            // On ready, certificate details are requested first and then the initial input values
            // are snapshotted. Values changed before ready runs become the baseline, not a change.
            out.write("  $(document).ready(function () {\n");
            out.write("    fetchSamlCertificateDetails();\n");
            out.write("\n");
            out.write("    const observedInputs = [\n");
            out.write("      IDS.SAML_IDP_METADATA_FILE,\n");
            out.write("      IDS.SAML_IDP_METADATA_URL\n");
            out.write("    ];\n");
            out.write("\n");
            // For each observed id, the current value is stored and an input listener re-checks
            // dirtiness on every keystroke or paste. If no element matches, .val() yields
            // undefined both now and later, so that entry never reads as dirty.
            out.write("    observedInputs.forEach(observedInputId => {\n");
            out.write("      const selector = '#' + observedInputId;\n");
            out.write("      const observedInputValue = $(selector).val();\n");
            out.write("      observedInputsInitialValues.push({observedInputId, observedInputValue});\n");
            out.write("\n");
            out.write("      $(selector).on(\"input\", function () {\n");
            out.write("        handleObservedInput(selector, $(this).val());\n");
            out.write("      });\n");
            out.write("    });\n");
            out.write("\n");
            // The label must exist when ready runs; otherwise querySelector returns null and
            // addEventListener throws. The flag is toggled before the warnings are refreshed, so
            // the refresh sees the new state.
            out.write("    document.querySelector('label[for=\"valuesftapisamluploadmetadatamanualenabled1\"]').addEventListener('click', function() {\n");
            out.write("      toggleCheckboxDirtyState();\n");
            out.write("      handleObservedInput();\n");
            out.write("    });\n");
            out.write("  });\n");
            out.write("  \n");
            // The only writer of samlCheckboxDirty. It negates rather than sets the flag, so it
            // depends on being called exactly once per click.
            out.write("  function toggleCheckboxDirtyState() {\n");
            out.write("    samlCheckboxDirty = !samlCheckboxDirty;\n");
            out.write("  }\n");
            out.write("\n");
            // Shows each element with class ap-warning-span inline when the form is dirty and
            // hides it otherwise. These include the two outdated-certificate warnings rendered
            // below. isStateDirty is re-evaluated once per element, which gives the same answer
            // for all of them.
            out.write("  function handleObservedInput() {\n");
            out.write("    Array.from(document.getElementsByClassName('ap-warning-span')).forEach(\n");
            out.write("        el => {\n");
            out.write("          if (isStateDirty()) {\n");
            out.write("            el.style.display = 'inline'\n");
            out.write("          } else {\n");
            out.write("            el.style.display = 'none'\n");
            out.write("          }\n");
            out.write("        }\n");
            out.write("    );\n");
            out.write("  }\n");
            out.write("\n");
            // Dirty when any observed input differs from its snapshot under strict comparison, or
            // when the checkbox flag is set. Example: the snapshot is 'x' and the user types 'xy',
            // then deletes back to 'x'. some() finds no difference, so with the flag false the
            // state is clean and the warnings hide again.
            out.write("  function isStateDirty() {\n");
            out.write("    const isObservedInputsDirty = observedInputsInitialValues.some(input => {\n");
            out.write("      const selector = '#' + input.observedInputId;\n");
            out.write("      const currentValue = $(selector).val();\n");
            out.write("      return input.observedInputValue !== currentValue;\n");
            out.write("    });\n");
            out.write("    return isObservedInputsDirty || samlCheckboxDirty\n");
            out.write("  }\n");
            out.write("\n");
            // String replace with a string pattern changes only the first match, so 'A - B - C'
            // becomes 'A - <br/>B - C'. Text without ' - ' is returned unchanged. The argument
            // must be a string, because undefined has no includes method.
            out.write("  function addLineBreaks(text) {\n");
            out.write("    return text.includes(' - ') ? text.replace(' - ', ' - <br/>') : text;\n");
            out.write("  }\n");
            out.write("\n");
            // Writes through innerHTML, so the <br/> added by addLineBreaks renders as a line
            // break. Any markup in the server's text is interpreted as HTML as well. A missing id
            // makes getElementById return null and this line throw.
            out.write("  function updateInnerText(id, text) {\n");
            out.write("    document.getElementById(id).innerHTML = text;\n");
            out.write("  }\n");
            out.write("\n");
            // classList.toggle with a second argument forces the state whatever the current one
            // is: true adds 'disabled' and false removes it.
            out.write("  function updateDisabledStatus(id, isDisabled) {\n");
            out.write("    document.getElementById(id).classList.toggle(DISABLED_CLASS, isDisabled);\n");
            out.write("  }\n");
            out.write("\n");
            // useLineBreaks defaults to false, so text is passed through unchanged unless a caller
            // asks for the break.
            out.write("  function updateText(id, text, useLineBreaks = false) {\n");
            out.write("    if (useLineBreaks) {\n");
            out.write("      text = addLineBreaks(text);\n");
            out.write("    }\n");
            out.write("    updateInnerText(id, text);\n");
            out.write("  }\n");
            out.write("\n");
            // Both buttons follow one flag: false adds 'disabled' to each, true removes it. The
            // regenerate button has no id and is never changed here.
            out.write("  function updateButtonStatus(isAvailable) {\n");
            out.write("    updateDisabledStatus(IDS.DOWNLOAD_RP_CERTIFICATE_BUTTON, !isAvailable);\n");
            out.write("    updateDisabledStatus(IDS.REMOVE_RELYING_PARTY_CREDENTIALS_BUTTON, !isAvailable);\n");
            out.write("  }\n");
            out.write("\n");
            // GETs the details and fills the three paragraphs. Both validity intervals get a break
            // after the first ' - ', while the certificate info does not. The jQuery success
            // callback runs only for a successful response, so on failure the paragraphs and
            // buttons keep their previous state.
            out.write("  function fetchSamlCertificateDetails() {\n");
            out.write("    $.get(BASE_SAML_SELF_SERVICE_URL + '/certificateDetails', function (data) {\n");
            out.write("      updateText(IDS.RELYING_PARTY_CERTIFICATE_VALIDITY_INTERVAL,\n");
            out.write("          data.relyingPartyCertificateValidityInterval, true);\n");
            out.write("      updateText(IDS.ASSERTING_PARTY_CERTIFICATE_INFO, data.assertingPartyCertificateInfo);\n");
            out.write("      updateText(IDS.ASSERTING_PARTY_CERTIFICATE_VALIDITY_INTERVAL,\n");
            out.write("          data.assertingPartyCertificateValidityInterval, true);\n");
            out.write("      updateButtonStatus(data.isRelyingPartyCertificateAvailable);\n");
            out.write("    });\n");
            out.write("  }\n");
            out.write("\n");
            // While an action is in flight, this disables both buttons and puts the localized
            // loading text in the relying-party interval paragraph. A later
            // fetchSamlCertificateDetails overwrites both.
            out.write("  function displayLoadingStatus() {\n");
            out.write("    const buttons = [\n");
            out.write("      IDS.DOWNLOAD_RP_CERTIFICATE_BUTTON,\n");
            out.write("      IDS.REMOVE_RELYING_PARTY_CREDENTIALS_BUTTON\n");
            out.write("    ];\n");
            out.write("\n");
            out.write("    buttons.forEach(buttonId => updateDisabledStatus(buttonId, true));\n");
            out.write("\n");
            out.write("    document.getElementById(\n");
            // The loading message is written between single quotes in the script, so its text
            // becomes part of a JavaScript string literal.
            out.write("        IDS.RELYING_PARTY_CERTIFICATE_VALIDITY_INTERVAL).innerHTML = '");
            // The helper writes its message straight into the buffered output. A true result means
            // the tag requested SKIP_PAGE. In that case nothing further is written, including the
            // rest of the script and the closing script tag.
            if (_jspx_meth_spring_005fmessage_005f0(_jspx_page_context))
                return;
            out.write("';\n");
            out.write("  }\n");
            out.write("\n");
            // POSTs to the base URL plus the given suffix. Only after success, it waits 200 ms and
            // then reloads the details, so the paragraphs and buttons reflect the server's state
            // after the action.
            out.write("  function handleRelyingPartyAction(actionUrl) {\n");
            out.write("    displayLoadingStatus();\n");
            out.write("    $.post(BASE_SAML_SELF_SERVICE_URL + actionUrl, function () {\n");
            out.write("      setTimeout(fetchSamlCertificateDetails, 200);\n");
            out.write("    });\n");
            out.write("  }\n");
            out.write("\n");
            // Called from the onclick attributes of the regenerate and remove buttons. Each one
            // only supplies the URL suffix for handleRelyingPartyAction.
            out.write("  const regenerateRelyingPartyCredentials = () => handleRelyingPartyAction(\n");
            out.write("      '/generateRpKeypairAndCertificate');\n");
            out.write("  const removeRelyingPartyCredentials = () => handleRelyingPartyAction(\n");
            out.write("      '/removeRpKeypairAndCertificate');\n");
            out.write("</script>\n");
            out.write("\n");
            // First row: asserting-party certificate info. Its paragraph starts empty and the
            // script fills it once the GET succeeds.
            out.write("<div class=\"row form-group\">\n");
            out.write("    <div class=\"col-md-7 saml-self-service-label\">\n");
            out.write("        <label class=\"control-label main-content-width-max\">\n");
            out.write("            <div class=\"config-form-form-group\">\n");
            out.write("                ");
            if (_jspx_meth_spring_005fmessage_005f1(_jspx_page_context))
                return;
            out.write("\n");
            out.write("            </div>\n");
            out.write("            <a class=\"fa fa-question-circle tooltipInsert\"\n");
            // The hint lands inside a double-quoted title attribute, which is why every hint
            // helper borrows from the pool whose handlers set htmlEscape.
            out.write("               title=\"");
            if (_jspx_meth_spring_005fmessage_005f2(_jspx_page_context))
                return;
            out.write("\"></a>\n");
            out.write("        </label>\n");
            out.write("    </div>\n");
            out.write("    <div class=\"col col-md-5\">\n");
            // This id must match IDS.ASSERTING_PARTY_CERTIFICATE_INFO. If either side is renamed,
            // getElementById returns null and updateInnerText throws inside the GET callback.
            out.write("        <p id=\"assertingPartyCertificateInfoText\"></p>\n");
            // Warning span shown or hidden by handleObservedInput. The info row and the interval
            // row both use the same outdated-certificate message key.
            out.write("        <span class=\"ap-warning-span\">");
            if (_jspx_meth_spring_005fmessage_005f3(_jspx_page_context))
                return;
            out.write("</span>\n");
            out.write("    </div>\n");
            out.write("</div>\n");
            out.write("\n");
            // Second row: asserting-party validity interval. The script inserts a break after the
            // first ' - ' of its text.
            out.write("<div class=\"row form-group\">\n");
            out.write("    <div class=\"col-md-7 saml-self-service-label\">\n");
            out.write("        <label class=\"control-label main-content-width-max\">\n");
            out.write("            <div class=\"config-form-form-group\">\n");
            out.write("                ");
            if (_jspx_meth_spring_005fmessage_005f4(_jspx_page_context))
                return;
            out.write("\n");
            out.write("            </div>\n");
            out.write("            <a class=\"fa fa-question-circle tooltipInsert\"\n");
            out.write("               title=\"");
            if (_jspx_meth_spring_005fmessage_005f5(_jspx_page_context))
                return;
            out.write("\"></a>\n");
            out.write("        </label>\n");
            out.write("    </div>\n");
            out.write("    <div class=\"col col-md-5\">\n");
            out.write("        <p id=\"assertingPartyCertificateValidityIntervalText\"></p>\n");
            out.write("        <span class=\"ap-warning-span\">");
            if (_jspx_meth_spring_005fmessage_005f6(_jspx_page_context))
                return;
            out.write("</span>\n");
            out.write("    </div>\n");
            out.write("</div>\n");
            out.write("\n");
            // Divides the asserting-party rows above from the relying-party actions below.
            out.write("<hr id=\"saml-self-service-divider\"/>\n");
            out.write("\n");
            out.write("<div class=\"row form-group\">\n");
            out.write("    <div class=\"col-md-7\">\n");
            out.write("        <label class=\"control-label main-content-width-max\">\n");
            out.write("            <div class=\"config-form-form-group\">\n");
            out.write("                ");
            if (_jspx_meth_spring_005fmessage_005f7(_jspx_page_context))
                return;
            out.write("\n");
            out.write("            </div>\n");
            out.write("            <a class=\"fa fa-question-circle tooltipInsert\"\n");
            out.write("               title=\"");
            if (_jspx_meth_spring_005fmessage_005f8(_jspx_page_context))
                return;
            out.write("\"></a>\n");
            out.write("        </label>\n");
            out.write("    </div>\n");
            out.write("    <div class=\"col col-md-5\">\n");
            // Regenerate button: href '#' with the action in onclick. It has no id, so
            // updateButtonStatus and displayLoadingStatus leave it enabled.
            out.write("        <a href=\"#\"\n");
            out.write("           onclick=\"\n");
            out.write("           ");
            // The call text regenerateRelyingPartyCredentials(); passes through the ESAPI
            // attribute-encoding tag before it reaches the onclick attribute.
            if (_jspx_meth_esapi_005fencodeForHTMLAttribute_005f0(_jspx_page_context))
                return;
            out.write("\"\n");
            out.write("           class=\"btn btn-primary btn-block\">");
            if (_jspx_meth_spring_005fmessage_005f9(_jspx_page_context))
                return;
            out.write("</a>\n");
            out.write("    </div>\n");
            out.write("</div>\n");
            out.write("\n");
            out.write("<div class=\"row form-group\">\n");
            out.write("    <div class=\"col-md-7\">\n");
            out.write("        <label class=\"control-label main-content-width-max\">\n");
            out.write("            <div class=\"config-form-form-group\">\n");
            out.write("                ");
            if (_jspx_meth_spring_005fmessage_005f10(_jspx_page_context))
                return;
            out.write("\n");
            out.write("            </div>\n");
            out.write("            <a class=\"fa fa-question-circle tooltipInsert\"\n");
            out.write("               title=\"");
            if (_jspx_meth_spring_005fmessage_005f11(_jspx_page_context))
                return;
            out.write("\"></a>\n");
            out.write("        </label>\n");
            out.write("    </div>\n");
            out.write("    <div class=\"col col-md-5\">\n");
            // Download is a plain link to baseUrl plus the download path, not an AJAX call. The id
            // on the next line lets the script toggle 'disabled' on it.
            out.write("        <a href=\"");
            out.write((String) PageContextImpl.proprietaryEvaluate("${baseUrl}", String.class, _jspx_page_context, null));
            out.write("/webui/admin/samlSelfService/downloadRpCertificate\"\n");
            out.write("           id=\"downloadRpCertificateButton\"\n");
            out.write("           class=\"btn btn-primary btn-block\">");
            if (_jspx_meth_spring_005fmessage_005f12(_jspx_page_context))
                return;
            out.write("</a>\n");
            out.write("    </div>\n");
            out.write("</div>\n");
            out.write("\n");
            out.write("<div class=\"row form-group\">\n");
            out.write("    <div class=\"col-md-7\">\n");
            out.write("        <label class=\"control-label main-content-width-max\">\n");
            out.write("            <div class=\"config-form-form-group\">\n");
            out.write("                ");
            if (_jspx_meth_spring_005fmessage_005f13(_jspx_page_context))
                return;
            out.write("\n");
            out.write("            </div>\n");
            out.write("            <a class=\"fa fa-question-circle tooltipInsert\"\n");
            out.write("               title=\"");
            if (_jspx_meth_spring_005fmessage_005f14(_jspx_page_context))
                return;
            out.write("\"></a>\n");
            out.write("        </label>\n");
            out.write("    </div>\n");
            out.write("    <div class=\"col col-md-5\">\n");
            // Remove button: like regenerate, but it has an id. The script therefore disables it
            // while an action loads and when no relying-party certificate is available.
            out.write("        <a href=\"#\"\n");
            out.write("           id=\"removeRelyingPartyCredentialsButton\"\n");
            out.write("           onclick=\"\n");
            out.write("           ");
            // The call text removeRelyingPartyCredentials(); passes through the same kind of
            // encoding tag as the regenerate button.
            if (_jspx_meth_esapi_005fencodeForHTMLAttribute_005f1(_jspx_page_context))
                return;
            out.write("\"\n");
            out.write("           class=\"btn btn-primary btn-block\">");
            if (_jspx_meth_spring_005fmessage_005f15(_jspx_page_context))
                return;
            out.write("</a>\n");
            out.write("    </div>\n");
            out.write("</div>\n");
            out.write("\n");
            out.write("<div class=\"row form-group\">\n");
            out.write("    <div class=\"col-md-7 saml-self-service-label\">\n");
            out.write("        <label class=\"control-label main-content-width-max\">\n");
            out.write("            <div class=\"config-form-form-group\">\n");
            out.write("                ");
            // Last row: relying-party validity interval. Its paragraph is filled only by the
            // script.
            if (_jspx_meth_spring_005fmessage_005f16(_jspx_page_context))
                return;
            out.write("\n");
            out.write("            </div>\n");
            out.write("            <a class=\"fa fa-question-circle tooltipInsert\"\n");
            out.write("               title=\"");
            if (_jspx_meth_spring_005fmessage_005f17(_jspx_page_context))
                return;
            out.write("\"></a>\n");
            out.write("        </label>\n");
            out.write("    </div>\n");
            out.write("    <div class=\"col col-md-5\">\n");
            // Filled by the script with the relying-party validity interval. During a regenerate
            // or remove it shows the loading text instead.
            out.write("        <p id=\"relyingPartyCertificateValidityIntervalText\"></p>\n");
            out.write("    </div>\n");
            out.write("</div>");
        } catch (Throwable t) {
            // Any throwable from writing or from a tag ends up here. A SkipPageException is
            // treated as a normal early end and is not reported.
            if (!(t instanceof SkipPageException)){
                out = _jspx_out;
                // With no buffer there is nothing to discard. If bytes have already reached the
                // client, the rest of the buffer is flushed. Otherwise the buffer is cleared so an
                // error page starts from an empty response. An IOException from either is dropped
                // so that the original error is the one reported.
                if (out != null && out.getBufferSize() != 0)
                    try {
                        if (response.isCommitted()) {
                            out.flush();
                        } else {
                            out.clearBuffer();
                        }
                    } catch (IOException e) {}
                // handlePageException forwards to an error page or rethrows. The ServletException
                // branch covers a failure before the page context was obtained, for example inside
                // getPageContext.
                if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
                else throw new ServletException(t);
            }
        } finally {
            // Runs on every exit, including the early returns after a helper reports SKIP_PAGE, so
            // each page context obtained above is handed back to the factory.
            _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }

    /**
     * Renders the loading text key into the current writer. It takes a handler from the code-only
     * pool, runs its start and end tags, and returns true only when doEndTag asks to skip the rest
     * of the page. On that path the handler is not handed back to the pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f0(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f0 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        // The page context is set before the code so the tag can reach the request, its message
        // source and the writer. A null parent marks it as a top-level tag.
        _jspx_th_spring_005fmessage_005f0.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f0.setParent(null);
        _jspx_th_spring_005fmessage_005f0.setCode("config.property.dravanix.saml.selfService.loading");
        // Counts body writers pushed for this tag. A tag with no body never pushes one, so the
        // count stays 0 and the catch loop pops nothing.
        final int[] _jspx_push_body_count_spring_005fmessage_005f0 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f0.doStartTag();
            // doStartTag's result is ignored because the tag has no body. Only doEndTag decides
            // whether page output continues.
            if (_jspx_th_spring_005fmessage_005f0.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            // Post-decrement pops exactly as many writers as were pushed. With a count of 2 the
            // loop runs with values 2 and 1, then stops at 0.
            while (_jspx_push_body_count_spring_005fmessage_005f0[0]-- > 0)
                _jspx_page_context.popBody();
            // Hands the error to the tag. If doCatch rethrows, the reuse call below is skipped and
            // the error reaches _jspService's catch block.
            _jspx_th_spring_005fmessage_005f0.doCatch(_jspx_exception);
        } finally {
            // doFinally runs on every path, including the early return above, so the tag can clear
            // per-use state before the pool hands it out again.
            _jspx_th_spring_005fmessage_005f0.doFinally();
        }
        // Reached only after a normal end tag or an error that doCatch did not rethrow. The
        // handler returns to the code-only pool for a later request.
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f0);
        return false;
    }

    /**
     * Description for the asserting-party info row, taken from the code-only pool. It follows the
     * same get, run and reuse sequence as the loading helper.
     */
    private boolean _jspx_meth_spring_005fmessage_005f1(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f1 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f1.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f1.setParent(null);
        _jspx_th_spring_005fmessage_005f1.setCode("config.property.dravanix.saml.selfService.ap.certificate.info.description");
        final int[] _jspx_push_body_count_spring_005fmessage_005f1 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f1.doStartTag();
            if (_jspx_th_spring_005fmessage_005f1.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f1[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f1.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f1.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f1);
        return false;
    }

    /**
     * Hint for the info row, placed in a title attribute. It borrows from the htmlEscape pool, so
     * a handler from that pool always carries the escape setting.
     */
    private boolean _jspx_meth_spring_005fmessage_005f2(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f2 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f2.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f2.setParent(null);
        _jspx_th_spring_005fmessage_005f2.setCode("config.property.dravanix.saml.selfService.ap.certificate.info.hint");
        // Escaping turns characters such as a double quote or less-than sign into entities, so a
        // double quote in the message does not end the title attribute.
        _jspx_th_spring_005fmessage_005f2.setHtmlEscape(true);
        final int[] _jspx_push_body_count_spring_005fmessage_005f2 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f2.doStartTag();
            if (_jspx_th_spring_005fmessage_005f2.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f2[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f2.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f2.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f2);
        return false;
    }

    /**
     * Outdated warning for the info row. The helper for the interval row resolves the same key, so
     * the two spans show identical text.
     */
    private boolean _jspx_meth_spring_005fmessage_005f3(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f3 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f3.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f3.setParent(null);
        _jspx_th_spring_005fmessage_005f3.setCode("config.property.dravanix.saml.selfService.ap.certificate.info.outdated");
        final int[] _jspx_push_body_count_spring_005fmessage_005f3 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f3.doStartTag();
            if (_jspx_th_spring_005fmessage_005f3.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f3[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f3.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f3.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f3);
        return false;
    }

    /**
     * Description for the asserting-party validity interval row, from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f4(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f4 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f4.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f4.setParent(null);
        _jspx_th_spring_005fmessage_005f4.setCode("config.property.dravanix.saml.selfService.ap.certificate.interval.description");
        final int[] _jspx_push_body_count_spring_005fmessage_005f4 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f4.doStartTag();
            if (_jspx_th_spring_005fmessage_005f4.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f4[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f4.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f4.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f4);
        return false;
    }

    /**
     * Hint for the interval row. Like every hint helper it uses the htmlEscape pool and sets
     * htmlEscape before running the tag.
     */
    private boolean _jspx_meth_spring_005fmessage_005f5(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f5 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f5.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f5.setParent(null);
        _jspx_th_spring_005fmessage_005f5.setCode("config.property.dravanix.saml.selfService.ap.certificate.interval.hint");
        _jspx_th_spring_005fmessage_005f5.setHtmlEscape(true);
        final int[] _jspx_push_body_count_spring_005fmessage_005f5 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f5.doStartTag();
            if (_jspx_th_spring_005fmessage_005f5.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f5[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f5.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f5.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f5);
        return false;
    }

    /**
     * Outdated warning for the interval row. It repeats the key used by the info row's warning and
     * is shown and hidden together with it.
     */
    private boolean _jspx_meth_spring_005fmessage_005f6(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f6 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f6.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f6.setParent(null);
        _jspx_th_spring_005fmessage_005f6.setCode("config.property.dravanix.saml.selfService.ap.certificate.info.outdated");
        final int[] _jspx_push_body_count_spring_005fmessage_005f6 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f6.doStartTag();
            if (_jspx_th_spring_005fmessage_005f6.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f6[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f6.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f6.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f6);
        return false;
    }

    /**
     * Description for the regenerate row, from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f7(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f7 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f7.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f7.setParent(null);
        _jspx_th_spring_005fmessage_005f7.setCode("config.property.dravanix.saml.selfService.rp.credentials.regenerate.description");
        final int[] _jspx_push_body_count_spring_005fmessage_005f7 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f7.doStartTag();
            if (_jspx_th_spring_005fmessage_005f7.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f7[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f7.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f7.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f7);
        return false;
    }

    /**
     * Hint for the regenerate row, escaped for its title attribute.
     */
    private boolean _jspx_meth_spring_005fmessage_005f8(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f8 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f8.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f8.setParent(null);
        _jspx_th_spring_005fmessage_005f8.setCode("config.property.dravanix.saml.selfService.rp.credentials.regenerate.hint");
        _jspx_th_spring_005fmessage_005f8.setHtmlEscape(true);
        final int[] _jspx_push_body_count_spring_005fmessage_005f8 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f8.doStartTag();
            if (_jspx_th_spring_005fmessage_005f8.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f8[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f8.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f8.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f8);
        return false;
    }

    /**
     * Writes the regenerate call text through the ESAPI attribute-encoding tag. Unlike the message
     * helpers it has a body, so it follows the full body protocol. It has no try block, so an
     * exception skips both popBody and the pool reuse and goes straight to _jspService.
     */
    private boolean _jspx_meth_esapi_005fencodeForHTMLAttribute_005f0(final PageContext _jspx_page_context)
                throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  esapi:encodeForHTMLAttribute
        EncodeForHTMLAttributeTag _jspx_th_esapi_005fencodeForHTMLAttribute_005f0 = (EncodeForHTMLAttributeTag) _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute.get(EncodeForHTMLAttributeTag.class);
        _jspx_th_esapi_005fencodeForHTMLAttribute_005f0.setPageContext(_jspx_page_context);
        _jspx_th_esapi_005fencodeForHTMLAttribute_005f0.setParent(null);
        int _jspx_eval_esapi_005fencodeForHTMLAttribute_005f0 = _jspx_th_esapi_005fencodeForHTMLAttribute_005f0.doStartTag();
        // SKIP_BODY means nothing from the body is written and only the end tag runs.
        if (_jspx_eval_esapi_005fencodeForHTMLAttribute_005f0 != Tag.SKIP_BODY) {
            // the body goes to a buffer unless the tag asks for it to be included directly
            if (_jspx_eval_esapi_005fencodeForHTMLAttribute_005f0 != Tag.EVAL_BODY_INCLUDE) {
                // For a buffered body, a fresh body writer is pushed and given to the tag. The
                // literal text then goes into the tag's buffer, and the tag decides what reaches
                // the attribute.
                out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context,
                        _jspx_th_esapi_005fencodeForHTMLAttribute_005f0);
            }
            // The body is written once per pass. A doAfterBody result of EVAL_BODY_AGAIN writes it
            // again; any other result ends the loop.
            do {
                out.write("regenerateRelyingPartyCredentials();");
                int evalDoAfterBody = _jspx_th_esapi_005fencodeForHTMLAttribute_005f0.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_esapi_005fencodeForHTMLAttribute_005f0 != Tag.EVAL_BODY_INCLUDE) {
                // Pops the body writer and restores the enclosing one, pairing with
                // startBufferedBody above.
                out = _jspx_page_context.popBody();
            }
        }
        // A SKIP_PAGE from the end tag makes _jspService stop, and the handler is then not handed
        // back to the pool.
        if (_jspx_th_esapi_005fencodeForHTMLAttribute_005f0.doEndTag() == Tag.SKIP_PAGE) {
            return true;
        }
        _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute.reuse(_jspx_th_esapi_005fencodeForHTMLAttribute_005f0);
        return false;
    }

    /**
     * Caption for the regenerate button, from the code-only pool, written as the link text rather
     * than inside an attribute.
     */
    private boolean _jspx_meth_spring_005fmessage_005f9(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f9 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f9.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f9.setParent(null);
        _jspx_th_spring_005fmessage_005f9.setCode("config.property.dravanix.saml.selfService.rp.credentials.regenerate.button");
        final int[] _jspx_push_body_count_spring_005fmessage_005f9 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f9.doStartTag();
            if (_jspx_th_spring_005fmessage_005f9.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f9[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f9.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f9.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f9);
        return false;
    }

    /**
     * Description for the download row, from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f10(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f10 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f10.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f10.setParent(null);
        _jspx_th_spring_005fmessage_005f10.setCode("config.property.dravanix.saml.selfService.rp.certificate.download.description");
        final int[] _jspx_push_body_count_spring_005fmessage_005f10 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f10.doStartTag();
            if (_jspx_th_spring_005fmessage_005f10.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f10[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f10.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f10.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f10);
        return false;
    }

    /**
     * Hint for the download row, escaped because it sits inside a title attribute.
     */
    private boolean _jspx_meth_spring_005fmessage_005f11(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f11 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f11.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f11.setParent(null);
        _jspx_th_spring_005fmessage_005f11.setCode("config.property.dravanix.saml.selfService.rp.certificate.download.hint");
        _jspx_th_spring_005fmessage_005f11.setHtmlEscape(true);
        final int[] _jspx_push_body_count_spring_005fmessage_005f11 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f11.doStartTag();
            if (_jspx_th_spring_005fmessage_005f11.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f11[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f11.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f11.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f11);
        return false;
    }

    /**
     * Caption for the download link, written as link text from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f12(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f12 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f12.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f12.setParent(null);
        _jspx_th_spring_005fmessage_005f12.setCode("config.property.dravanix.saml.selfService.rp.certificate.download.button");
        final int[] _jspx_push_body_count_spring_005fmessage_005f12 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f12.doStartTag();
            if (_jspx_th_spring_005fmessage_005f12.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f12[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f12.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f12.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f12);
        return false;
    }

    /**
     * Description for the removal row, from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f13(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f13 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f13.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f13.setParent(null);
        _jspx_th_spring_005fmessage_005f13.setCode("config.property.dravanix.saml.selfService.rp.certificate.removal.description");
        final int[] _jspx_push_body_count_spring_005fmessage_005f13 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f13.doStartTag();
            if (_jspx_th_spring_005fmessage_005f13.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f13[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f13.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f13.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f13);
        return false;
    }

    /**
     * Hint for the removal row, escaped for its title attribute.
     */
    private boolean _jspx_meth_spring_005fmessage_005f14(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f14 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f14.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f14.setParent(null);
        _jspx_th_spring_005fmessage_005f14.setCode("config.property.dravanix.saml.selfService.rp.certificate.removal.hint");
        _jspx_th_spring_005fmessage_005f14.setHtmlEscape(true);
        final int[] _jspx_push_body_count_spring_005fmessage_005f14 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f14.doStartTag();
            if (_jspx_th_spring_005fmessage_005f14.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f14[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f14.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f14.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f14);
        return false;
    }

    /**
     * Same body protocol as the regenerate encoder, with removeRelyingPartyCredentials(); as the
     * literal body. It borrows from the same ESAPI pool, so the two handlers may be the same
     * pooled instance at different times.
     */
    private boolean _jspx_meth_esapi_005fencodeForHTMLAttribute_005f1(final PageContext _jspx_page_context)
                throws Throwable {
        JspWriter out = _jspx_page_context.getOut();
        //  esapi:encodeForHTMLAttribute
        EncodeForHTMLAttributeTag _jspx_th_esapi_005fencodeForHTMLAttribute_005f1 = (EncodeForHTMLAttributeTag) _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute.get(EncodeForHTMLAttributeTag.class);
        _jspx_th_esapi_005fencodeForHTMLAttribute_005f1.setPageContext(_jspx_page_context);
        _jspx_th_esapi_005fencodeForHTMLAttribute_005f1.setParent(null);
        int _jspx_eval_esapi_005fencodeForHTMLAttribute_005f1 = _jspx_th_esapi_005fencodeForHTMLAttribute_005f1.doStartTag();
        if (_jspx_eval_esapi_005fencodeForHTMLAttribute_005f1 != Tag.SKIP_BODY) {
            // the body goes to a buffer unless the tag asks for it to be included directly
            if (_jspx_eval_esapi_005fencodeForHTMLAttribute_005f1 != Tag.EVAL_BODY_INCLUDE) {
                out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context,
                        _jspx_th_esapi_005fencodeForHTMLAttribute_005f1);
            }
            do {
                // This text must match the const name defined in the script, or the click raises a
                // ReferenceError in the browser.
                out.write("removeRelyingPartyCredentials();");
                int evalDoAfterBody = _jspx_th_esapi_005fencodeForHTMLAttribute_005f1.doAfterBody();
                if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
            } while (true);
            if (_jspx_eval_esapi_005fencodeForHTMLAttribute_005f1 != Tag.EVAL_BODY_INCLUDE) {
                out = _jspx_page_context.popBody();
            }
        }
        if (_jspx_th_esapi_005fencodeForHTMLAttribute_005f1.doEndTag() == Tag.SKIP_PAGE) {
            return true;
        }
        _005fjspx_005ftagPool_005fesapi_005fencodeForHTMLAttribute.reuse(_jspx_th_esapi_005fencodeForHTMLAttribute_005f1);
        return false;
    }

    /**
     * Caption for the remove button, written as link text from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f15(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f15 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f15.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f15.setParent(null);
        _jspx_th_spring_005fmessage_005f15.setCode("config.property.dravanix.saml.selfService.rp.certificate.removal.button");
        final int[] _jspx_push_body_count_spring_005fmessage_005f15 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f15.doStartTag();
            if (_jspx_th_spring_005fmessage_005f15.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f15[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f15.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f15.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f15);
        return false;
    }

    /**
     * Description for the relying-party interval row, from the code-only pool.
     */
    private boolean _jspx_meth_spring_005fmessage_005f16(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f16 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f16.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f16.setParent(null);
        _jspx_th_spring_005fmessage_005f16.setCode("config.property.dravanix.saml.selfService.rp.certificate.interval.description");
        final int[] _jspx_push_body_count_spring_005fmessage_005f16 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f16.doStartTag();
            if (_jspx_th_spring_005fmessage_005f16.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f16[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f16.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f16.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f16);
        return false;
    }

    /**
     * Hint for the relying-party interval row, escaped for its title attribute. This is the last
     * helper _jspService calls before the closing div.
     */
    private boolean _jspx_meth_spring_005fmessage_005f17(final PageContext _jspx_page_context)
                throws Throwable {
        _jspx_page_context.getOut();
        //  spring:message
        MessageTag _jspx_th_spring_005fmessage_005f17 = (MessageTag) _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.get(MessageTag.class);
        _jspx_th_spring_005fmessage_005f17.setPageContext(_jspx_page_context);
        _jspx_th_spring_005fmessage_005f17.setParent(null);
        _jspx_th_spring_005fmessage_005f17.setCode("config.property.dravanix.saml.selfService.rp.certificate.interval.hint");
        _jspx_th_spring_005fmessage_005f17.setHtmlEscape(true);
        final int[] _jspx_push_body_count_spring_005fmessage_005f17 = new int[] { 0 };
        try {
            _jspx_th_spring_005fmessage_005f17.doStartTag();
            if (_jspx_th_spring_005fmessage_005f17.doEndTag() == Tag.SKIP_PAGE) {
                return true;
            }
        } catch (Throwable _jspx_exception) {
            while (_jspx_push_body_count_spring_005fmessage_005f17[0]-- > 0)
                _jspx_page_context.popBody();
            _jspx_th_spring_005fmessage_005f17.doCatch(_jspx_exception);
        } finally {
            _jspx_th_spring_005fmessage_005f17.doFinally();
        }
        _005fjspx_005ftagPool_005fspring_005fmessage_0026_005fhtmlEscape_005fcode_005fnobody.reuse(_jspx_th_spring_005fmessage_005f17);
        return false;
    }
}
