/*
 * Renders the action report page body as a servlet. It writes two theme stylesheet links, then a
 * script block with the event-log link and total count escaped for JavaScript, then a heading and
 * a description from message codes. Next it writes either a one-row empty message when totalCount
 * is 0 or an events table with one HTML-escaped row per entry of items, and last it includes the
 * pager template. Each private method drives one tag handler from a pool that _jspInit creates and
 * _jspDestroy releases, and returns true when that tag asks to skip the rest of the page.
 * _jspService then stops writing at once.
 */
package org.apache.jsp.webui.templates.body.reports;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.PageContext;

import org.apache.jasper.el.JspValueExpression;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.PageContextImpl;

/**
 * Servlet class whose _jspService writes the whole response. The dependency and import getters
 * feed page metadata to the runtime, and the pool fields hold tag handlers reused across requests.
 */
public final class actionReport_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports,
                 org.apache.jasper.runtime.JspSourceDirectives {

  /**
   * Shared factory that hands out and takes back the per-request PageContext, and that also gives
   * access to the application context used for the EL expression factory.
   */
  private static final jakarta.servlet.jsp.JspFactory _jspxFactory =
          jakarta.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Never assigned anywhere in this class, so getDependants always returns null.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Packages the page imports. The runtime reads them through getPackageImports to resolve class
   * names in EL.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Set to null in the static block and never replaced, so getClassImports always returns null.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashSet keeps the three package names in the order they were added. The initial
    // capacity of 4 leaves room for all three.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(4);
    _jspx_imports_packages.add("jakarta.servlet");
    _jspx_imports_packages.add("jakarta.servlet.http");
    _jspx_imports_packages.add("jakarta.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * Function mappers bind the EL prefix-qualified names to static methods, so the row expressions
   * can call them. Each mapper holds exactly one function.
   */
  private static final org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_0;

  private static final org.apache.jasper.runtime.ProtectedFunctionMapper _jspx_fnmap_1;

  static {
    // Maps webui:formatTimestamp to WebuiTools.formatTimestamp(long). The creation-date cell of
    // each event row uses it.
    _jspx_fnmap_0= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("webui:formatTimestamp", com.dravanix.webui.util.WebuiTools.class, "formatTimestamp", new Class[] {long.class});
    // Maps webui:getShortString to WebuiTools.getShortString(String, int). The description cell of
    // each event row uses it.
    _jspx_fnmap_1= org.apache.jasper.runtime.ProtectedFunctionMapper.getMapForFunction("webui:getShortString", com.dravanix.webui.util.WebuiTools.class, "getShortString", new Class[] {String.class, int.class});
  }

  /**
   * One pool per distinct tag-and-attribute combination. A pooled handler is only ever reused for
   * the same set of attributes, so its setters can be called again safely.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody;
  /**
   * Kept apart from the spring_message_code pool because this handler also has var set. It serves
   * only the message that is stored in a variable rather than written out.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_spring_message_var_code;
  /**
   * Shared by every spring:message that sets only code: the title, the description, the empty-list
   * message and the four column headers.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_spring_message_code;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_c_choose;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_c_when_test;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_c_otherwise;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_c_forEach_var_items;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_esapi_encodeForHTMLAttribute_nobody;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_taglibTagPool_esapi_encodeForHTML_nobody;

  /**
   * Volatile so the double-checked locking in the two lazy getters below publishes a fully built
   * object to other request threads.
   */
  private volatile jakarta.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns null, because the map is never filled.
   */
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Always null, since the class-import set is never created.
   */
  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Returns false for this page, so the runtime does not treat an EL identifier that cannot be
   * found as an error.
   */
  public boolean getErrorOnELNotFound() {
    return false;
  }

  /**
   * Lazily fetches the application's EL ExpressionFactory once and caches it. The forEach items
   * expression is the only caller in this class.
   */
  public jakarta.el.ExpressionFactory _jsp_getExpressionFactory() {
    // The first check skips the lock on every call after the field is set. The second check, made
    // inside the lock, stops two threads that both saw null from each doing the lookup.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Needs getServletConfig(), so it must not run before the servlet has been initialised
          // with its config.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as the expression factory. It caches the container's
   * InstanceManager for this servlet config.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Creates one handler pool per tag-and-attribute combination when the servlet starts. Every pool
   * must exist before the first request, because the tag methods call get and reuse on them
   * without any null checks.
   */
  public void _jspInit() {
    _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_spring_message_var_code = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_spring_message_code = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_c_choose = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_c_when_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_c_otherwise = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_c_forEach_var_items = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_esapi_encodeForHTMLAttribute_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_taglibTagPool_esapi_encodeForHTML_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool created in _jspInit when the servlet is taken down. A pool added to
   * _jspInit needs a matching release here.
   */
  public void _jspDestroy() {
    _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody.release();
    _jsp_taglibTagPool_spring_message_var_code.release();
    _jsp_taglibTagPool_spring_message_code.release();
    _jsp_taglibTagPool_c_choose.release();
    _jsp_taglibTagPool_c_when_test.release();
    _jsp_taglibTagPool_c_otherwise.release();
    _jsp_taglibTagPool_c_forEach_var_items.release();
    _jsp_taglibTagPool_esapi_encodeForHTMLAttribute_nobody.release();
    _jsp_taglibTagPool_esapi_encodeForHTML_nobody.release();
  }

  /**
   * Entry point for each request. After the method gate, it sets up the page context, writes the
   * fixed markup in order and delegates each tag to its own method. On a true return from any of
   * those methods it returns at once, leaving the rest unwritten.
   */
  public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
        throws java.io.IOException, jakarta.servlet.ServletException {

    // The method gate is skipped for error dispatches, so an error page reached from a PUT, for
    // example, still renders.
    if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // An OPTIONS request gets only the Allow header and an empty body. No page context is
      // created for it.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other verb, such as PUT or DELETE, gets the same Allow header plus a 405 error, and
      // nothing is rendered.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final jakarta.servlet.jsp.PageContext pageContext;
    jakarta.servlet.jsp.JspWriter out = null;
    jakarta.servlet.jsp.JspWriter _jspx_out = null;
    jakarta.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before the page context exists, so the writer obtained from it encodes output as
      // UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments ask for a session (true), a 102400-byte output buffer and automatic flushing
      // when that buffer fills (true). No error page URL is given (null).
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 102400, true);
      _jspx_page_context = pageContext;
      // These three results are discarded. The call to getSession() still creates a session for
      // the request if none exists.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;



      // The leading newlines come from the page's directive lines. The stylesheet hrefs are looked
      // up by path key in the themeUrl map.
      out.write("\n\n\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" href=\"");
      out.write((String)PageContextImpl.proprietaryEvaluate("${themeUrl['/resources/css/reports.css']}", java.lang.String.class, (PageContext)_jspx_page_context, null));
      out.write("\">\n<link rel=\"stylesheet\" type=\"text/css\" href=\"");
      out.write((String)PageContextImpl.proprietaryEvaluate("${themeUrl['/resources/css/actionReport.css']}", java.lang.String.class, (PageContext)_jspx_page_context, null));
      // PAGE_LINK is filled by the next tag with the eventLogs link, escaped for JavaScript, so
      // the value stays inside its double-quoted string literal.
      out.write("\">\n<script id=\"ActionReportScriptOne\" type=\"text/javascript\">\n  var PAGE_LINK = \"");
      // Each tag method returns true only when its tag's doEndTag asks to skip the page. Returning
      // here leaves the remaining markup unwritten, while the finally block still releases the
      // context.
      if (_jspx_meth_esapi_encodeForJavaScript_0((jakarta.servlet.jsp.PageContext)_jspx_page_context))
        return;
      // TOTAL_COUNT is written without quotes, so the escaped totalCount lands as a bare
      // JavaScript value.
      out.write("\";\n  var TOTAL_COUNT = ");
      if (_jspx_meth_esapi_encodeForJavaScript_1((jakarta.servlet.jsp.PageContext)_jspx_page_context))
        return;
      // On page load, the script branches on markup that comes later in the page. If the
      // empty-message row (class "empty") is present, it hides the header and page label.
      // Otherwise it hands table#events to paginglist and hides the table.
      out.write(";\n  var initializeRows = function () {\n  };\n\n  $(function () {\n    if ($(\".empty\").length > 0) {\n      $(\"thead\").hide();\n      $(\".pageLabel\").hide();\n    } else {\n      paginglist(\"table#events\");\n      $(\"table#events\").hide();\n    }\n\n    ");
      // Writes no text into the script. The message eventLogs is stored in the page variable
      // eventsString instead.
      if (_jspx_meth_spring_message_0((jakarta.servlet.jsp.PageContext)_jspx_page_context))
        return;
      out.write("\n  });\n</script>\n<h2>\n  <strong>\n    ");
      // Page heading, written inside the strong element from the title message code.
      if (_jspx_meth_spring_message_1((jakarta.servlet.jsp.PageContext)_jspx_page_context))
        return;
      out.write("\n  </strong>\n</h2>\n<p>\n  ");
      if (_jspx_meth_spring_message_2((jakarta.servlet.jsp.PageContext)_jspx_page_context))
        return;
      out.write("\n</p>\n");
      // Writes either the empty-list table or the events table, depending on totalCount.
      if (_jspx_meth_c_choose_0((jakarta.servlet.jsp.PageContext)_jspx_page_context))
        return;
      out.write('\n');
      out.write('\n');
      // Includes the pager page whose path comes from layout.includes['pagerTemplate'], using the
      // current writer. The false argument means the buffer is not flushed before the include.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, (String)PageContextImpl.proprietaryEvaluate("${layout.includes['pagerTemplate']}", java.lang.String.class, (PageContext)_jspx_page_context, null), out, false);
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // A SkipPageException is swallowed on purpose, because it only signals that output should
      // stop. Every other throwable is handed on to error handling.
      if (!(t instanceof jakarta.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // When the buffer size is 0 there is nothing buffered to flush or clear, so that step is
        // skipped.
        if (out != null && out.getBufferSize() != 0)
          try {
            // If part of the response has already gone out, the buffered remainder is flushed. If
            // not, the buffer is cleared so the error output does not follow half a page.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to the configured error handling. Without a page context,
        // the throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a skip-page result, so the page
      // context is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes link["eventLogs"] through the JavaScript encoder tag. The tag has no parent, because it
   * sits directly in the page's script block.
   */
  private boolean _jspx_meth_esapi_encodeForJavaScript_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForJavaScript
    org.owasp.esapi.tags.EncodeForJavaScriptTag _jspx_th_esapi_encodeForJavaScript_0 = (org.owasp.esapi.tags.EncodeForJavaScriptTag) _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody.get(org.owasp.esapi.tags.EncodeForJavaScriptTag.class);
    _jspx_th_esapi_encodeForJavaScript_0.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForJavaScript_0.setParent(null);
    // doStartTag decides how the body runs. SKIP_BODY skips the body. EVAL_BODY_INCLUDE writes it
    // straight to out. Any other value, such as EVAL_BODY_BUFFERED, sends it to a buffered body
    // that the tag encodes when it ends.
    int _jspx_eval_esapi_encodeForJavaScript_0 = _jspx_th_esapi_encodeForJavaScript_0.doStartTag();
    if (_jspx_eval_esapi_encodeForJavaScript_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      // In the buffered case, out is switched to a new BodyContent pushed on the page context, so
      // the raw value is captured and not written to the response.
      if (_jspx_eval_esapi_encodeForJavaScript_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForJavaScript_0);
      }
      // The body is written once, and again each time doAfterBody returns EVAL_BODY_AGAIN.
      do {
        out.write((String)PageContextImpl.proprietaryEvaluate("${link[\"eventLogs\"]}", java.lang.String.class, (PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForJavaScript_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Pops the BodyContent pushed above so that out points back at the enclosing writer. Without
      // the pop, all later page output would go into the tag's buffer.
      if (_jspx_eval_esapi_encodeForJavaScript_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
      }
    }
    // doEndTag is where the tag writes the encoded value. SKIP_PAGE makes the method return true,
    // so _jspService stops.
    if (_jspx_th_esapi_encodeForJavaScript_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    // The handler goes back to the pool only on the normal path. A handler that returns SKIP_PAGE
    // or throws is not reused.
    _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody.reuse(_jspx_th_esapi_encodeForJavaScript_0);
    return false;
  }

  /**
   * Same body lifecycle as the eventLogs encoder, applied to totalCount. It shares the same pool,
   * because the attribute set is identical.
   */
  private boolean _jspx_meth_esapi_encodeForJavaScript_1(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForJavaScript
    org.owasp.esapi.tags.EncodeForJavaScriptTag _jspx_th_esapi_encodeForJavaScript_1 = (org.owasp.esapi.tags.EncodeForJavaScriptTag) _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody.get(org.owasp.esapi.tags.EncodeForJavaScriptTag.class);
    _jspx_th_esapi_encodeForJavaScript_1.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForJavaScript_1.setParent(null);
    int _jspx_eval_esapi_encodeForJavaScript_1 = _jspx_th_esapi_encodeForJavaScript_1.doStartTag();
    if (_jspx_eval_esapi_encodeForJavaScript_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForJavaScript_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForJavaScript_1);
      }
      do {
        // totalCount is coerced to a String by EL before the tag encodes it.
        out.write((String)PageContextImpl.proprietaryEvaluate("${totalCount}", java.lang.String.class, (PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForJavaScript_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForJavaScript_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForJavaScript_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_esapi_encodeForJavaScript_nobody.reuse(_jspx_th_esapi_encodeForJavaScript_1);
    return false;
  }

  /**
   * Runs a spring:message tag with code eventLogs and var eventsString. With var set, the resolved
   * text is exposed as a page variable instead of being written to out.
   */
  private boolean _jspx_meth_spring_message_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_0 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_var_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_0.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_0.setParent(null);
    // Because var is set, this tag writes nothing at its position inside the script block.
    _jspx_th_spring_message_0.setVar("eventsString");
    _jspx_th_spring_message_0.setCode("eventLogs");
    // One-element array used as a mutable counter of pushed bodies. This tag has no nested body
    // tags, so the counter stays 0.
    int[] _jspx_push_body_count_spring_message_0 = new int[] { 0 };
    try {
      // The return value of doStartTag is ignored because the tag is written with no body, so the
      // result comes from doEndTag alone.
      _jspx_th_spring_message_0.doStartTag();
      if (_jspx_th_spring_message_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      // Pops any bodies still pushed when the exception hit. Here the count is always 0, so the
      // loop only decrements the counter past zero once.
      while (_jspx_push_body_count_spring_message_0[0]-- > 0)
        out = pageContext.popBody();
      // doCatch gives the exception to the tag itself. The tag either handles it or rethrows it,
      // and in the second case it reaches the page-level catch.
      _jspx_th_spring_message_0.doCatch(_jspx_exception);
    } finally {
      // doFinally runs whether or not an exception occurred, letting the tag reset its per-use
      // state before it can be reused.
      _jspx_th_spring_message_0.doFinally();
    }
    // Also reached after doCatch returns normally, so a tag that handled its own exception still
    // goes back to the pool.
    _jsp_taglibTagPool_spring_message_var_code.reuse(_jspx_th_spring_message_0);
    return false;
  }

  /**
   * Writes the action report title message inside the page heading. It uses the code-only pool.
   */
  private boolean _jspx_meth_spring_message_1(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_1 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_1.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_1.setParent(null);
    // Because var is not set, the resolved text is written straight to out at this point in the
    // page.
    _jspx_th_spring_message_1.setCode("reports.global.action.report.title");
    int[] _jspx_push_body_count_spring_message_1 = new int[] { 0 };
    try {
      _jspx_th_spring_message_1.doStartTag();
      if (_jspx_th_spring_message_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_1[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_1.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_1);
    return false;
  }

  /**
   * Writes the action report description message inside the paragraph under the heading.
   */
  private boolean _jspx_meth_spring_message_2(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_2 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_2.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_2.setParent(null);
    _jspx_th_spring_message_2.setCode("reports.global.action.report.description");
    int[] _jspx_push_body_count_spring_message_2 = new int[] { 0 };
    try {
      _jspx_th_spring_message_2.doStartTag();
      if (_jspx_th_spring_message_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_2[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_2.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_2);
    return false;
  }

  /**
   * Runs the c:choose container. The handler object is passed to the when and otherwise methods as
   * their parent, so those tags can find it and learn whether an earlier branch has already
   * matched.
   */
  private boolean _jspx_meth_c_choose_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_0 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jsp_taglibTagPool_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_0.setParent(null);
    // ChooseTag renders its body in place. The whitespace written around the two branches reaches
    // the output as it is.
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write('\n');
        out.write(' ');
        out.write(' ');
        // The when branch is tried first. The order matters, because the otherwise tag only
        // renders if no when before it succeeded.
        if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write('\n');
        out.write(' ');
        out.write(' ');
        // Runs only after the when branch has recorded its outcome on the shared choose parent.
        if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n");
        // Ends the body after a single pass unless the choose tag asks for the body again.
        int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_c_choose.reuse(_jspx_th_c_choose_0);
    return false;
  }

  /**
   * Renders the empty-list table when totalCount == 0. For example, a totalCount of 0 gives a
   * single row of class "empty", which the page script detects to hide the table header and page
   * label.
   */
  private boolean _jspx_meth_c_when_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:when
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_0 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jsp_taglibTagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_0.setPageContext(_jspx_page_context);
    // Setting the choose handler as parent is required. WhenTag looks up its enclosing choose
    // through this link to report a match.
    _jspx_th_c_when_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    // The test is evaluated to a boolean before doStartTag, and EL coerces totalCount for the
    // comparison. A missing totalCount resolves to null, and null == 0 compares as 0 == 0 after
    // coercion.
    _jspx_th_c_when_0.setTest((boolean) PageContextImpl.proprietaryEvaluate("${totalCount == 0}", boolean.class, (PageContext)_jspx_page_context, null));
    int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
    if (_jspx_eval_c_when_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n    <table class=\"welcomeMessage pagingTable actionreport-text-align-center\">\n      <tr class=\"empty\">\n        <td>\n          ");
        // Writes the empty-list message in the single cell. Its parent is the when handler.
        if (_jspx_meth_spring_message_3(_jspx_th_c_when_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n        </td>\n      </tr>\n    </table>\n  ");
        int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_c_when_test.reuse(_jspx_th_c_when_0);
    return false;
  }

  /**
   * Writes the basic.msg.empty_list_row message into the empty-list cell. It shares the code-only
   * pool with the other messages.
   */
  private boolean _jspx_meth_spring_message_3(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_when_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_3 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_3.setPageContext(_jspx_page_context);
    // Its parent is the when tag rather than null, because this message is nested inside that
    // branch.
    _jspx_th_spring_message_3.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_when_0);
    _jspx_th_spring_message_3.setCode("basic.msg.empty_list_row");
    int[] _jspx_push_body_count_spring_message_3 = new int[] { 0 };
    try {
      _jspx_th_spring_message_3.doStartTag();
      if (_jspx_th_spring_message_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_3[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_3.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_3.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_3);
    return false;
  }

  /**
   * Renders the events table when the when branch did not match. The header cells come from four
   * message codes and the rows from the forEach.
   */
  private boolean _jspx_meth_c_otherwise_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_choose_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_0 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jsp_taglibTagPool_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_choose_0);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        // The id events on this table is what the page script passes to paginglist. The four
        // header cells carry ids username, eventName, createdDate and description.
        out.write("\n    <table id=\"events\" class=\"table table-striped table-hover pagingTable\">\n      <thead>\n      <tr>\n        <th id=\"username\">\n          ");
        if (_jspx_meth_spring_message_4(_jspx_th_c_otherwise_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n        </th>\n        <th id=\"eventName\">\n          ");
        if (_jspx_meth_spring_message_5(_jspx_th_c_otherwise_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n        </th>\n        <th id=\"createdDate\">\n          ");
        if (_jspx_meth_spring_message_6(_jspx_th_c_otherwise_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n        </th>\n        <th id=\"description\">\n          ");
        if (_jspx_meth_spring_message_7(_jspx_th_c_otherwise_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n        </th>\n      </tr>\n      </thead>\n      <tbody>\n      ");
        // Writes one tbody row per entry of items. Its parent is the otherwise handler.
        if (_jspx_meth_c_forEach_0(_jspx_th_c_otherwise_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context))
          return true;
        out.write("\n      </tbody>\n    </table>\n  ");
        int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    return false;
  }

  /**
   * Writes the username column heading. The method is identical to the other heading methods apart
   * from its code.
   */
  private boolean _jspx_meth_spring_message_4(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_4 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_4.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_4.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_otherwise_0);
    _jspx_th_spring_message_4.setCode("username");
    int[] _jspx_push_body_count_spring_message_4 = new int[] { 0 };
    try {
      _jspx_th_spring_message_4.doStartTag();
      if (_jspx_th_spring_message_4.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_4[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_4.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_4.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_4);
    return false;
  }

  /**
   * Writes the eventName column heading.
   */
  private boolean _jspx_meth_spring_message_5(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_5 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_5.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_5.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_otherwise_0);
    _jspx_th_spring_message_5.setCode("eventName");
    int[] _jspx_push_body_count_spring_message_5 = new int[] { 0 };
    try {
      _jspx_th_spring_message_5.doStartTag();
      if (_jspx_th_spring_message_5.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_5[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_5.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_5.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_5);
    return false;
  }

  /**
   * Writes the creationDate column heading, for the column that holds each event's formatted
   * createdDate.
   */
  private boolean _jspx_meth_spring_message_6(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_6 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_6.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_6.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_otherwise_0);
    _jspx_th_spring_message_6.setCode("creationDate");
    int[] _jspx_push_body_count_spring_message_6 = new int[] { 0 };
    try {
      _jspx_th_spring_message_6.doStartTag();
      if (_jspx_th_spring_message_6.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_6[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_6.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_6.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_6);
    return false;
  }

  /**
   * Writes the description column heading.
   */
  private boolean _jspx_meth_spring_message_7(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_7 = (org.springframework.web.servlet.tags.MessageTag) _jsp_taglibTagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_7.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_7.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_otherwise_0);
    _jspx_th_spring_message_7.setCode("description");
    int[] _jspx_push_body_count_spring_message_7 = new int[] { 0 };
    try {
      _jspx_th_spring_message_7.doStartTag();
      if (_jspx_th_spring_message_7.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_7[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_spring_message_7.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_7.doFinally();
    }
    _jsp_taglibTagPool_spring_message_code.reuse(_jspx_th_spring_message_7);
    return false;
  }

  /**
   * Iterates items with each entry exposed as event. The row cells read event.uuid,
   * event.username, event.eventName, event.createdDate and event.description.
   */
  private boolean _jspx_meth_c_forEach_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_otherwise_0, jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jsp_taglibTagPool_c_forEach_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_otherwise_0);
    // event is the page-scoped name that the nested encoder methods use in their EL for the
    // current entry.
    _jspx_th_c_forEach_0.setVar("event");
    // items is evaluated through a ValueExpression from the cached factory. The location string
    // passed to JspValueExpression is only used to identify the expression in error messages.
    _jspx_th_c_forEach_0.setItems(new JspValueExpression("/webui/templates/body/reports/actionReport.jsp(66,6) '${items}'", _jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${items}", java.lang.Object.class)).getValue(_jspx_page_context.getELContext()));
    // Shared counter of bodies pushed by the nested encoder tags. It is passed down by array, so
    // those methods can change it and this method's catch can unwind them.
    int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
    try {
      int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
      // The body runs once per element of items, because ForEachTag asks for EVAL_BODY_AGAIN until
      // the items run out.
      if (_jspx_eval_c_forEach_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n        <tr>\n          <td>\n                        <span class=\"idWrapper\"\n                              id=\"");
          // Writes event.uuid, escaped for an attribute value, into the id of the idWrapper span.
          if (_jspx_meth_esapi_encodeForHTMLAttribute_0(_jspx_th_c_forEach_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context, _jspx_push_body_count_c_forEach_0))
            return true;
          out.write("\"></span>\n            ");
          if (_jspx_meth_esapi_encodeForHTML_0(_jspx_th_c_forEach_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context, _jspx_push_body_count_c_forEach_0))
            return true;
          out.write("\n          </td>\n          <td>\n            ");
          if (_jspx_meth_esapi_encodeForHTML_1(_jspx_th_c_forEach_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context, _jspx_push_body_count_c_forEach_0))
            return true;
          out.write("\n          </td>\n          <td>\n            ");
          if (_jspx_meth_esapi_encodeForHTML_2(_jspx_th_c_forEach_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context, _jspx_push_body_count_c_forEach_0))
            return true;
          out.write("\n          </td>\n          <td id=\"description\">\n            ");
          if (_jspx_meth_esapi_encodeForHTML_3(_jspx_th_c_forEach_0, (jakarta.servlet.jsp.PageContext)_jspx_page_context, _jspx_push_body_count_c_forEach_0))
            return true;
          out.write("\n          </td>\n        </tr>\n      ");
          // Returns EVAL_BODY_AGAIN while items remain, which sends the loop back to write the
          // next row.
          int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_forEach_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      // Unwinds the bodies that nested encoders pushed before the exception. For example, if
      // encodeForHTML_0 threw with its buffer open, the count is 1, so one popBody restores out
      // before doCatch runs.
      while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
        out = pageContext.popBody();
      _jspx_th_c_forEach_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_forEach_0.doFinally();
    }
    // Back in the pool only after doFinally, so a reused handler starts without the previous items
    // and var state.
    _jsp_taglibTagPool_c_forEach_var_items.reuse(_jspx_th_c_forEach_0);
    return false;
  }

  /**
   * Writes event.uuid through the HTML-attribute encoder. Unlike the top-level encoders, it
   * records its pushed body in the loop's counter.
   */
  private boolean _jspx_meth_esapi_encodeForHTMLAttribute_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_forEach_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTMLAttribute
    org.owasp.esapi.tags.EncodeForHTMLAttributeTag _jspx_th_esapi_encodeForHTMLAttribute_0 = (org.owasp.esapi.tags.EncodeForHTMLAttributeTag) _jsp_taglibTagPool_esapi_encodeForHTMLAttribute_nobody.get(org.owasp.esapi.tags.EncodeForHTMLAttributeTag.class);
    _jspx_th_esapi_encodeForHTMLAttribute_0.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTMLAttribute_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_forEach_0);
    int _jspx_eval_esapi_encodeForHTMLAttribute_0 = _jspx_th_esapi_encodeForHTMLAttribute_0.doStartTag();
    if (_jspx_eval_esapi_encodeForHTMLAttribute_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTMLAttribute_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // Incremented before the push, so the count matches the pushed body at the moment
        // startBufferedBody returns. Example: it goes from 0 to 1 here.
        _jspx_push_body_count_c_forEach_0[0]++;
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTMLAttribute_0);
      }
      do {
        // The raw uuid goes into the tag's buffer, and the encoded form is written when doEndTag
        // runs.
        out.write((String)PageContextImpl.proprietaryEvaluate("${event.uuid}", java.lang.String.class, (PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTMLAttribute_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Pops the buffer and decrements the counter in the same step, taking it back to 0. This
      // keeps the loop's catch from popping a body that is already gone.
      if (_jspx_eval_esapi_encodeForHTMLAttribute_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
        _jspx_push_body_count_c_forEach_0[0]--;
      }
    }
    // SKIP_PAGE here propagates up through the forEach, the otherwise, the choose and _jspService
    // as a chain of true returns.
    if (_jspx_th_esapi_encodeForHTMLAttribute_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_esapi_encodeForHTMLAttribute_nobody.reuse(_jspx_th_esapi_encodeForHTMLAttribute_0);
    return false;
  }

  /**
   * Writes event.username through the HTML text encoder, tracking any pushed body in the loop's
   * counter.
   */
  private boolean _jspx_meth_esapi_encodeForHTML_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_forEach_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_0 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jsp_taglibTagPool_esapi_encodeForHTML_nobody.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_0.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_forEach_0);
    int _jspx_eval_esapi_encodeForHTML_0 = _jspx_th_esapi_encodeForHTML_0.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_push_body_count_c_forEach_0[0]++;
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_0);
      }
      do {
        // The username is written raw into the buffer, and the tag escapes it for HTML content
        // when it ends.
        out.write((String)PageContextImpl.proprietaryEvaluate("${event.username}", java.lang.String.class, (PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
        _jspx_push_body_count_c_forEach_0[0]--;
      }
    }
    if (_jspx_th_esapi_encodeForHTML_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_esapi_encodeForHTML_nobody.reuse(_jspx_th_esapi_encodeForHTML_0);
    return false;
  }

  /**
   * Writes event.eventName through the HTML encoder into the second cell of the row.
   */
  private boolean _jspx_meth_esapi_encodeForHTML_1(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_forEach_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_1 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jsp_taglibTagPool_esapi_encodeForHTML_nobody.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_1.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_forEach_0);
    int _jspx_eval_esapi_encodeForHTML_1 = _jspx_th_esapi_encodeForHTML_1.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_push_body_count_c_forEach_0[0]++;
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_1);
      }
      do {
        out.write((String)PageContextImpl.proprietaryEvaluate("${event.eventName}", java.lang.String.class, (PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
        _jspx_push_body_count_c_forEach_0[0]--;
      }
    }
    if (_jspx_th_esapi_encodeForHTML_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_esapi_encodeForHTML_nobody.reuse(_jspx_th_esapi_encodeForHTML_1);
    return false;
  }

  /**
   * Writes the formatted creation date through the HTML encoder into the third cell.
   */
  private boolean _jspx_meth_esapi_encodeForHTML_2(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_forEach_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_2 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jsp_taglibTagPool_esapi_encodeForHTML_nobody.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_2.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_forEach_0);
    int _jspx_eval_esapi_encodeForHTML_2 = _jspx_th_esapi_encodeForHTML_2.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_2 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_2 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_push_body_count_c_forEach_0[0]++;
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_2);
      }
      do {
        // Calls WebuiTools.formatTimestamp through the mapper. EL coerces event.createdDate to
        // long for the call, and the String result is then HTML-encoded.
        out.write((String)PageContextImpl.proprietaryEvaluate("${webui:formatTimestamp(event.createdDate)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_0));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_2.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_2 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
        _jspx_push_body_count_c_forEach_0[0]--;
      }
    }
    if (_jspx_th_esapi_encodeForHTML_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    _jsp_taglibTagPool_esapi_encodeForHTML_nobody.reuse(_jspx_th_esapi_encodeForHTML_2);
    return false;
  }

  /**
   * Writes the description through the HTML encoder into the cell with id description.
   */
  private boolean _jspx_meth_esapi_encodeForHTML_3(jakarta.servlet.jsp.tagext.JspTag _jspx_th_c_forEach_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0)
          throws java.lang.Throwable {
    PageContext pageContext = _jspx_page_context;
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_3 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jsp_taglibTagPool_esapi_encodeForHTML_nobody.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_3.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_3.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_c_forEach_0);
    int _jspx_eval_esapi_encodeForHTML_3 = _jspx_th_esapi_encodeForHTML_3.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_3 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_3 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        _jspx_push_body_count_c_forEach_0[0]++;
        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_3);
      }
      do {
        // Passes event.description and the int 250 to WebuiTools.getShortString. The returned
        // String is what gets encoded.
        out.write((String)PageContextImpl.proprietaryEvaluate("${webui:getShortString(event.description, 250)}", java.lang.String.class, (PageContext)_jspx_page_context, _jspx_fnmap_1));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_3.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_3 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = pageContext.popBody();
        _jspx_push_body_count_c_forEach_0[0]--;
      }
    }
    if (_jspx_th_esapi_encodeForHTML_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    // This handler returns to the same pool as the other three HTML encoders, because they all
    // share one attribute set.
    _jsp_taglibTagPool_esapi_encodeForHTML_nobody.reuse(_jspx_th_esapi_encodeForHTML_3);
    return false;
  }
}
