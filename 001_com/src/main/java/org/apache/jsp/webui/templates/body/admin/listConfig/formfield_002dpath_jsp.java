/*
 * Renders one form field for a property definition as HTML, choosing between plain text, a
 * drop-down and a text box. _jspService checks the HTTP method, sets up the page context and hands
 * control to doChoose, which tries the read-only branch, then the item-provider branch, then the
 * fallback branch. Each helper takes a tag handler from its pool, configures it with values read
 * through EL from the page context, runs the start/body/end cycle, and returns true only when the
 * page must stop. The handler pools are shared state: _jspInit creates them, every request borrows
 * from them, and _jspDestroy releases them.
 */
package org.apache.jsp.webui.templates.body.admin.listConfig;

import jakarta.el.ExpressionFactory;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspFactory;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.SkipPageException;
import jakarta.servlet.jsp.tagext.JspTag;
import jakarta.servlet.jsp.tagext.Tag;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.tomcat.InstanceManager;

public final class formfield_002dpath_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports, JspSourceDirectives {

    /**
     * One default factory, used both to obtain and release page contexts and to look up the EL
     * expression factory.
     */
    private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
    /**
     * Nothing in this class assigns dependants, so getDependants returns null.
     */
    private static Map<String, Long> dependants;
    private static final Set<String> packageImports;
    private static final Set<String> classImports;
    
    static {
	// Insertion order is kept, and classImports stays null, so only these three package imports
	// are reported.
	packageImports = new LinkedHashSet<>(4);
	packageImports.add("jakarta.servlet");
	packageImports.add("jakarta.servlet.http");
	packageImports.add("jakarta.servlet.jsp");
	classImports = null;
    }

    public Map<String, Long> getDependants() {
	return dependants;
    }

    public Set<String> getPackageImports() {
	return packageImports;
    }

    public Set<String> getClassImports() {
	return classImports;
    }

    /**
     * One pool per tag type, shared across requests. whenTestTagPool serves both when branches,
     * since each branch returns its handler before the next one borrows.
     */
    private TagHandlerPool chooseTagPool;
    private TagHandlerPool whenTestTagPool;
    private TagHandlerPool encodeForHtmlTagPool;
    private TagHandlerPool selectTagPool;
    private TagHandlerPool otherwiseTagPool;
    private TagHandlerPool inputTagPool;
    /**
     * Volatile fields paired with the double-checked locking in the two getters below, so a thread
     * that sees a non-null value also sees it fully built.
     */
    private volatile ExpressionFactory expressionFactory;
    private volatile InstanceManager instanceManager;

    /**
     * Returning false tells the runtime not to raise an error when an EL identifier cannot be
     * resolved.
     */
    public boolean getErrorOnELNotFound() {
	return false;
    }

    /**
     * The first null check avoids locking once the value is set. The second, taken under the lock,
     * stops two threads that both saw null from looking it up twice.
     */
    public ExpressionFactory _jsp_getExpressionFactory() {
	if (expressionFactory == null) {
	    synchronized (this) {
		if (expressionFactory == null) {
		    expressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
		}
	    }
	}
	return expressionFactory;
    }

    public InstanceManager _jsp_getInstanceManager() {
	if (instanceManager == null) {
	    synchronized (this) {
		if (instanceManager == null) {
		    instanceManager = InstanceManagerFactory.getInstanceManager(getServletConfig());
		}
	    }
	}
	return instanceManager;
    }

    /**
     * Must run before any request, because every helper calls get on these pools.
     */
    public void _jspInit() {
	chooseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
	whenTestTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
	encodeForHtmlTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
	selectTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
	otherwiseTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
	inputTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    public void _jspDestroy() {
	chooseTagPool.release();
	whenTestTagPool.release();
	encodeForHtmlTagPool.release();
	selectTagPool.release();
	otherwiseTagPool.release();
	inputTagPool.release();
    }

    public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
	    throws java.io.IOException, jakarta.servlet.ServletException {

	// Error dispatches skip the method check, so an error raised while handling, for example, a
	// PUT request can still render this page.
	if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {

	    final java.lang.String _jspx_method = request.getMethod();

	    // OPTIONS gets only the Allow header and an empty body.
	    if ("OPTIONS".equals(_jspx_method)) {
		response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
		return;
	    }
	    // Any other method, for example PUT or DELETE, gets a 405 error with the same Allow
	    // header.
	    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
		response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
		return;
	    }
	}

	JspWriter out = null;
	JspWriter _jspx_out = null;
	PageContext _jspx_page_context = null;

	try {
	    response.setContentType("text/html");
	    // No error page URL, a session is required, an 8192-character buffer and autoflush on.
	    final PageContext pageContext = jspFactory.getPageContext(this, request, response, null, true, 8192, true);
	    _jspx_page_context = pageContext;
	    // The results of these three calls are not kept.
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;

	    out.write("\n\n\n\n\n\n\n");
	    // True means a tag asked to skip the rest of the page. The early return still passes
	    // through the finally block, which releases the page context.
	    if (doChoose(_jspx_page_context)) {
		return;
	    }
	    out.write('\n');
	} catch (final java.lang.Throwable t) {
	    // A SkipPageException ends the page quietly, with no error handling.
	    if (!(t instanceof SkipPageException)) {
		out = _jspx_out;
		// A response that is already committed cannot be taken back, so buffered output is
		// flushed. Otherwise the buffer is cleared so error output starts clean. An IOException
		// here is ignored so that the first throwable is the one reported.
		if ((out != null) && (out.getBufferSize() != 0)) {
		    try {
			if (response.isCommitted()) {
			    out.flush();
			} else {
			    out.clearBuffer();
			}
		    } catch (final java.io.IOException e) {
		    }
		}
		// A null page context means the failure happened before it was obtained, so the throwable
		// is wrapped in a ServletException instead.
		if (_jspx_page_context != null) {
		    _jspx_page_context.handlePageException(t);
		} else {
		    throw new ServletException(t);
		}
	    }
	} finally {
	    // Runs on every path, including the early return above.
	    jspFactory.releasePageContext(_jspx_page_context);
	}
    }

    /**
     * Branch order sets precedence. With readOnly true and a non-empty item provider, only the
     * encoded default value is written and no select is built. Returns true exactly when some tag
     * in the tree returned SKIP_PAGE. In that case the handler is not given back to its pool.
     */
    private boolean doChoose(final PageContext _jspx_page_context) throws java.lang.Throwable {
	final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
	// c:choose
	final org.apache.taglibs.standard.tag.common.core.ChooseTag chooseTagHandler = (org.apache.taglibs.standard.tag.common.core.ChooseTag) chooseTagPool.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
	chooseTagHandler.setPageContext(_jspx_page_context);
	chooseTagHandler.setParent(null);
	int _jspx_eval_c_005fchoose_005f0 = chooseTagHandler.doStartTag();
	if (_jspx_eval_c_005fchoose_005f0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
	    do {
		out.write('\n');
		out.write(' ');
		out.write(' ');
		if (doWhenReadOnly(chooseTagHandler, _jspx_page_context)) {
		    return true;
		}
		out.write('\n');
		out.write(' ');
		out.write(' ');
		if (doWhenItemProvider(chooseTagHandler, _jspx_page_context)) {
		    return true;
		}
		out.write('\n');
		out.write(' ');
		out.write(' ');
		if (doOtherwise(chooseTagHandler, _jspx_page_context)) {
		    return true;
		}
		out.write('\n');
		final int evalDoAfterBody = chooseTagHandler.doAfterBody();

		// The body normally runs once. It repeats only if the tag's doAfterBody returns
		// EVAL_BODY_AGAIN.
		if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
		    break;
		}
	    } while (true);
	}
	if (chooseTagHandler.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
	    return true;
	}
	chooseTagPool.reuse(chooseTagHandler);
	return false;
    }

    /**
     * The first when branch: its body runs only if propertyDef.readOnly is true. A missing
     * propertyDef makes the test false.
     */
    private boolean doWhenReadOnly(final JspTag _jspx_th_c_005fchoose_005f0, final PageContext _jspx_page_context) throws java.lang.Throwable {
	final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
	// c:when
	final org.apache.taglibs.standard.tag.rt.core.WhenTag whenTestTagHandler = (org.apache.taglibs.standard.tag.rt.core.WhenTag) whenTestTagPool.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
	whenTestTagHandler.setPageContext(_jspx_page_context);
	whenTestTagHandler.setParent((Tag) _jspx_th_c_005fchoose_005f0);
	whenTestTagHandler.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${propertyDef.readOnly}", boolean.class, (PageContext) _jspx_page_context, null)).booleanValue());
	int _jspx_eval_c_005fwhen_005f0 = whenTestTagHandler.doStartTag();
	if (_jspx_eval_c_005fwhen_005f0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
	    do {
		out.write("\n    ");
		// A true result from the nested helper is passed straight up, so the page stops without
		// this handler being returned to its pool.
		if (doEncodeDefaultValue(whenTestTagHandler, _jspx_page_context)) {
		    return true;
		}
		out.write('\n');
		out.write(' ');
		out.write(' ');
		final int evalDoAfterBody = whenTestTagHandler.doAfterBody();
		if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
		    break;
		}
	    } while (true);
	}
	if (whenTestTagHandler.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
	    return true;
	}
	whenTestTagPool.reuse(whenTestTagHandler);
	return false;
    }

    /**
     * Writes propertyDef.defaultValue inside the encode tag. When the start tag asks for a
     * buffered body, the value is captured in body content so the tag can encode it at end time.
     * With EVAL_BODY_INCLUDE the value goes straight to the page writer.
     */
    private boolean doEncodeDefaultValue(final JspTag _jspx_th_c_005fwhen_005f0, final PageContext _jspx_page_context) throws java.lang.Throwable {
	jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
	// esapi:encodeForHTML
	final org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_005fencodeForHTML_005f0 = (org.owasp.esapi.tags.EncodeForHTMLTag) encodeForHtmlTagPool.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
	_jspx_th_esapi_005fencodeForHTML_005f0.setPageContext(_jspx_page_context);
	_jspx_th_esapi_005fencodeForHTML_005f0.setParent((Tag) _jspx_th_c_005fwhen_005f0);
	int _jspx_eval_esapi_005fencodeForHTML_005f0 = _jspx_th_esapi_005fencodeForHTML_005f0.doStartTag();
	if (_jspx_eval_esapi_005fencodeForHTML_005f0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
	    if (_jspx_eval_esapi_005fencodeForHTML_005f0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
		// Swaps out for a body-content writer. The popBody below must match this push, or later
		// page output would keep going into the buffer.
		out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_005fencodeForHTML_005f0);
	    }
	    do {
		// A null defaultValue becomes an empty string under EL coercion to String, so nothing is
		// written for it.
		out.write(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${propertyDef.defaultValue}", java.lang.String.class, (PageContext) _jspx_page_context, null)));
		final int evalDoAfterBody = _jspx_th_esapi_005fencodeForHTML_005f0.doAfterBody();

		if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
		    break;
		}
	    } while (true);
	    if (_jspx_eval_esapi_005fencodeForHTML_005f0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
		out = _jspx_page_context.popBody();
	    }
	}
	// doEndTag runs whether or not the body was evaluated.
	if (_jspx_th_esapi_005fencodeForHTML_005f0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
	    return true;
	}
	encodeForHtmlTagPool.reuse(_jspx_th_esapi_005fencodeForHTML_005f0);
	return false;
    }

    /**
     * The second when branch: its body runs when propertyItemProvider is non-null and not empty.
     * Under the choose parent it runs only if the read-only branch did not match.
     */
    private boolean doWhenItemProvider(final JspTag _jspx_th_c_005fchoose_005f0, final PageContext _jspx_page_context) throws java.lang.Throwable {
	final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
	// c:when
	final org.apache.taglibs.standard.tag.rt.core.WhenTag whenTestTagHandler = (org.apache.taglibs.standard.tag.rt.core.WhenTag) whenTestTagPool.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
	whenTestTagHandler.setPageContext(_jspx_page_context);
	whenTestTagHandler.setParent((Tag) _jspx_th_c_005fchoose_005f0);
	whenTestTagHandler.setTest(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${not empty propertyItemProvider}", boolean.class, (PageContext) _jspx_page_context, null)).booleanValue());
	int _jspx_eval_c_005fwhen_005f1 = whenTestTagHandler.doStartTag();
	if (_jspx_eval_c_005fwhen_005f1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
	    do {
		out.write("\n    ");
		if (doSelect(whenTestTagHandler, _jspx_page_context)) {
		    return true;
		}
		out.write('\n');
		out.write(' ');
		out.write(' ');
		final int evalDoAfterBody = whenTestTagHandler.doAfterBody();
		if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
		    break;
		}
	    } while (true);
	}
	if (whenTestTagHandler.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
	    return true;
	}
	whenTestTagPool.reuse(whenTestTagHandler);
	return false;
    }

    /**
     * Builds a Spring form select bound to the path in status.expression, with options from
     * propertyItemProvider.items. It has no body, so doStartTag is followed straight by doEndTag.
     */
    private boolean doSelect(final JspTag _jspx_th_c_005fwhen_005f1, final PageContext _jspx_page_context) throws java.lang.Throwable {
	_jspx_page_context.getOut();
	// form:select
	final org.springframework.web.servlet.tags.form.SelectTag _jspx_th_form_005fselect_005f0 = (org.springframework.web.servlet.tags.form.SelectTag) selectTagPool.get(org.springframework.web.servlet.tags.form.SelectTag.class);
	_jspx_th_form_005fselect_005f0.setPageContext(_jspx_page_context);
	_jspx_th_form_005fselect_005f0.setParent((Tag) _jspx_th_c_005fwhen_005f1);
	_jspx_th_form_005fselect_005f0.setPath(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.expression}", java.lang.String.class, (PageContext) _jspx_page_context, null)));
	// The class attribute is passed as a dynamic attribute and written onto the element as given.
	_jspx_th_form_005fselect_005f0.setDynamicAttribute(null, "class", "form-control");
	// Unlike doInput, readonly goes in as a dynamic attribute holding the raw request parameter
	// object, not as a boolean setter.
	_jspx_th_form_005fselect_005f0.setDynamicAttribute(null, "readonly", org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.readOnly}", java.lang.Object.class, (PageContext) _jspx_page_context, null));
	_jspx_th_form_005fselect_005f0.setItems(org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${propertyItemProvider.items}", java.lang.Object.class, (PageContext) _jspx_page_context, null));
	// The parameter is coerced to boolean: "true" gives true, while an absent parameter or any
	// other text gives false.
	_jspx_th_form_005fselect_005f0.setDisabled(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.formFieldDisabled}", boolean.class, (PageContext) _jspx_page_context, null)).booleanValue());
	// Counts body contents pushed for this tag, so the catch block can unwind exactly that many.
	int[] _jspx_push_body_count_form_005fselect_005f0 = new int[] { 0 };
	try {
	    _jspx_th_form_005fselect_005f0.doStartTag();
	    if (_jspx_th_form_005fselect_005f0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
		return true;
	    }
	} catch (final java.lang.Throwable _jspx_exception) {
	    // Restores the enclosing writer before the exception goes to the tag's doCatch.
	    while (_jspx_push_body_count_form_005fselect_005f0[0]-- > 0) {
		_jspx_page_context.popBody();
	    }
	    _jspx_th_form_005fselect_005f0.doCatch(_jspx_exception);
	} finally {
	    // doFinally runs on every path, including the SKIP_PAGE return and the exception path.
	    _jspx_th_form_005fselect_005f0.doFinally();
	}
	selectTagPool.reuse(_jspx_th_form_005fselect_005f0);
	return false;
    }

    /**
     * Runs its body only when neither when branch matched, for example a field that is not
     * read-only and has no item provider.
     */
    private boolean doOtherwise(final JspTag _jspx_th_c_005fchoose_005f0, final PageContext _jspx_page_context) throws java.lang.Throwable {
	final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
	// c:otherwise
	final org.apache.taglibs.standard.tag.common.core.OtherwiseTag otherwiseTagHandler = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) otherwiseTagPool.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
	otherwiseTagHandler.setPageContext(_jspx_page_context);
	otherwiseTagHandler.setParent((Tag) _jspx_th_c_005fchoose_005f0);
	int _jspx_eval_c_005fotherwise_005f0 = otherwiseTagHandler.doStartTag();
	if (_jspx_eval_c_005fotherwise_005f0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
	    do {
		out.write("\n    ");
		if (doInput(otherwiseTagHandler, _jspx_page_context)) {
		    return true;
		}
		out.write('\n');
		out.write(' ');
		out.write(' ');
		final int evalDoAfterBody = otherwiseTagHandler.doAfterBody();
		if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN) {
		    break;
		}
	    } while (true);
	}
	if (otherwiseTagHandler.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
	    return true;
	}
	otherwiseTagPool.reuse(otherwiseTagHandler);
	return false;
    }

    /**
     * Same lifecycle as doSelect, but builds a text input bound to status.expression. Here
     * readonly and disabled are both request parameters coerced to boolean, and autocomplete is
     * fixed to off.
     */
    private boolean doInput(final JspTag _jspx_th_c_005fotherwise_005f0, final PageContext _jspx_page_context) throws java.lang.Throwable {
	_jspx_page_context.getOut();
	// form:input
	final org.springframework.web.servlet.tags.form.InputTag _jspx_th_form_005finput_005f0 = (org.springframework.web.servlet.tags.form.InputTag) inputTagPool.get(org.springframework.web.servlet.tags.form.InputTag.class);
	_jspx_th_form_005finput_005f0.setPageContext(_jspx_page_context);
	_jspx_th_form_005finput_005f0.setParent((Tag) _jspx_th_c_005fotherwise_005f0);
	_jspx_th_form_005finput_005f0.setPath(((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${status.expression}", java.lang.String.class, (PageContext) _jspx_page_context, null)));
	_jspx_th_form_005finput_005f0.setDynamicAttribute(null, "class", "form-control");
	// Coerced to boolean, so an absent readOnly parameter gives false.
	_jspx_th_form_005finput_005f0.setReadonly(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.readOnly}", boolean.class, (PageContext) _jspx_page_context, null)).booleanValue());
	_jspx_th_form_005finput_005f0.setDisabled(((java.lang.Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${param.formFieldDisabled}", boolean.class, (PageContext) _jspx_page_context, null)).booleanValue());
	_jspx_th_form_005finput_005f0.setAutocomplete("off");
	int[] _jspx_push_body_count_form_005finput_005f0 = new int[] { 0 };
	try {
	    _jspx_th_form_005finput_005f0.doStartTag();
	    if (_jspx_th_form_005finput_005f0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
		return true;
	    }
	} catch (final java.lang.Throwable _jspx_exception) {
	    // Same unwinding as in doSelect, done before doCatch gets the exception.
	    while (_jspx_push_body_count_form_005finput_005f0[0]-- > 0) {
		_jspx_page_context.popBody();
	    }
	    _jspx_th_form_005finput_005f0.doCatch(_jspx_exception);
	} finally {
	    _jspx_th_form_005finput_005f0.doFinally();
	}
	// Reached only when no SKIP_PAGE was returned and doCatch did not throw.
	inputTagPool.reuse(_jspx_th_form_005finput_005f0);
	return false;
    }
}
