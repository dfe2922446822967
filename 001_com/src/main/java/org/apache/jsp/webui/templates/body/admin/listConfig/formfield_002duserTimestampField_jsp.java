/*
 * Renders one form field as HTML in one of three ways, picked by a c:choose. If
 * propertyDef.readOnly is true, it prints the HTML-encoded propertyDef.defaultValue. Otherwise, if
 * propertyItemProvider is not empty, it prints a Spring form:select bound to status.expression,
 * with one option per entry in propertyItemProvider.items. Otherwise it prints a Spring form:input
 * bound to the same path. _jspService sets up the page context and calls the c:choose method,
 * which calls one method per nested tag. Each method returns true when a tag asks to skip the rest
 * of the page, and every caller then returns at once.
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
import jakarta.servlet.jsp.tagext.JspTag;
import jakarta.servlet.jsp.tagext.Tag;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.el.JspValueExpression;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.apache.tomcat.InstanceManager;
import org.owasp.esapi.tags.EncodeForHTMLTag;
import org.springframework.web.servlet.tags.MessageTag;
import org.springframework.web.servlet.tags.form.InputTag;
import org.springframework.web.servlet.tags.form.OptionTag;
import org.springframework.web.servlet.tags.form.SelectTag;

/**
 * Each tag handler is borrowed from the pool for its tag and attribute set, configured, run
 * through its start, body and end callbacks, and handed back to the pool only after a normal end.
 */
public final class formfield_002duserTimestampField_jsp
		extends HttpJspBase
		implements JspSourceDependent,
				JspSourceImports,
				JspSourceDirectives {

	/**
	 * One factory shared by all instances of this page; it supplies page contexts and the
	 * application context that holds the EL expression factory.
	 */
	private static final JspFactory _jspxFactory = JspFactory
			.getDefaultFactory();

	/**
	 * Never assigned here, so getDependants returns null.
	 */
	private static Map<String, Long> _jspx_dependants;

	private static final Set<String> _jspx_imports_packages;

	private static final Set<String> _jspx_imports_classes;

	static {
		// These three packages are the page's implicit imports; no single-class imports are
		// declared, so the class set is null.
		_jspx_imports_packages = new LinkedHashSet<>(4);
		_jspx_imports_packages.add("jakarta.servlet");
		_jspx_imports_packages.add("jakarta.servlet.http");
		_jspx_imports_packages.add("jakarta.servlet.jsp");
		_jspx_imports_classes = null;
	}

	public Map<String, Long> getDependants() {
		return _jspx_dependants;
	}

	public Set<String> getPackageImports() {
		return _jspx_imports_packages;
	}

	public Set<String> getClassImports() {
		return _jspx_imports_classes;
	}

	/**
	 * False means an EL identifier that cannot be resolved gives null instead of raising an error.
	 * So a missing propertyDef or option makes the affected expressions come out empty.
	 */
	public boolean getErrorOnELNotFound() {
		return false;
	}

	/**
	 * Both fields are volatile so the double-checked lazy setup below publishes a fully built
	 * object to other request threads.
	 */
	private volatile ExpressionFactory _el_expressionfactory;
	private volatile InstanceManager _jsp_instancemanager;

	public ExpressionFactory _jsp_getExpressionFactory() {
		// The first check skips the lock once the value exists, and the second, under the lock,
		// stops two threads from both creating it. The factory comes from the servlet context, so
		// it cannot be fetched before the servlet config is available.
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
	 * Same double-checked lazy setup as the expression factory, keyed to this servlet's config.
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
	 * Creates one pool per tag and attribute combination used below. The container must run this
	 * before any request, because every tag method reads its pool without a null check.
	 */
	public void _jspInit() {
		_jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_esapi_encodeForHTML = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_form_select = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_c_forEach_var_items = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_spring_message_var_code = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_form_option_value_label = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_form_input = TagHandlerPool.getTagHandlerPool(getServletConfig());
	}

	/**
	 * Releases each pool created in _jspInit, which lets the pooled handlers clean up when the
	 * page is taken out of service.
	 */
	public void _jspDestroy() {
		_jspx_tagPool_c_choose.release();
		_jspx_tagPool_c_when_test.release();
		_jspx_tagPool_esapi_encodeForHTML.release();
		_jspx_tagPool_form_select.release();
		_jspx_tagPool_c_forEach_var_items.release();
		_jspx_tagPool_c_set_var.release();
		_jspx_tagPool_spring_message_var_code.release();
		_jspx_tagPool_form_option_value_label.release();
		_jspx_tagPool_c_otherwise.release();
		_jspx_tagPool_form_input.release();
	}

	/**
	 * The pool names mirror the tag and the attributes it sets. For example, the c:when pool
	 * serves both c:when tags, because both set only test.
	 */
	private TagHandlerPool _jspx_tagPool_c_choose;
	private TagHandlerPool _jspx_tagPool_c_when_test;
	private TagHandlerPool _jspx_tagPool_esapi_encodeForHTML;
	private TagHandlerPool _jspx_tagPool_form_select;
	private TagHandlerPool _jspx_tagPool_c_forEach_var_items;
	private TagHandlerPool _jspx_tagPool_c_set_var;
	private TagHandlerPool _jspx_tagPool_spring_message_var_code;
	private TagHandlerPool _jspx_tagPool_form_option_value_label;
	private TagHandlerPool _jspx_tagPool_c_otherwise;
	private TagHandlerPool _jspx_tagPool_form_input;

	/**
	 * Handles one request: it checks the HTTP method, opens a page context, writes the c:choose
	 * output and always releases the context at the end.
	 */
	public void _jspService(final HttpServletRequest request,
			final HttpServletResponse response)
			throws IOException, ServletException {
		final PageContext pageContext;
		JspWriter out = null;
		JspWriter _jspx_out = null;
		PageContext _jspx_page_context = null;
		// Error dispatches skip the method check, so an error page can render this field for a
		// request made with any method.
		if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
			final String _jspx_method = request.getMethod();
			// OPTIONS gets only the Allow header and an empty response. For example, PUT falls
			// through to the 405 branch below with the same header.
			if ("OPTIONS".equals(_jspx_method)) {
				response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
				return;
			}
			if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
				response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
				response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
						"JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
				return;
			}
		}

		try {
			response.setContentType("text/html");
			// Arguments: no error page of its own, a session is needed, an 8192-character buffer,
			// and automatic flushing when that buffer fills.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					null, true, 8192, true);
			_jspx_page_context = pageContext;
			pageContext.getServletContext();
			pageContext.getServletConfig();
			pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			// The newlines are the whitespace left by the page's directives before the c:choose.
			// They go to the output unchanged.
			out.write("\n\n\n\n\n\n\n");

			// True means a tag returned SKIP_PAGE, so the trailing text is not written.
			if (_jspx_meth_c_choose_0(pageContext))
				return;

			out.write("\n\n");
		} catch (Throwable t) {
			// SkipPageException is a deliberate stop and is dropped silently. Any other throwable
			// goes to the page context's error handling.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				// If the response is already committed, the buffered text is flushed because the
				// earlier part has gone out. If it is not committed, the buffer is cleared so the
				// partial field does not appear before the error output.
				if (out != null && out.getBufferSize() != 0)
					try {
						if (response.isCommitted()) {
							out.flush();
						} else {
							out.clearBuffer();
						}
					} catch (IOException e) {
					}
				// Without a page context, for example when getPageContext itself failed, the
				// throwable is wrapped in a ServletException instead.
				if (_jspx_page_context != null)
					_jspx_page_context.handlePageException(t);
				else
					throw new ServletException(t);
			}
		} finally {
			// Runs on every path, including the early return, so the page context goes back to the
			// factory each time.
			_jspxFactory.releasePageContext(_jspx_page_context);
		}
	}

	/**
	 * Under JSTL choose rules, only the first branch whose test is true renders its body, and the
	 * later c:when and c:otherwise bodies are skipped. Because readOnly is tested first, a
	 * read-only field with items still prints plain text, not a select.
	 */
	private boolean _jspx_meth_c_choose_0(PageContext _jspx_page_context)
			throws Throwable {
		final JspWriter out = _jspx_page_context.getOut();
		//  c:choose
		final ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose
				.get(ChooseTag.class);
		_jspx_th_c_choose_0.setPageContext(_jspx_page_context);
		_jspx_th_c_choose_0.setParent(null);
		final int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
		if (_jspx_eval_c_choose_0 != Tag.SKIP_BODY) {
			// The loop condition never changes inside the loop. The body repeats only while
			// doAfterBody returns EVAL_BODY_AGAIN, and the break is the usual exit.
			do {
				out.write("\n  ");
				if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context))
					return true;
				out.write("\n  ");
				if (_jspx_meth_c_when_1(_jspx_th_c_choose_0, _jspx_page_context))
					return true;
				out.write("\n  ");
				if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_0, _jspx_page_context))
					return true;
				out.write('\n');
				final int __j = _jspx_th_c_choose_0.doAfterBody();
				if (__j != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (_jspx_eval_c_choose_0 != Tag.SKIP_BODY);
		}
		// The handler goes back to the pool only when the page continues; on SKIP_PAGE the method
		// returns before reuse.
		if (_jspx_th_c_choose_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);

		return false;
	}

	/**
	 * Second branch: when an item provider exists and no earlier branch matched, it prints the
	 * select list.
	 */
	private boolean _jspx_meth_c_when_1(JspTag _jspx_th_c_choose_0,
			PageContext _jspx_page_context)
			throws Throwable {
		final JspWriter out = _jspx_page_context.getOut();
		//  c:when
		final WhenTag _jspx_th_c_when_1 = (WhenTag) _jspx_tagPool_c_when_test
				.get(WhenTag.class);
		_jspx_th_c_when_1.setPageContext(_jspx_page_context);
		_jspx_th_c_when_1.setParent((Tag) _jspx_th_c_choose_0);
		// EL "not empty" is true for a non-null provider that is not an empty string, array,
		// collection or map. So a provider object of any other kind counts as present.
		_jspx_th_c_when_1.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${not empty propertyItemProvider}", boolean.class, _jspx_page_context, null));
		final int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
		if (_jspx_eval_c_when_1 != Tag.SKIP_BODY) {
			do {
				out.write("\n    ");
				if (_jspx_meth_form_select_0(_jspx_th_c_when_1, _jspx_page_context))
					return true;
				out.write("\n  ");
				final int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (_jspx_eval_c_when_1 != Tag.SKIP_BODY);
		}
		if (_jspx_th_c_when_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);

		return false;
	}

	/**
	 * First branch: a read-only field is printed as text instead of as an input.
	 */
	private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0,
			PageContext _jspx_page_context)
			throws Throwable {
		final JspWriter out = _jspx_page_context.getOut();
		//  c:when
		final WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test
				.get(WhenTag.class);
		_jspx_th_c_when_0.setPageContext(_jspx_page_context);
		_jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
		// The EL coercion turns a missing propertyDef or readOnly into false, so this branch only
		// runs when the flag is really true.
		_jspx_th_c_when_0.setTest((Boolean) PageContextImpl.proprietaryEvaluate("${propertyDef.readOnly}", boolean.class, _jspx_page_context, null));
		final int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
		if (_jspx_eval_c_when_0 != Tag.SKIP_BODY) {
			do {
				out.write("\n    ");
				if (_jspx_meth_esapi_encodeForHTML_0(_jspx_th_c_when_0, _jspx_page_context))
					return true;
				out.write("\n  ");
				final int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (_jspx_eval_c_when_0 != Tag.SKIP_BODY);
		}
		if (_jspx_th_c_when_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);

		return false;
	}

	/**
	 * Prints the field's default value through the ESAPI HTML encoder. For example, a default of
	 * a<b reaches the page as a&lt;b.
	 */
	private boolean _jspx_meth_esapi_encodeForHTML_0(JspTag _jspx_th_c_when_0,
			PageContext _jspx_page_context)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  esapi:encodeForHTML
		final EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_0 = (EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML
				.get(EncodeForHTMLTag.class);
		_jspx_th_esapi_encodeForHTML_0.setPageContext(_jspx_page_context);
		_jspx_th_esapi_encodeForHTML_0.setParent((Tag) _jspx_th_c_when_0);
		final int _jspx_eval_esapi_encodeForHTML_0 = _jspx_th_esapi_encodeForHTML_0.doStartTag();
		if (_jspx_eval_esapi_encodeForHTML_0 != Tag.SKIP_BODY) {
			// Unless the tag asks for its body to be included directly, the body is written into a
			// buffer and the tag encodes that buffer when it ends. So out is pointed at the buffer
			// for the writes below.
			if (_jspx_eval_esapi_encodeForHTML_0 != BodyTag.EVAL_BODY_INCLUDE) {
				out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_0);
			}
			do {
				// A null default value coerces to the empty string, so the output is empty and not
				// the text null.
				out.write(
						(String) PageContextImpl
								.proprietaryEvaluate(
										"${propertyDef.defaultValue}",
										String.class,
										_jspx_page_context,
										null));
				int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			// Restores the enclosing writer. Without this, later text from the page would go into
			// the tag's buffer.
			if (_jspx_eval_esapi_encodeForHTML_0 != BodyTag.EVAL_BODY_INCLUDE) {
				out = _jspx_page_context.popBody();
			}
		}
		if (_jspx_th_esapi_encodeForHTML_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_0);

		return false;
	}

	/**
	 * Writes a select bound to the model path in status.expression, with the option list nested
	 * inside it. The try, catch and finally let the tag clean up if a nested tag throws.
	 */
	private boolean _jspx_meth_form_select_0(JspTag _jspx_th_c_when_1,
			PageContext _jspx_page_context)
			throws Throwable {
		final JspWriter out = _jspx_page_context.getOut();
		//  form:select
		final SelectTag _jspx_th_form_select_0 = (SelectTag) _jspx_tagPool_form_select
				.get(SelectTag.class);
		_jspx_th_form_select_0.setPageContext(_jspx_page_context);
		_jspx_th_form_select_0.setParent((Tag) _jspx_th_c_when_1);
		_jspx_th_form_select_0
				.setPath((String) PageContextImpl.proprietaryEvaluate(
						"${status.expression}", String.class, _jspx_page_context, null));
		// Dynamic attributes are copied onto the HTML element. Here class is a constant, and
		// readonly below takes whatever value the request parameter has.
		_jspx_th_form_select_0.setDynamicAttribute(null, "class", "form-control");
		// The parameter value is passed as a raw object, not coerced to boolean as it is for the
		// input in the last branch.
		_jspx_th_form_select_0.setDynamicAttribute(null, "readonly", PageContextImpl.proprietaryEvaluate("${param.readOnly}", Object.class, _jspx_page_context, null));
		// A missing or non-true formFieldDisabled parameter coerces to false.
		_jspx_th_form_select_0.setDisabled((Boolean) PageContextImpl.proprietaryEvaluate("${param.formFieldDisabled}", boolean.class, _jspx_page_context, null));
		// A one-element array serves as a counter that nested methods can change. It counts
		// buffered bodies pushed inside this tag, so the catch can pop exactly that many before
		// calling doCatch.
		final int[] _jspx_push_body_count_form_select_0 = new int[] { 0 };
		try {
			final int _jspx_eval_form_select_0 = _jspx_th_form_select_0.doStartTag();
			if (_jspx_eval_form_select_0 != Tag.SKIP_BODY) {
				do {
					out.write("\n      ");
					if (_jspx_meth_c_forEach_0(_jspx_th_form_select_0, _jspx_page_context))
						return true;
					out.write("\n    ");
					final int evalDoAfterBody = _jspx_th_form_select_0.doAfterBody();
					if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_form_select_0.doEndTag() == Tag.SKIP_PAGE)
				return true;
		} catch (Throwable _jspx_exception) {
			// No nested method of this select pushes a body onto this counter, so this loop finds
			// zero. The forEach keeps its own counter.
			while (_jspx_push_body_count_form_select_0[0]-- > 0)
				_jspx_page_context.popBody();
			// doCatch lets the tag decide whether to rethrow. Then doFinally runs on every path.
			_jspx_th_form_select_0.doCatch(_jspx_exception);
		} finally {
			_jspx_th_form_select_0.doFinally();
		}
		_jspx_tagPool_form_select.reuse(_jspx_th_form_select_0);
		return false;
	}

	/**
	 * Loops over propertyItemProvider.items, with each element exposed as the page variable
	 * option. For each one it sets two encoded strings, resolves a message, and writes one option.
	 */
	private boolean _jspx_meth_c_forEach_0(JspTag _jspx_th_form_select_0,
			PageContext _jspx_page_context)
			throws Throwable {
		final JspWriter out = _jspx_page_context.getOut();
		//  c:forEach
		final ForEachTag _jspx_th_c_forEach_0 = (ForEachTag) _jspx_tagPool_c_forEach_var_items
				.get(ForEachTag.class);
		_jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
		_jspx_th_c_forEach_0.setParent((Tag) _jspx_th_form_select_0);
		_jspx_th_c_forEach_0.setVar("option");
		// /webui/templates/body/admin/listConfig/formfield-userTimestampField.jsp(15,6) '${propertyItemProvider.items}'
		_jspx_th_c_forEach_0.setItems(new JspValueExpression("/webui/templates/body/admin/listConfig/formfield-userTimestampField.jsp(15,6) '${propertyItemProvider.items}'", _jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${propertyItemProvider.items}", Object.class)).getValue(_jspx_page_context.getELContext()));
		// Passed to each c:set and encoder inside the loop, so an exception in mid-iteration still
		// unwinds every buffered body they pushed.
		final int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
		try {
			final int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
			if (_jspx_eval_c_forEach_0 != Tag.SKIP_BODY) {
				do {
					out.write("\n        ");
					// Order matters: spMsgArg1 and spMsgArg2 must exist before the message lookup
					// and the option read them. Each pass overwrites them with the current
					// element's values.
					if (_jspx_meth_c_set_0(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
						return true;
					out.write("\n        ");
					if (_jspx_meth_c_set_1(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
						return true;
					out.write("\n        ");
					if (_jspx_meth_spring_message_0(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
						return true;
					out.write("\n        ");
					// Example: an entry with key 7 and value time.week becomes an option with
					// value 7, labelled with the message text for the code time.week.
					if (_jspx_meth_form_option_0(_jspx_th_c_forEach_0, _jspx_page_context))
						return true;
					out.write("\n      ");
					final int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
					if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_c_forEach_0.doEndTag() == Tag.SKIP_PAGE)
				return true;
		} catch (Throwable _jspx_exception) {
			while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
				_jspx_page_context.popBody();
			_jspx_th_c_forEach_0.doCatch(_jspx_exception);
		} finally {
			_jspx_th_c_forEach_0.doFinally();
		}
		_jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_forEach_0);
		return false;
	}

	/**
	 * Captures the HTML-encoded option.value into the page variable spMsgArg1, which is used as
	 * the message code in the next step.
	 */
	private boolean _jspx_meth_c_set_0(JspTag _jspx_th_c_forEach_0,
			PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
			throws Throwable {
		//  c:set
		final SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var
				.get(SetTag.class);
		_jspx_th_c_set_0.setPageContext(_jspx_page_context);
		_jspx_th_c_set_0.setParent((Tag) _jspx_th_c_forEach_0);
		// With a var and a body, c:set stores the body text as the variable's value. So the
		// encoder's output is buffered here instead of being written to the page.
		_jspx_th_c_set_0.setVar("spMsgArg1");
		final int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
		if (_jspx_eval_c_set_0 != Tag.SKIP_BODY) {
			if (_jspx_eval_c_set_0 != BodyTag.EVAL_BODY_INCLUDE) {
				// The counter goes up before the push and down after the matching pop. So at any
				// moment it equals the number of bodies this tag still has open.
				_jspx_push_body_count_c_forEach_0[0]++;
				JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_c_set_0);
			}
			do {
				if (_jspx_meth_esapi_encodeForHTML_1(_jspx_th_c_set_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
					return true;
				final int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			// The pop always comes before doEndTag, so the tag reads its finished body and the
			// page writer is restored for the following text.
			if (_jspx_eval_c_set_0 != BodyTag.EVAL_BODY_INCLUDE) {
				_jspx_page_context.popBody();
				_jspx_push_body_count_c_forEach_0[0]--;
			}
		}
		if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
		return false;
	}

	/**
	 * Writes the encoded option.value into the c:set buffer, not to the page, because out here is
	 * whatever body is current.
	 */
	private boolean _jspx_meth_esapi_encodeForHTML_1(JspTag _jspx_th_c_set_0,
			PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  esapi:encodeForHTML
		final EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_1 = (EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML
				.get(EncodeForHTMLTag.class);
		_jspx_th_esapi_encodeForHTML_1.setPageContext(_jspx_page_context);
		_jspx_th_esapi_encodeForHTML_1.setParent((Tag) _jspx_th_c_set_0);
		final int _jspx_eval_esapi_encodeForHTML_1 = _jspx_th_esapi_encodeForHTML_1.doStartTag();
		if (_jspx_eval_esapi_encodeForHTML_1 != Tag.SKIP_BODY) {
			if (_jspx_eval_esapi_encodeForHTML_1 != BodyTag.EVAL_BODY_INCLUDE) {
				// This nested buffer is counted on the same forEach counter, so an exception
				// inside it unwinds both this buffer and the c:set buffer.
				_jspx_push_body_count_c_forEach_0[0]++;
				out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_1);
			}
			do {
				out.write(
						(String) PageContextImpl
								.proprietaryEvaluate(
										"${option.value}",
										String.class,
										_jspx_page_context,
										null));
				final int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_1.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_esapi_encodeForHTML_1 != BodyTag.EVAL_BODY_INCLUDE) {
				out = _jspx_page_context.popBody();
				_jspx_push_body_count_c_forEach_0[0]--;
			}
		}
		if (_jspx_th_esapi_encodeForHTML_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_1);
		return false;
	}

	/**
	 * Same as the spMsgArg1 step, but stores the HTML-encoded option.key in spMsgArg2, which
	 * becomes the option's submitted value.
	 */
	private boolean _jspx_meth_c_set_1(JspTag _jspx_th_c_forEach_0,
			PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
			throws Throwable {
		//  c:set
		final SetTag _jspx_th_c_set_1 = (SetTag) _jspx_tagPool_c_set_var
				.get(SetTag.class);
		_jspx_th_c_set_1.setPageContext(_jspx_page_context);
		_jspx_th_c_set_1.setParent((Tag) _jspx_th_c_forEach_0);
		// The c:set handler for spMsgArg1 is already back in the pool at this point, so the same
		// pool can hand out a handler for this tag.
		_jspx_th_c_set_1.setVar("spMsgArg2");
		final int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
		if (_jspx_eval_c_set_1 != Tag.SKIP_BODY) {
			if (_jspx_eval_c_set_1 != BodyTag.EVAL_BODY_INCLUDE) {
				_jspx_push_body_count_c_forEach_0[0]++;
				JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_c_set_1);
			}
			do {
				if (_jspx_meth_esapi_encodeForHTML_2(_jspx_th_c_set_1, _jspx_page_context, _jspx_push_body_count_c_forEach_0))
					return true;
				final int evalDoAfterBody = _jspx_th_c_set_1.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_c_set_1 != BodyTag.EVAL_BODY_INCLUDE) {
				_jspx_page_context.popBody();
				_jspx_push_body_count_c_forEach_0[0]--;
			}
		}
		if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_1);
		return false;
	}

	/**
	 * Encodes option.key into the spMsgArg2 buffer. A null key coerces to the empty string, so the
	 * option value would then be empty.
	 */
	private boolean _jspx_meth_esapi_encodeForHTML_2(JspTag _jspx_th_c_set_1,
			PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
			throws Throwable {
		JspWriter out = _jspx_page_context.getOut();
		//  esapi:encodeForHTML
		final EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_2 = (EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML
				.get(EncodeForHTMLTag.class);
		_jspx_th_esapi_encodeForHTML_2.setPageContext(_jspx_page_context);
		_jspx_th_esapi_encodeForHTML_2.setParent((Tag) _jspx_th_c_set_1);
		final int _jspx_eval_esapi_encodeForHTML_2 = _jspx_th_esapi_encodeForHTML_2.doStartTag();
		if (_jspx_eval_esapi_encodeForHTML_2 != Tag.SKIP_BODY) {
			if (_jspx_eval_esapi_encodeForHTML_2 != BodyTag.EVAL_BODY_INCLUDE) {
				_jspx_push_body_count_c_forEach_0[0]++;
				out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_2);
			}
			do {
				out.write(
						(String) PageContextImpl
								.proprietaryEvaluate(
										"${option.key}",
										String.class,
										_jspx_page_context,
										null));
				final int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_2.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_esapi_encodeForHTML_2 != BodyTag.EVAL_BODY_INCLUDE) {
				out = _jspx_page_context.popBody();
				_jspx_push_body_count_c_forEach_0[0]--;
			}
		}
		if (_jspx_th_esapi_encodeForHTML_2.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_2);
		return false;
	}

	/**
	 * Resolves a message code through Spring's message source and stores the text in the page
	 * variable text instead of writing it out.
	 */
	private boolean _jspx_meth_spring_message_0(JspTag _jspx_th_c_forEach_0,
			PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
			throws Throwable {
		//  spring:message
		final MessageTag _jspx_th_spring_message_0 = (MessageTag) _jspx_tagPool_spring_message_var_code
				.get(MessageTag.class);
		_jspx_th_spring_message_0.setPageContext(_jspx_page_context);
		_jspx_th_spring_message_0.setParent((Tag) _jspx_th_c_forEach_0);
		// With var set, the resolved text is kept for the option label that follows instead of
		// being printed at this point.
		_jspx_th_spring_message_0.setVar("text");
		// The code is the encoded element value captured in spMsgArg1 during the same iteration.
		_jspx_th_spring_message_0.setCode((String) PageContextImpl.proprietaryEvaluate("${spMsgArg1}", String.class, _jspx_page_context,
				null));
		// This tag has no body and pushes nothing, so the counter stays at zero. It only keeps the
		// catch path the same as the other tags.
		final int[] _jspx_push_body_count_spring_message_0 = new int[] { 0 };
		try {
			_jspx_th_spring_message_0.doStartTag();
			if (_jspx_th_spring_message_0.doEndTag() == Tag.SKIP_PAGE)
				return true;
		} catch (Throwable _jspx_exception) {
			while (_jspx_push_body_count_spring_message_0[0]-- > 0)
				_jspx_page_context.popBody();
			_jspx_th_spring_message_0.doCatch(_jspx_exception);
		} finally {
			_jspx_th_spring_message_0.doFinally();
		}
		_jspx_tagPool_spring_message_var_code.reuse(_jspx_th_spring_message_0);
		return false;
	}

	/**
	 * Writes one option element inside the enclosing select, which marks it selected when its
	 * value matches the bound field's current value.
	 */
	private boolean _jspx_meth_form_option_0(JspTag _jspx_th_c_forEach_0,
			PageContext _jspx_page_context)
			throws Throwable {
		//  form:option
		final OptionTag _jspx_th_form_option_0 = (OptionTag) _jspx_tagPool_form_option_value_label
				.get(OptionTag.class);
		_jspx_th_form_option_0.setPageContext(_jspx_page_context);
		_jspx_th_form_option_0.setParent((Tag) _jspx_th_c_forEach_0);
		// The value is the encoded element key from spMsgArg2, passed as an object for the
		// select's value comparison.
		_jspx_th_form_option_0.setValue(PageContextImpl.proprietaryEvaluate("${spMsgArg2}", Object.class, _jspx_page_context, null));
		// The label is the message text resolved in this iteration. A message code with no match
		// fails in the message tag before this runs.
		_jspx_th_form_option_0.setLabel((String) PageContextImpl.proprietaryEvaluate("${text}", String.class, _jspx_page_context,
				null));
		final int[] _jspx_push_body_count_form_option_0 = new int[] { 0 };
		try {
			_jspx_th_form_option_0.doStartTag();
			if (_jspx_th_form_option_0.doEndTag() == Tag.SKIP_PAGE)
				return true;
		} catch (Throwable _jspx_exception) {
			while (_jspx_push_body_count_form_option_0[0]-- > 0)
				_jspx_page_context.popBody();
			_jspx_th_form_option_0.doCatch(_jspx_exception);
		} finally {
			_jspx_th_form_option_0.doFinally();
		}
		_jspx_tagPool_form_option_value_label.reuse(_jspx_th_form_option_0);
		return false;
	}

	/**
	 * Fallback branch: when the field is not read-only and has no item provider, it prints a
	 * free-text input.
	 */
	private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_0,
			PageContext _jspx_page_context)
			throws Throwable {
		final JspWriter out = _jspx_page_context.getOut();
		//  c:otherwise
		final OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise
				.get(OtherwiseTag.class);
		_jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
		_jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
		final int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
		if (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY) {
			do {
				out.write("\n    ");
				if (_jspx_meth_form_input_0(_jspx_th_c_otherwise_0, _jspx_page_context))
					return true;
				out.write("\n  ");
				final int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (_jspx_eval_c_otherwise_0 != Tag.SKIP_BODY);
		}
		if (_jspx_th_c_otherwise_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
		return false;
	}

	/**
	 * Writes a text input bound to status.expression, which carries the same class as the select.
	 */
	private boolean _jspx_meth_form_input_0(JspTag _jspx_th_c_otherwise_0,
			PageContext _jspx_page_context)
			throws Throwable {
		//  form:input
		final InputTag _jspx_th_form_input_0 = (InputTag) _jspx_tagPool_form_input
				.get(InputTag.class);
		_jspx_th_form_input_0.setPageContext(_jspx_page_context);
		_jspx_th_form_input_0.setParent((Tag) _jspx_th_c_otherwise_0);
		_jspx_th_form_input_0
				.setPath((String) PageContextImpl.proprietaryEvaluate(
						"${status.expression}", String.class, _jspx_page_context, null));
		_jspx_th_form_input_0.setDynamicAttribute(null, "class", "form-control");
		// Unlike the select, readonly here is the parameter coerced to boolean. A missing
		// parameter becomes false, and the string true becomes true.
		_jspx_th_form_input_0.setReadonly((Boolean) PageContextImpl.proprietaryEvaluate("${param.readOnly}", boolean.class, _jspx_page_context, null));
		_jspx_th_form_input_0.setDisabled((Boolean) PageContextImpl.proprietaryEvaluate("${param.formFieldDisabled}", boolean.class, _jspx_page_context, null));
		// Turns off browser autofill for this field.
		_jspx_th_form_input_0.setAutocomplete("off");
		final int[] _jspx_push_body_count_form_input_0 = new int[] { 0 };
		try {
			_jspx_th_form_input_0.doStartTag();
			if (_jspx_th_form_input_0.doEndTag() == Tag.SKIP_PAGE)
				return true;
		} catch (Throwable _jspx_exception) {
			while (_jspx_push_body_count_form_input_0[0]-- > 0)
				_jspx_page_context.popBody();
			_jspx_th_form_input_0.doCatch(_jspx_exception);
		} finally {
			_jspx_th_form_input_0.doFinally();
		}
		_jspx_tagPool_form_input.reuse(_jspx_th_form_input_0);
		return false;
	}
}
