/*
 * Renders an administration page fragment that shows the installed license as an HTML table, and
 * adds a load-license button for users who pass a permission check. _jspService validates the HTTP
 * method, opens a buffered page context, writes a stylesheet link, then calls two top-level
 * writers: writeAdminScript and writeLicenseTable. Each writer takes a tag handler from a pool
 * created in _jspInit, sets its parent and attributes, runs the tag lifecycle and hands the
 * handler back for reuse. A true return from any writer means a tag asked to skip the rest of the
 * page, and every caller up the chain returns at once. Request attributes such as license, link,
 * config, licensedModules and loggedInUser must already be in scope, because every value is read
 * through EL lookups on the page context.
 */
package org.apache.jsp.webui.templates.body.admin;

import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.ProtectedFunctionMapper;

/**
 * Servlet for one page, driven by the container. _jspInit must run before the first request so the
 * tag pools exist, and _jspDestroy releases those pools. The static function maps and import sets
 * are shared by all instances, while the pools and lazily built factories belong to this instance
 * and are shared by concurrent requests.
 */
public final class licenseInfo_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports,
                 org.apache.jasper.runtime.JspSourceDirectives {

  /**
   * Function map for the permission test in writeAdminScript; it is the only map that is populated
   * through mapFunction calls rather than built for a single function.
   */
  private static ProtectedFunctionMapper webuiFunctions = ProtectedFunctionMapper.getInstance();
  static {
    // Binds the EL name webui:hasPermission to a static method taking an IUser and a String, so
    // the EL call in writeAdminScript must pass a user object and a string in that order.
    webuiFunctions.mapFunction("webui:hasPermission", WebuiTools.class, "hasPermission", new Class[]{com.dravanix.model.IUser.class, java.lang.String.class});
    // Binds webui:getStatic to a one-String static method; the admin test uses its result as the
    // second argument of hasPermission.
    webuiFunctions.mapFunction("webui:getStatic", WebuiTools.class, "getStatic", new Class[]{java.lang.String.class});
  }
  /**
   * Filled in the next static block; passed only to the creation-date expression in
   * writeCreationDate.
   */
  private static ProtectedFunctionMapper formatDateFunctions = null;
  /**
   * Filled in the next static block; passed only to the evaluation-end-date expression in
   * writeEvaluationEndDate.
   */
  private static ProtectedFunctionMapper formatDateLocaleFunctions = null;

  static {
    // Single-entry map resolving webui:formatDate to the one-argument formatDate(Date) overload;
    // an EL call with any other arity would not match this map.
    formatDateFunctions = ProtectedFunctionMapper.getMapForFunction("webui:formatDate", WebuiTools.class, "formatDate", new Class[] {java.util.Date.class});
    // A second EL name bound to the same Java method name, but selecting the (Date, Locale)
    // overload, so callers choose the overload by which EL name they use.
    formatDateLocaleFunctions = ProtectedFunctionMapper.getMapForFunction("webui:formatDateWithLocale", WebuiTools.class, "formatDate", new Class[] {java.util.Date.class, java.util.Locale.class});
  }

  /**
   * Container-wide factory that hands out and takes back page contexts and provides the
   * application-level expression factory.
   */
  private static final jakarta.servlet.jsp.JspFactory _jspxFactory =
          jakarta.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Never assigned anywhere in the class, so getDependants returns null.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Packages whose classes may be named unqualified in this page's expressions and scriptlets;
   * exposed through getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Set to null in the static block, so getClassImports reports no single-class imports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Sized for four entries, though only three packages are added; insertion order is kept by
    // LinkedHashSet.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(4);
    _jspx_imports_packages.add("jakarta.servlet");
    _jspx_imports_packages.add("jakarta.servlet.http");
    _jspx_imports_packages.add("jakarta.servlet.jsp");
    // No per-class imports exist, so the field stays null instead of pointing to an empty set.
    _jspx_imports_classes = null;
  }

  /**
   * Pool of c:if handlers configured with a test attribute; shared by the four c:if sites (admin
   * script, license table, datarooms row, evaluation row), which is safe only because each takes
   * its own handler from the pool.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_if_test;
  /**
   * Pool of body-less spring:message handlers; every label writer and the per-module message
   * writer draws from it.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_spring_message_code_nobody;
  /**
   * Pool used only by writeLicenseKeyJs, for JavaScript-encoding the license key link.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_esapi_encodeForJavaScript;
  /**
   * Pool of HTML-encoding handlers shared by every value cell in the license table.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_esapi_encodeForHTML;
  /**
   * Pools for the c:choose/c:when/c:otherwise trio used by the datarooms value and by the
   * per-module layout.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_choose;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_when_test;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_otherwise;
  /**
   * Pool of forEach handlers configured with var, varStatus and items; used only by writeModules.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_forEach_varStatus_var_items;
  /**
   * Pool of c:set handlers configured with var; used only by setModuleTranslation.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_set_var;
  /**
   * Volatile so the double-checked locking in _jsp_getExpressionFactory publishes a fully built
   * factory to other request threads.
   */
  private volatile jakarta.el.ExpressionFactory _el_expressionfactory;
  /**
   * Volatile for the same double-checked locking in _jsp_getInstanceManager.
   */
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static dependants map, which this class never fills, so callers receive null.
   */
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Exposes the three jakarta.servlet packages added in the static block; the returned set is the
   * shared static instance, not a copy.
   */
  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Returns null because the page declares no single-class imports.
   */
  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Returning false means an EL identifier that cannot be resolved does not raise an error; it
   * evaluates to null, which is why a missing license or config entry just makes a c:if test
   * false.
   */
  public boolean getErrorOnELNotFound() {
    return false;
  }

  /**
   * Builds the expression factory on first use and caches it; only writeModules needs it, to
   * evaluate the forEach items expression.
   */
  public jakarta.el.ExpressionFactory _jsp_getExpressionFactory() {
    // Fast path without locking once the field is set; the second null check inside the lock stops
    // two threads that both saw null from each building a factory.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // The factory comes from the application context of this servlet's ServletContext, so
          // the servlet must already be initialised with a config before this is called.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Lazily obtains the instance manager for this servlet config with the same double-checked
   * pattern; nothing else in this class calls it.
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
   * Creates one handler pool per tag/attribute combination; it must run before _jspService,
   * because every writer calls get on these fields and would fail on null.
   */
  public void _jspInit() {
    _jspx_tagPool_c_if_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_spring_message_code_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_esapi_encodeForJavaScript = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_esapi_encodeForHTML = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_choose = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_when_test = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_otherwise = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_forEach_varStatus_var_items = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_set_var = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool created in _jspInit; any request still running after this would use a
   * released pool, so the container must stop dispatching first.
   */
  public void _jspDestroy() {
    _jspx_tagPool_c_if_test.release();
    _jspx_tagPool_spring_message_code_nobody.release();
    _jspx_tagPool_esapi_encodeForJavaScript.release();
    _jspx_tagPool_esapi_encodeForHTML.release();
    _jspx_tagPool_c_choose.release();
    _jspx_tagPool_c_when_test.release();
    _jspx_tagPool_c_otherwise.release();
    _jspx_tagPool_c_forEach_varStatus_var_items.release();
    _jspx_tagPool_c_set_var.release();
  }

  /**
   * Request entry point: screens the HTTP method, opens a page context, writes the fixed prefix
   * and the two sections, and converts any failure into the page-exception path.
   */
  public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
      throws java.io.IOException, jakarta.servlet.ServletException {

    // Error dispatches skip the method screen, so an error page forwarded here from a PUT or
    // DELETE request still renders instead of answering 405.
    if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body; nothing below runs, so no page
      // context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD, for example PUT, gets a 405 with the same Allow
      // header and stops here.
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
      // The content type must be set before the page context and writer are created so the writer
      // encodes output as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Requests a page context with session support, a 102400-byte output buffer and auto-flush
      // on; because of the buffer, an error raised before that much output can still clear what
      // was written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 102400, true);
      _jspx_page_context = pageContext;
      // The results of these three calls are discarded; only the writer obtained next is used by
      // the page body.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      // _jspx_out keeps the top-level writer even while tags push body buffers, so the error
      // handler below always flushes or clears the real page writer.
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("\n\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" href=\"");
      // The stylesheet URL is looked up in a themeUrl map by key; if the key is absent the
      // expression yields an empty string rather than failing, because EL-not-found errors are
      // off.
      out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${themeUrl['/resources/css/administration.css']}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
      out.write("\">\n\n");
      // A true result means a tag requested SKIP_PAGE; returning here skips the license table and
      // the trailing newline, and the finally block still releases the page context.
      if (writeAdminScript(_jspx_page_context)) return;
      out.write('\n');
      out.write('\n');
      // The table writer runs even when the admin script was omitted; the two sections are
      // independent.
      if (writeLicenseTable(_jspx_page_context)) return;
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is an intended stop, so it is swallowed without touching the buffer or
      // invoking error handling.
      if (!(t instanceof jakarta.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // A zero buffer size means output went straight to the client and there is nothing to
        // clear.
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once headers are committed the buffered part can only be sent, so it is flushed;
            // otherwise the partial page is discarded so an error page can replace it. An
            // IOException here is ignored so the original throwable is still reported.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (final java.io.IOException e) {}
        // With a page context the failure goes to the page's error handling; if the context was
        // never created, for example when getPageContext itself threw, the throwable is wrapped in
        // a ServletException instead.
        if (_jspx_page_context != null)
          _jspx_page_context.handlePageException(t);
        else {
          throw new ServletException(t);
        }
      }
    } finally {
      // Runs on every exit, including the early returns after SKIP_PAGE, so the page context is
      // always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes a script block only for users who pass the permission check; the script appends a
   * button to the element with class action-bar and, on click, calls a global loadModalPage helper
   * with the license key link. Returns true only when a tag asks to skip the rest of the page.
   */
  private boolean writeAdminScript(final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_0.setPageContext(_jspx_page_context);
    _jspx_th_c_if_0.setParent(null);
    // The test calls hasPermission(loggedInUser, getStatic(...)) through webuiFunctions; if
    // loggedInUser is not in scope it resolves to null and the outcome depends on how
    // hasPermission treats null.
    _jspx_th_c_if_0.setTest((boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${webui:hasPermission(loggedInUser, webui:getStatic('com.dravanix.model.IRole.ROOT'))}", boolean.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, webuiFunctions));
    int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
    // SKIP_BODY means the test was false, so no script is written and the handler still goes back
    // to the pool below.
    if (_jspx_eval_c_if_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        // The button label is placed inside a single-quoted JavaScript string, so it is written
        // straight into script text by the message writer that follows.
        out.write("\n  <script id=\"LicenseInfoScriptOne\" type=\"text/javascript\">\n    $(function () {\n      $(\".action-bar\").append(\n        '<button id=\"primaryActionButton\" class=\"btn btn-primary btn-sm\" style=\"float: right;\">");
        // Passing the c:if handler as parent links the message tag into the tag tree; a true
        // return aborts before the handler is returned to the pool.
        if (writeLoadButtonLabel(_jspx_th_c_if_0, _jspx_page_context)) return true;
        out.write("</button>');\n\n      $(\"#primaryActionButton\").on(\"click\", function () {\n        DRAVANIX.loadModalPage(\n          \"");
        // The link value lands between double quotes in the script, which is why it goes through
        // the JavaScript-encoding writer rather than straight through.
        if (writeLicenseKeyJs(_jspx_th_c_if_0, _jspx_page_context)) return true;
        out.write("\");\n      });\n    });\n  </script>\n");
        // c:if evaluates its body at most once, so this loop exits after the first pass; the loop
        // shape is the general form for iteration tags.
        int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // SKIP_PAGE from doEndTag is turned into true so _jspService stops writing.
    if (_jspx_th_c_if_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    // Reuse happens only on the normal path; every early return above leaves this handler out of
    // the pool.
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
    return false;
  }

  /**
   * Writes the localized text for the code licenseInfo.load.button.load through a body-less
   * spring:message tag; the same shape is shared by every label writer in this class, differing
   * only in the message code.
   */
  private boolean writeLoadButtonLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_0 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_0.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // Fixed message code; if the message source has no entry for it, what gets written depends on
    // the message tag's configuration.
    _jspx_th_spring_message_0.setCode("licenseInfo.load.button.load");
    // Counter of pushed bodies for the catch block; this tag has no body, so nothing here
    // increments it.
    final int[] _jspx_push_body_count_spring_message_0 = new int[] { 0 };
    try {
      _jspx_th_spring_message_0.doStartTag();
      if (_jspx_th_spring_message_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      // Unwinds any body buffers pushed under this tag so the page writer is correct again before
      // the tag handles the exception.
      while (_jspx_push_body_count_spring_message_0[0]-- > 0)
        _jspx_page_context.popBody();
      // The message tag gets the exception through doCatch, so any rethrow comes from the tag
      // itself, and doFinally then runs on both paths.
      _jspx_th_spring_message_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_0.doFinally();
    }
    // Reached after a normal end or after doCatch returns without rethrowing; a SKIP_PAGE return
    // above skips it.
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_0);
    return false;
  }

  /**
   * Writes link["licenseKey"] through an ESAPI encodeForJavaScript tag, so the value is encoded
   * for the JavaScript string literal it is placed in. Returns true only on SKIP_PAGE.
   */
  private boolean writeLicenseKeyJs(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    // Not final because out is swapped for a body buffer while the tag's body is captured, then
    // swapped back.
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForJavaScript
    org.owasp.esapi.tags.EncodeForJavaScriptTag _jspx_th_esapi_encodeForJavaScript_0 = (org.owasp.esapi.tags.EncodeForJavaScriptTag) _jspx_tagPool_esapi_encodeForJavaScript.get(org.owasp.esapi.tags.EncodeForJavaScriptTag.class);
    _jspx_th_esapi_encodeForJavaScript_0.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForJavaScript_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // The start result decides where the body goes: SKIP_BODY writes nothing, EVAL_BODY_INCLUDE
    // writes straight to the page, and a buffered result captures it for the tag to encode.
    int _jspx_eval_esapi_encodeForJavaScript_0 = _jspx_th_esapi_encodeForJavaScript_0.doStartTag();
    if (_jspx_eval_esapi_encodeForJavaScript_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForJavaScript_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // pushBody redirects out to a fresh BodyContent, which the tag reads to produce its
        // encoded output; the raw link value never reaches the page writer in this mode.
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForJavaScript_0.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForJavaScript_0.doInitBody();
      }
      do {
        // The map lookup yields an empty string when link or the licenseKey entry is missing,
        // since unresolved EL values are coerced to "" for a String target.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${link[\"licenseKey\"]}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        // Any result other than EVAL_BODY_AGAIN ends the loop, so the value is written once per
        // body evaluation the tag requests.
        int evalDoAfterBody = _jspx_th_esapi_encodeForJavaScript_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      // Must mirror the pushBody above; skipping it would leave later output going into this tag's
      // buffer instead of the page.
      if (_jspx_eval_esapi_encodeForJavaScript_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    // Standard end check; true propagates SKIP_PAGE up through writeAdminScript.
    if (_jspx_th_esapi_encodeForJavaScript_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForJavaScript.reuse(_jspx_th_esapi_encodeForJavaScript_0);
    return false;
  }

  /**
   * Writes the license table only when a license object is in scope and not empty; rows alternate
   * bold label cells from message codes and value cells HTML-encoded from license properties or
   * request attributes. Optional rows for datarooms, the evaluation end date and the module list
   * are delegated to their own writers. Returns true only on SKIP_PAGE.
   */
  private boolean writeLicenseTable(final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_1 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_1.setPageContext(_jspx_page_context);
    _jspx_th_c_if_1.setParent(null);
    // The EL empty operator is true for null as well as for an empty string, collection or map, so
    // a missing license attribute hides the whole table.
    _jspx_th_c_if_1.setTest((boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${not empty license}", boolean.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    int _jspx_eval_c_if_1 = _jspx_th_c_if_1.doStartTag();
    if (_jspx_eval_c_if_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        // Each row is built in three steps: fixed markup up to the label cell, the label writer,
        // closing markup, then the value writer; the fixed strings must keep their tags balanced
        // with what the helpers emit.
        out.write("\n  <table class=\"table table-striped\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n    <tbody>\n    <tr>\n      <td class=\"main-fw-bold\">");
        // The c:if handler is passed as parent to every label and value writer in the table, so
        // their tags nest under it.
        if (writeLicenseIdLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        // The UUID is the first HTML-encoded value; every value cell below uses the same
        // encode-the-captured-body pattern.
        if (writeUuid(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeOrderIdLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeOrderId(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeCustomerIdLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeCustomerId(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeTypeLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        // This row pairs the type label with the license edition value.
        if (writeEdition(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeLicensedForLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        // The licensed-for row shows the customer name from the license.
        if (writeCustomerName(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeCreatedOnLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>\n        ");
        // The creation date is formatted to text first and then HTML-encoded, so the formatter's
        // output is what gets escaped.
        if (writeCreationDate(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeMaxAccountsLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeMaxAccounts(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeLicensedUserCountLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        // This value comes from the request attribute licensedUserCount, not from the license
        // object, unlike the neighbouring maximum-accounts row.
        if (writeLicensedUserCount(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeMaxSecuRoomUserLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeMaxLicensedSecuRoomsUsers(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeSecuRoomUserCountLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        // Also a separate request attribute rather than a license property; its row follows the
        // matching maximum row.
        if (writeLicensedSecuRoomUserCount(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr>\n      <td class=\"main-fw-bold\">");
        if (writeSecuFormsLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeNumberOfSecuForms(_jspx_th_c_if_1, _jspx_page_context)) return true;
        // This row and the next carry the class main-display-none, yet their label and value are
        // still rendered into the markup.
        out.write("</td>\n    </tr>\n    <tr class=\"main-display-none\">\n      <td class=\"main-fw-bold\">");
        if (writeOtlUsersLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeMaxLicensedOtlUsers(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n    <tr class=\"main-display-none\">\n      <td class=\"main-fw-bold\">");
        if (writeSubmitBoxLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n      <td>");
        if (writeMaxLicensedSubmitBoxUsers(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("</td>\n    </tr>\n  ");
        // Conditional row: written only when the datarooms configuration flag is true; its fixed
        // prefix and suffix sit inside that writer.
        if (writeDataroomsRow(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("\n    ");
        // Conditional row: written only when the license has an evaluation end date.
        if (writeEvaluationRow(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("\n\n    <tr>\n      <td class=\"main-fw-bold\">\n        ");
        // Opens the modules row and writes its label; the matching value cells come from
        // writeModules before this row's closing tag.
        if (writeModulesLabel(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("\n      </td>\n      ");
        // With no licensed modules, nothing follows the label cell, and the row closes with only
        // that cell.
        if (writeModules(_jspx_th_c_if_1, _jspx_page_context)) return true;
        out.write("\n    </tr>\n    </tbody>\n  </table>\n\n");
        // c:if runs its body once, so the table is written at most once per request.
        int evalDoAfterBody = _jspx_th_c_if_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // A SKIP_PAGE from the c:if end tag is forwarded to _jspService like those from nested
    // writers.
    if (_jspx_th_c_if_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
    return false;
  }

  /**
   * Writes the label for the license ID row from message code licenseInfo.license.id; same
   * body-less spring:message shape as the other label writers.
   */
  private boolean writeLicenseIdLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_1 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_1.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // The code must exist in the application's message source for a real label to appear.
    _jspx_th_spring_message_1.setCode("licenseInfo.license.id");
    final int[] _jspx_push_body_count_spring_message_1 = new int[] { 0 };
    try {
      _jspx_th_spring_message_1.doStartTag();
      if (_jspx_th_spring_message_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      // The counter is never incremented for a body-less message tag, so in practice the loop body
      // does not run; it mirrors the unwinding pattern used by tags that push bodies.
      while (_jspx_push_body_count_spring_message_1[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_1.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_1);
    return false;
  }

  /**
   * Writes license.uuid into the first value cell through an HTML-encoding tag, capturing the body
   * into a BodyContent when the tag asks for buffering.
   */
  private boolean writeUuid(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_1 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_1.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_1 = _jspx_th_esapi_encodeForHTML_1.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // After pushBody, out points to the tag's buffer, so the UUID written below is seen by the
        // encoder instead of going straight to the page.
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_1.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_1.doInitBody();
      }
      do {
        // A null uuid or a missing license property coerces to an empty string for the String
        // target, so the cell is empty rather than showing "null".
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.uuid}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // Restores the enclosing writer; it must pair with the pushBody above on every
        // non-exceptional path.
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_1);
    return false;
  }

  /**
   * Writes the order ID label from message code licenseInfo.license.orderId.
   */
  private boolean writeOrderIdLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_2 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_2.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_2.setCode("licenseInfo.license.orderId");
    final int[] _jspx_push_body_count_spring_message_2 = new int[] { 0 };
    try {
      _jspx_th_spring_message_2.doStartTag();
      if (_jspx_th_spring_message_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_2[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_2.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_2);
    return false;
  }

  /**
   * Writes license.orderId into its value cell through the HTML-encoding tag; it follows the same
   * push, write, pop sequence as writeUuid.
   */
  private boolean writeOrderId(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_2 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_2.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_2 = _jspx_th_esapi_encodeForHTML_2.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_2 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_2 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_2.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_2.doInitBody();
      }
      do {
        // The value is coerced to String by EL before encoding, so a numeric ID such as 42 is
        // written as the text 42.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.orderId}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_2.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_2 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_2);
    return false;
  }

  /**
   * Writes the customer ID label from message code licenseInfo.license.customerId.
   */
  private boolean writeCustomerIdLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_3 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_3.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_3.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_3.setCode("licenseInfo.license.customerId");
    final int[] _jspx_push_body_count_spring_message_3 = new int[] { 0 };
    try {
      _jspx_th_spring_message_3.doStartTag();
      if (_jspx_th_spring_message_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_3[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_3.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_3.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_3);
    return false;
  }

  /**
   * Writes license.customerId HTML-encoded into its value cell.
   */
  private boolean writeCustomerId(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_3 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_3.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_3.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_3 = _jspx_th_esapi_encodeForHTML_3.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_3 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_3 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_3.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_3.doInitBody();
      }
      do {
        // An unresolved property yields an empty string here, because EL-not-found errors are
        // disabled for this page.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.customerId}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_3.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_3 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_3);
    return false;
  }

  /**
   * Writes the label for the row that shows the license edition, using message code
   * licenseInfo.license.type.
   */
  private boolean writeTypeLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_4 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_4.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_4.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_4.setCode("licenseInfo.license.type");
    final int[] _jspx_push_body_count_spring_message_4 = new int[] { 0 };
    try {
      _jspx_th_spring_message_4.doStartTag();
      if (_jspx_th_spring_message_4.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_4[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_4.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_4.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_4);
    return false;
  }

  /**
   * Writes license.edition HTML-encoded into the type row's value cell; the value comes from the
   * edition property even though the label uses the type code.
   */
  private boolean writeEdition(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_4 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_4.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_4.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_4 = _jspx_th_esapi_encodeForHTML_4.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_4 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_4 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_4.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_4.doInitBody();
      }
      do {
        // Whatever the edition property returns is turned into its string form by EL before being
        // captured and encoded.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.edition}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_4.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_4 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_4.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_4);
    return false;
  }

  /**
   * Writes the licensed-for label from message code licenseInfo.license.licensedFor.
   */
  private boolean writeLicensedForLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_5 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_5.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_5.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_5.setCode("licenseInfo.license.licensedFor");
    final int[] _jspx_push_body_count_spring_message_5 = new int[] { 0 };
    try {
      _jspx_th_spring_message_5.doStartTag();
      if (_jspx_th_spring_message_5.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_5[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_5.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_5.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_5);
    return false;
  }

  /**
   * Writes license.customerName HTML-encoded; free-text names are the kind of value that relies on
   * this encoding to avoid being read as markup.
   */
  private boolean writeCustomerName(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_5 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_5.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_5.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_5 = _jspx_th_esapi_encodeForHTML_5.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_5 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_5 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_5.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_5.doInitBody();
      }
      do {
        // The name is captured into the tag's buffer first, so characters such as < or & are
        // encoded before they reach the page.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.customerName}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_5.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_5 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_5.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_5);
    return false;
  }

  /**
   * Writes the created-on label from message code licenseInfo.license.createdOn.
   */
  private boolean writeCreatedOnLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_6 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_6.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_6.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_6.setCode("licenseInfo.license.createdOn");
    final int[] _jspx_push_body_count_spring_message_6 = new int[] { 0 };
    try {
      _jspx_th_spring_message_6.doStartTag();
      if (_jspx_th_spring_message_6.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_6[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_6.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_6.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_6);
    return false;
  }

  /**
   * Formats license.creationDate with the one-argument webui:formatDate and HTML-encodes the
   * result.
   */
  private boolean writeCreationDate(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_6 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_6.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_6.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_6 = _jspx_th_esapi_encodeForHTML_6.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_6 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_6 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_6.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_6.doInitBody();
      }
      do {
        // Uses formatDateFunctions, so only the Date-only overload can be resolved; the locale
        // used is whatever that overload applies, unlike the evaluation date, which passes the
        // response locale explicitly.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${webui:formatDate(license.creationDate)}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, formatDateFunctions));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_6.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_6 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_6.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_6);
    return false;
  }

  /**
   * Writes the maximum-accounts label from message code licenseInfo.license.maxAccounts.
   */
  private boolean writeMaxAccountsLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_7 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_7.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_7.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_7.setCode("licenseInfo.license.maxAccounts");
    final int[] _jspx_push_body_count_spring_message_7 = new int[] { 0 };
    try {
      _jspx_th_spring_message_7.doStartTag();
      if (_jspx_th_spring_message_7.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_7[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_7.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_7.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_7);
    return false;
  }

  /**
   * Writes license.maxAccounts HTML-encoded; the number is converted to text by EL, so a value of
   * 250 is written as 250.
   */
  private boolean writeMaxAccounts(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_7 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_7.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_7.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_7 = _jspx_th_esapi_encodeForHTML_7.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_7 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_7 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_7.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_7.doInitBody();
      }
      do {
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.maxAccounts}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_7.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_7 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_7.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_7);
    return false;
  }

  /**
   * Writes the label for the current licensed user count, message code
   * licenseInfo.licensed.user.count.
   */
  private boolean writeLicensedUserCountLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_8 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_8.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_8.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_8.setCode("licenseInfo.licensed.user.count");
    final int[] _jspx_push_body_count_spring_message_8 = new int[] { 0 };
    try {
      _jspx_th_spring_message_8.doStartTag();
      if (_jspx_th_spring_message_8.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_8[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_8.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_8.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_8);
    return false;
  }

  /**
   * Writes the request attribute licensedUserCount HTML-encoded; it is looked up across scopes,
   * not on the license object.
   */
  private boolean writeLicensedUserCount(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_8 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_8.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_8.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_8 = _jspx_th_esapi_encodeForHTML_8.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_8 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_8 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_8.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_8.doInitBody();
      }
      do {
        // If the controller did not set licensedUserCount, the lookup yields null and the cell is
        // written empty.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${licensedUserCount}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_8.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_8 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_8.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_8);
    return false;
  }

  /**
   * Writes the label for the maximum room-user limit, message code
   * licenseInfo.licensed.maxSecuroomUser.
   */
  private boolean writeMaxSecuRoomUserLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_9 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_9.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_9.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_9.setCode("licenseInfo.licensed.maxSecuroomUser");
    final int[] _jspx_push_body_count_spring_message_9 = new int[] { 0 };
    try {
      _jspx_th_spring_message_9.doStartTag();
      if (_jspx_th_spring_message_9.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_9[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_9.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_9.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_9);
    return false;
  }

  /**
   * Writes the license's maximum room-user limit HTML-encoded into the matching value cell.
   */
  private boolean writeMaxLicensedSecuRoomsUsers(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_9 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_9.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_9.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_9 = _jspx_th_esapi_encodeForHTML_9.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_9 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_9 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_9.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_9.doInitBody();
      }
      do {
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.maxLicensedSecuRoomsUsers}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_9.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_9 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_9.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_9);
    return false;
  }

  /**
   * Writes the label for the current room-user count, message code
   * licenseInfo.licensed.securoomUser.count.
   */
  private boolean writeSecuRoomUserCountLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_10 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_10.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_10.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_10.setCode("licenseInfo.licensed.securoomUser.count");
    final int[] _jspx_push_body_count_spring_message_10 = new int[] { 0 };
    try {
      _jspx_th_spring_message_10.doStartTag();
      if (_jspx_th_spring_message_10.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_10[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_10.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_10.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_10);
    return false;
  }

  /**
   * Writes the current room-user count from a standalone scoped attribute, HTML-encoded; like
   * licensedUserCount it does not come from the license object.
   */
  private boolean writeLicensedSecuRoomUserCount(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_10 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_10.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_10.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_10 = _jspx_th_esapi_encodeForHTML_10.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_10 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_10 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_10.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_10.doInitBody();
      }
      do {
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${licensedSecuRoomUserCount}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_10.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_10 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_10.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_10);
    return false;
  }

  /**
   * Writes the forms label from message code licenseInfo.license.secuforms.
   */
  private boolean writeSecuFormsLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_11 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_11.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_11.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_11.setCode("licenseInfo.license.secuforms");
    final int[] _jspx_push_body_count_spring_message_11 = new int[] { 0 };
    try {
      _jspx_th_spring_message_11.doStartTag();
      if (_jspx_th_spring_message_11.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_11[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_11.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_11.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_11);
    return false;
  }

  /**
   * Writes license.numberOfSecuForms HTML-encoded into the forms row.
   */
  private boolean writeNumberOfSecuForms(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_11 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_11.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_11.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_11 = _jspx_th_esapi_encodeForHTML_11.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_11 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_11 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_11.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_11.doInitBody();
      }
      do {
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.numberOfSecuForms}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_11.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_11 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_11.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_11);
    return false;
  }

  /**
   * Writes the label for the first row marked main-display-none, message code
   * licenseInfo.license.otlUsers.
   */
  private boolean writeOtlUsersLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_12 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_12.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_12.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_12.setCode("licenseInfo.license.otlUsers");
    final int[] _jspx_push_body_count_spring_message_12 = new int[] { 0 };
    try {
      _jspx_th_spring_message_12.doStartTag();
      if (_jspx_th_spring_message_12.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_12[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_12.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_12.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_12);
    return false;
  }

  /**
   * Writes license.maxLicensedOTLUsers HTML-encoded; the row is still emitted even though it
   * carries the main-display-none class.
   */
  private boolean writeMaxLicensedOtlUsers(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_12 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_12.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_12.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_12 = _jspx_th_esapi_encodeForHTML_12.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_12 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_12 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_12.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_12.doInitBody();
      }
      do {
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.maxLicensedOTLUsers}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_12.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_12 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_12.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_12);
    return false;
  }

  /**
   * Writes the label for the second row marked main-display-none, message code
   * licenseInfo.license.submitbox.
   */
  private boolean writeSubmitBoxLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_13 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_13.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_13.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_13.setCode("licenseInfo.license.submitbox");
    final int[] _jspx_push_body_count_spring_message_13 = new int[] { 0 };
    try {
      _jspx_th_spring_message_13.doStartTag();
      if (_jspx_th_spring_message_13.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_13[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_13.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_13.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_13);
    return false;
  }

  /**
   * Writes license.maxLicensedSubmitBoxUsers HTML-encoded into that hidden-class row.
   */
  private boolean writeMaxLicensedSubmitBoxUsers(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_13 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_13.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_13.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_13 = _jspx_th_esapi_encodeForHTML_13.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_13 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_13 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_13.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_13.doInitBody();
      }
      do {
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.maxLicensedSubmitBoxUsers}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_13.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_13 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_13.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_13);
    return false;
  }

  /**
   * Writes the datarooms row only when the configuration map marks datarooms as enabled; the value
   * cell either shows an unlimited label or the numeric limit. Returns true only on SKIP_PAGE.
   */
  private boolean writeDataroomsRow(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_2 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_2.setPageContext(_jspx_page_context);
    _jspx_th_c_if_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // The config entry is coerced to boolean: a Boolean true or the string "true" enables the row,
    // while a missing entry resolves to null and so to false, hiding the row.
    _jspx_th_c_if_2.setTest((boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${config['config.group.datarooms.enabled']}", boolean.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    int _jspx_eval_c_if_2 = _jspx_th_c_if_2.doStartTag();
    if (_jspx_eval_c_if_2 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n    <tr>\n      <td class=\"main-fw-bold\">");
        // The label writer nests under this c:if; the value writer below adds a c:choose between
        // the two display forms.
        if (writeDataroomsLabel(_jspx_th_c_if_2, _jspx_page_context)) return true;
        out.write("</td>\n      <td>\n      ");
        if (writeDataroomsValue(_jspx_th_c_if_2, _jspx_page_context)) return true;
        out.write("\n      </td>\n    </tr>\n  ");
        int evalDoAfterBody = _jspx_th_c_if_2.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
    return false;
  }

  /**
   * Writes the datarooms label from message code licenseInfo.license.datarooms.
   */
  private boolean writeDataroomsLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_14 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_14.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_14.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_14.setCode("licenseInfo.license.datarooms");
    final int[] _jspx_push_body_count_spring_message_14 = new int[] { 0 };
    try {
      _jspx_th_spring_message_14.doStartTag();
      if (_jspx_th_spring_message_14.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_14[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_14.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_14.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_14);
    return false;
  }

  /**
   * Picks exactly one representation of the datarooms limit: the c:when writer handles large
   * limits, and the c:otherwise writer runs only when no earlier when matched.
   */
  private boolean writeDataroomsValue(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_1 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_tagPool_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // c:choose itself outputs nothing; it only coordinates which child fires, so the whitespace
    // writes around the children are its whole direct output.
    int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
    if (_jspx_eval_c_choose_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n          ");
        // The when must run before the otherwise; c:otherwise fires only if no sibling when has
        // already matched under this choose.
        if (writeUnlimitedWhen(_jspx_th_c_choose_1, _jspx_page_context)) return true;
        out.write("\n          ");
        if (writeDataroomsOtherwise(_jspx_th_c_choose_1, _jspx_page_context)) return true;
        out.write("\n      ");
        int evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
    return false;
  }

  /**
   * Shows the unlimited label when the datarooms limit is above 999.
   */
  private boolean writeUnlimitedWhen(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:when
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_1 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_1.setPageContext(_jspx_page_context);
    _jspx_th_c_when_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // The comparison is numeric: a limit of 1000 makes the test true and shows the unlimited
    // label, while 999 makes it false and the otherwise branch prints 999. A null limit compares
    // as 0, so it also goes to the otherwise branch.
    _jspx_th_c_when_1.setTest((boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.maxDatarooms > 999}", boolean.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
    if (_jspx_eval_c_when_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n              ");
        // Writes the localized unlimited text instead of the number, so the raw limit is not shown
        // at all in this case.
        if (writeUnlimitedLabel(_jspx_th_c_when_1, _jspx_page_context)) return true;
        out.write("\n          ");
        int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
    return false;
  }

  /**
   * Writes the message for code unlimited; this is a top-level key rather than one under
   * licenseInfo.
   */
  private boolean writeUnlimitedLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_16 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_16.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_16.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_16.setCode("unlimited");
    final int[] _jspx_push_body_count_spring_message_16 = new int[] { 0 };
    try {
      _jspx_th_spring_message_16.doStartTag();
      if (_jspx_th_spring_message_16.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_16[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_16.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_16.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_16);
    return false;
  }

  /**
   * Fallback branch of the datarooms choose, taken when the when test was false; writes the
   * numeric limit.
   */
  private boolean writeDataroomsOtherwise(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_1 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_tagPool_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // OtherwiseTag evaluates its body only if no earlier when in the same choose fired, so exactly
    // one of the two branches writes output.
    int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
    if (_jspx_eval_c_otherwise_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n              ");
        // The numeric limit is HTML-encoded like the other value cells.
        if (writeMaxDatarooms(_jspx_th_c_otherwise_1, _jspx_page_context)) return true;
        out.write("\n          ");
        int evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
    return false;
  }

  /**
   * Writes license.maxDatarooms HTML-encoded; reached only for limits of 999 or less, or for null,
   * which is written as an empty cell.
   */
  private boolean writeMaxDatarooms(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_14 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_14.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_14.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_14 = _jspx_th_esapi_encodeForHTML_14.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_14 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_14 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_14.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_14.doInitBody();
      }
      do {
        // EL turns the number into text before encoding, so 25 is written as 25.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${license.maxDatarooms}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_14.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_14 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_14.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_14);
    return false;
  }

  /**
   * Adds a valid-until row only when the license has an evaluation end date; otherwise nothing is
   * written between the datarooms row and the modules row.
   */
  private boolean writeEvaluationRow(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:if
    org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_3 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
    _jspx_th_c_if_3.setPageContext(_jspx_page_context);
    _jspx_th_c_if_3.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // empty is true for null, so a license without an end date simply omits the row; a non-null
    // date makes the test true.
    _jspx_th_c_if_3.setTest((boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${not empty license.evaluationEndDate}", boolean.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    int _jspx_eval_c_if_3 = _jspx_th_c_if_3.doStartTag();
    if (_jspx_eval_c_if_3 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n      <tr>\n        <td class=\"main-fw-bold\">");
        // The label and the formatted date share this row; the date cell is indented by the fixed
        // whitespace in the markup.
        if (writeValidUntilLabel(_jspx_th_c_if_3, _jspx_page_context)) return true;
        out.write("</td>\n        <td>\n          ");
        if (writeEvaluationEndDate(_jspx_th_c_if_3, _jspx_page_context)) return true;
        out.write("</td>\n      </tr>\n    ");
        int evalDoAfterBody = _jspx_th_c_if_3.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_if_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
    return false;
  }

  /**
   * Writes the valid-until label from message code licenseInfo.license.validUntil.
   */
  private boolean writeValidUntilLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_18 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_18.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_18.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_18.setCode("licenseInfo.license.validUntil");
    final int[] _jspx_push_body_count_spring_message_18 = new int[] { 0 };
    try {
      _jspx_th_spring_message_18.doStartTag();
      if (_jspx_th_spring_message_18.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_18[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_18.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_18.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_18);
    return false;
  }

  /**
   * Formats license.evaluationEndDate with the response locale and HTML-encodes the result.
   */
  private boolean writeEvaluationEndDate(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  esapi:encodeForHTML
    org.owasp.esapi.tags.EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_1 = (org.owasp.esapi.tags.EncodeForHTMLTag) _jspx_tagPool_esapi_encodeForHTML.get(org.owasp.esapi.tags.EncodeForHTMLTag.class);
    _jspx_th_esapi_encodeForHTML_1.setPageContext(_jspx_page_context);
    _jspx_th_esapi_encodeForHTML_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_esapi_encodeForHTML_1 = _jspx_th_esapi_encodeForHTML_1.doStartTag();
    if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.pushBody();
        _jspx_th_esapi_encodeForHTML_1.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_esapi_encodeForHTML_1.doInitBody();
      }
      do {
        // Uses the locale-taking overload via formatDateLocaleFunctions, passing
        // pageContext.response.locale, so the date format follows the locale set on the response
        // rather than a fixed default.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${webui:formatDateWithLocale(license.evaluationEndDate, pageContext.response.locale)}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, formatDateLocaleFunctions));
        int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_1.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_esapi_encodeForHTML_1 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        out = _jspx_page_context.popBody();
      }
    }
    if (_jspx_th_esapi_encodeForHTML_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_1);
    return false;
  }

  /**
   * Writes the label for the modules row from message code configuration.licensed.modules.
   */
  private boolean writeModulesLabel(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_19 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_19.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_19.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    _jspx_th_spring_message_19.setCode("configuration.licensed.modules");
    final int[] _jspx_push_body_count_spring_message_19 = new int[] { 0 };
    try {
      _jspx_th_spring_message_19.doStartTag();
      if (_jspx_th_spring_message_19.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_19[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_19.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_19.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_19);
    return false;
  }

  /**
   * Iterates the licensedModules collection; for each entry it first stores the localized module
   * name in moduleTranslation, then writes it either beside the label or in a row of its own.
   * Returns true only on SKIP_PAGE.
   */
  private boolean writeModules(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context) throws java.lang.Throwable {
    // Not final because the exception path reassigns it while popping body buffers pushed by
    // nested c:set tags.
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:forEach
    org.apache.taglibs.standard.tag.rt.core.ForEachTag _jspx_th_c_forEach_0 = (org.apache.taglibs.standard.tag.rt.core.ForEachTag) _jspx_tagPool_c_forEach_varStatus_var_items.get(org.apache.taglibs.standard.tag.rt.core.ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // Each iteration exposes the current item as module, which setModuleTranslation uses as a
    // message code.
    _jspx_th_c_forEach_0.setVar("module");
    // Items are evaluated through a value expression built from the lazily created expression
    // factory; a null or missing licensedModules gives the loop nothing to iterate, so no module
    // cells are written.
    _jspx_th_c_forEach_0.setItems(new org.apache.jasper.el.JspValueExpression("/webui/templates/body/admin/licenseInfo.jsp(119,6) '${licensedModules}'", _jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${licensedModules}", java.lang.Object.class)).getValue(_jspx_page_context.getELContext()));
    // moduleLoop exposes loop status; writeFirstModuleWhen uses its zero-based index to tell the
    // first module from the rest.
    _jspx_th_c_forEach_0.setVarStatus("moduleLoop");
    // Shared with the nested c:set writer, which increments it on each pushBody and decrements on
    // each popBody, so after an exception the catch block knows how many buffers are still open.
    final int[] _jspx_push_body_count_c_forEach_0 = new int[] { 0 };
    try {
      final int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
      if (_jspx_eval_c_forEach_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n        ");
          // The translation must be set before the choose reads it; swapping these two calls would
          // show the previous module's name, or nothing for the first module.
          if (setModuleTranslation(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) return true;
          out.write("\n        ");
          if (writeModuleChoose(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) return true;
          out.write("\n      ");
          // forEach returns EVAL_BODY_AGAIN while items remain, so this body runs once per module;
          // for three modules it runs three times.
          int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_c_forEach_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      // Pops exactly as many bodies as nested tags left open, restoring the page writer before
      // doCatch handles the exception; doFinally then runs on every path.
      while (_jspx_push_body_count_c_forEach_0[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_c_forEach_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_c_forEach_0.doFinally();
    }
    _jspx_tagPool_c_forEach_varStatus_var_items.reuse(_jspx_th_c_forEach_0);
    return false;
  }

  /**
   * Runs c:set with a body so the localized module name is captured as text and stored in the page
   * variable moduleTranslation instead of being written to the page.
   */
  private boolean setModuleTranslation(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_c_forEach_0) throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.rt.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.rt.core.SetTag) _jspx_tagPool_c_set_var.get(org.apache.taglibs.standard.tag.rt.core.SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // No scope is set, so the variable goes to c:set's default scope and is overwritten on every
    // iteration.
    _jspx_th_c_set_0.setVar("moduleTranslation");
    int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
    if (_jspx_eval_c_set_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      if (_jspx_eval_c_set_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // The increment comes before pushBody so the forEach's catch block also accounts for this
        // buffer if anything below throws.
        _jspx_push_body_count_c_forEach_0[0]++;
        // Redirects output into a BodyContent; the message written by writeModuleMessage lands
        // here, and c:set stores this captured text as the variable's value.
        out = _jspx_page_context.pushBody();
        _jspx_th_c_set_0.setBodyContent((jakarta.servlet.jsp.tagext.BodyContent) out);
        _jspx_th_c_set_0.doInitBody();
      }
      do {
        // The parent passed is the c:set handler, so the message is written into c:set's buffer,
        // not the page.
        if (writeModuleMessage(_jspx_th_c_set_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) return true;
        int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
      if (_jspx_eval_c_set_0 != jakarta.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
        // popBody and the decrement must both happen on the normal path; otherwise the forEach
        // would pop a buffer that is already closed if a later iteration failed.
        _jspx_page_context.popBody();
        _jspx_push_body_count_c_forEach_0[0]--;
      }
    }
    // c:set stores the captured body as the variable value at its end tag, after the buffer has
    // been popped.
    if (_jspx_th_c_set_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Writes the message whose code is the current module value; the output goes into the enclosing
   * c:set buffer rather than the page.
   */
  private boolean writeModuleMessage(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_c_forEach_0) throws java.lang.Throwable {
    //  spring:message
    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_21 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_21.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_21.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // The module item is coerced to String and used directly as the message code, so a module
    // value such as reporting looks up the key reporting in the message source.
    _jspx_th_spring_message_21.setCode((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${module}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    // Counter local to this message tag; the forEach counter passed in is not used here because
    // this tag pushes no body.
    final int[] _jspx_push_body_count_spring_message_21 = new int[] { 0 };
    try {
      _jspx_th_spring_message_21.doStartTag();
      if (_jspx_th_spring_message_21.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
    } catch (final java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_21[0]-- > 0)
        _jspx_page_context.popBody();
      _jspx_th_spring_message_21.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_21.doFinally();
    }
    _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_21);
    return false;
  }

  /**
   * Per-module layout choice: the first module fills the value cell of the modules row, and every
   * later module gets a row of its own.
   */
  private boolean writeModuleChoose(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_c_forEach_0) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:choose
    org.apache.taglibs.standard.tag.common.core.ChooseTag _jspx_th_c_choose_2 = (org.apache.taglibs.standard.tag.common.core.ChooseTag) _jspx_tagPool_c_choose.get(org.apache.taglibs.standard.tag.common.core.ChooseTag.class);
    _jspx_th_c_choose_2.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_c_choose_2 = _jspx_th_c_choose_2.doStartTag();
    if (_jspx_eval_c_choose_2 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n          ");
        // The when writer must come first; the otherwise writer fires only when that test was
        // false.
        if (writeFirstModuleWhen(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) return true;
        out.write("\n          ");
        if (writeOtherModuleOtherwise(_jspx_th_c_choose_2, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) return true;
        out.write("\n        ");
        int evalDoAfterBody = _jspx_th_c_choose_2.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_choose_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_2);
    return false;
  }

  /**
   * Writes the translated name into a single cell next to the modules label, only when the loop
   * index is 0.
   */
  private boolean writeFirstModuleWhen(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_c_forEach_0) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:when
    org.apache.taglibs.standard.tag.rt.core.WhenTag _jspx_th_c_when_2 = (org.apache.taglibs.standard.tag.rt.core.WhenTag) _jspx_tagPool_c_when_test.get(org.apache.taglibs.standard.tag.rt.core.WhenTag.class);
    _jspx_th_c_when_2.setPageContext(_jspx_page_context);
    _jspx_th_c_when_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    // moduleLoop.index counts from 0, so for modules A, B and C only A passes this test; B and C
    // fall through to the otherwise branch.
    _jspx_th_c_when_2.setTest((boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${moduleLoop.index == 0}", boolean.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    int _jspx_eval_c_when_2 = _jspx_th_c_when_2.doStartTag();
    if (_jspx_eval_c_when_2 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        out.write("\n            <td>");
        // moduleTranslation is written here as it stands, without an encoding tag around it.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${moduleTranslation}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        out.write("</td>\n          ");
        int evalDoAfterBody = _jspx_th_c_when_2.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_when_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_2);
    return false;
  }

  /**
   * For every module after the first, writes a new row with an empty first cell and the translated
   * name in the second, so names line up under the first module's cell.
   */
  private boolean writeOtherModuleOtherwise(final jakarta.servlet.jsp.tagext.JspTag _jspx_parent, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_c_forEach_0) throws java.lang.Throwable {
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  c:otherwise
    org.apache.taglibs.standard.tag.common.core.OtherwiseTag _jspx_th_c_otherwise_2 = (org.apache.taglibs.standard.tag.common.core.OtherwiseTag) _jspx_tagPool_c_otherwise.get(org.apache.taglibs.standard.tag.common.core.OtherwiseTag.class);
    _jspx_th_c_otherwise_2.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_parent);
    int _jspx_eval_c_otherwise_2 = _jspx_th_c_otherwise_2.doStartTag();
    if (_jspx_eval_c_otherwise_2 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
      do {
        // For modules A, B and C this writes two rows, one for B and one for C, each starting with
        // an empty cell; they are emitted before the modules row's closing tag written by
        // writeLicenseTable.
        out.write("\n            <tr>\n              <td></td>\n              <td>");
        // Reads the moduleTranslation value that setModuleTranslation stored earlier in the same
        // iteration.
        out.write( (java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${moduleTranslation}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
        out.write("</td>\n            </tr>\n          ");
        int evalDoAfterBody = _jspx_th_c_otherwise_2.doAfterBody();
        if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_c_otherwise_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
      return true;
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_2);
    return false;
  }
}
