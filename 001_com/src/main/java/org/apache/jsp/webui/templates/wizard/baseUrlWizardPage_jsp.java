/*
 * Renders one wizard step as an HTML fragment: a headline, an explanatory text, and two labelled
 * form rows, one for a base URL and one for a port. The headline, text and labels come from
 * message codes resolved by Spring's message tag, and the two fields are bound by Spring's form
 * input tag. _jspService checks the HTTP method, then writes static markup in page order, calling
 * six private writer methods between the pieces. Each writer borrows a tag handler from one of two
 * pools that _jspInit creates and _jspDestroy releases. A writer that returns true makes
 * _jspService stop at once, leaving the rest of the markup unwritten.
 */
package org.apache.jsp.webui.templates.wizard;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;

public final class baseUrlWizardPage_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports,
                 org.apache.jasper.runtime.JspSourceDirectives {

  /**
   * One factory shared by every instance; it supplies the page context for each request and the
   * JSP application context used for the expression factory.
   */
  private static final jakarta.servlet.jsp.JspFactory _jspxFactory = jakarta.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // A LinkedHashSet keeps the packages in insertion order; class imports stay null because only
    // package imports are listed.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(4);
    _jspx_imports_packages.add("jakarta.servlet");
    _jspx_imports_packages.add("jakarta.servlet.http");
    _jspx_imports_packages.add("jakarta.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * Volatile so the double-checked locking in the two lazy getters publishes a fully assigned
   * reference to other threads.
   */
  private volatile jakarta.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  @Override
  public boolean getErrorOnELNotFound() {
    return false;
  }

  /**
   * The unlocked check makes later calls cheap, and the second check inside the lock makes sure
   * only the first thread to enter assigns the factory.
   */
  public jakarta.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked pattern as the expression factory, keyed on the servlet config.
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
   * Both pools must exist before any request, because every writer method calls get and reuse on
   * them without a null check.
   */
  public void _jspInit() {
    messageTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    inputTagPool = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers the pools still hold; the pools must not be used after this.
   */
  public void _jspDestroy() {
    messageTagPool.release();
    inputTagPool.release();
  }

  public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
      throws java.io.IOException, jakarta.servlet.ServletException {

    // Error dispatches skip the method check, so this page can still render when a request with
    // any method is forwarded here as an error.
    if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example DELETE or PUT, gets a 405 status with the same Allow header.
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
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are: no error page URL, a session is required, a buffer of 102400
      // characters, and auto-flush on. Output under that size stays in the buffer, so the catch
      // block can still discard it.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 102400, true);
      _jspx_page_context = pageContext;
      pageContext.getServletContext();
      pageContext.getServletConfig();
      jakarta.servlet.http.HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n<h1>");
      // Writers run in the order their output appears. A true result means a tag returned
      // SKIP_PAGE, so the method returns and the closing markup is not written.
      if (writeHeadline(_jspx_page_context)) return;
      out.write("</h1>\n<div id=\"push\"></div>\n");
      if (writeText(_jspx_page_context)) return;
      out.write("\n<br/><br/>\n\n<div class=\"row form-group\">\n  <div class=\"col-md-2\">\n    <label class=\"control-label\">\n      ");
      if (writeBaseUrlLabel(_jspx_page_context)) return;
      out.write("\n    </label>\n  </div>\n  <div class=\"col-md-7\">\n    ");
      if (writeBaseUrlInput(_jspx_page_context)) return;
      out.write("\n  </div>\n</div>\n<div class=\"row form-group\">\n  <div class=\"col-md-2\">\n    <label class=\"control-label\">\n      ");
      if (writePortLabel(_jspx_page_context)) return;
      out.write("\n    </label>\n  </div>\n  <div class=\"col-md-2\">\n    ");
      if (writePortInput(_jspx_page_context)) return;
      out.write("\n  </div>\n</div>\n\n\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException means the page was stopped on purpose, so it is swallowed without any
      // cleanup of the output.
      if (!(t instanceof jakarta.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // With a zero-size buffer everything has already gone to the client, so there is nothing
        // to clear.
        if (out != null && out.getBufferSize() != 0) {
          try {
            // Once the response is committed, the headers are already sent and the buffer cannot
            // be cleared, so the partial output is flushed. Otherwise the partial HTML is dropped
            // so the error output starts clean. An IOException here is ignored so the original
            // throwable still reaches the handler.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // Without a page context, for example when getPageContext itself threw, the throwable is
        // wrapped in a ServletException and rethrown.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path out of the try, including the early returns after a writer reports
      // SKIP_PAGE.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Shared by all concurrent requests; a handler from get belongs to the caller until it is passed
   * back to reuse.
   */
  private org.apache.jasper.runtime.TagHandlerPool messageTagPool;
  private org.apache.jasper.runtime.TagHandlerPool inputTagPool;

  /**
   * Writes the text for code wizard.headline.baseUrl at the writer's current position and returns
   * true only if doEndTag asks to skip the page.
   */
  private boolean writeHeadline(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.PageContext pageContext = _jspx_page_context;
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_0_reused = (org.springframework.web.servlet.tags.MessageTag) messageTagPool.get(org.springframework.web.servlet.tags.MessageTag.class);
    // The page context must be set before doStartTag, because the tag writes through it. The
    // parent is null because this tag is not nested in another tag.
    _jspx_th_spring_message_0_reused.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_0_reused.setParent(null);

    _jspx_th_spring_message_0_reused.setCode("wizard.headline.baseUrl");

    // The count stays zero because this tag pushes no body, so the unwinding loop in the catch
    // block pops nothing. The array form lets nested code change the count.
    int[] _jspx_push_body_count_spring_message_005f0_0 = new int[] { 0 };
    try {
      int _jspx_eval_spring_message_005f0 = _jspx_th_spring_message_0_reused.doStartTag();
      // The doStartTag result is not checked because the tag has no body; doEndTag produces the
      // output and decides whether the page goes on.
      if (_jspx_th_spring_message_0_reused.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) return true;
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_005f0_0[0]-- > 0)
        pageContext.popBody();
      // The tag decides what to do with the throwable; if doCatch rethrows, the exception leaves
      // this method after doFinally.
      _jspx_th_spring_message_0_reused.doCatch(_jspx_exception);
    } finally {
      // doFinally runs on every exit, including the SKIP_PAGE return, so the tag can reset its
      // per-use state.
      _jspx_th_spring_message_0_reused.doFinally();
    }
    // Reached only when doEndTag did not return SKIP_PAGE and doCatch did not throw.
    messageTagPool.reuse(_jspx_th_spring_message_0_reused);
    return false;
  }

  /**
   * Same handler cycle as writeHeadline, for code wizard.text.baseUrl, placed after the empty push
   * div.
   */
  private boolean writeText(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.PageContext pageContext = _jspx_page_context;
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_1_reused = (org.springframework.web.servlet.tags.MessageTag) messageTagPool.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_1_reused.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_1_reused.setParent(null);

    _jspx_th_spring_message_1_reused.setCode("wizard.text.baseUrl");

    int[] _jspx_push_body_count_spring_message_005f1_0 = new int[] { 0 };
    try {
      int _jspx_eval_spring_message_005f1 = _jspx_th_spring_message_1_reused.doStartTag();
      // True here stops the page before the form rows are written.
      if (_jspx_th_spring_message_1_reused.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) return true;
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_005f1_0[0]-- > 0)
        pageContext.popBody();
      _jspx_th_spring_message_1_reused.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_1_reused.doFinally();
    }
    messageTagPool.reuse(_jspx_th_spring_message_1_reused);
    return false;
  }

  /**
   * Writes the base URL label text, from code label.baseUrl, inside the first label element.
   */
  private boolean writeBaseUrlLabel(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.PageContext pageContext = _jspx_page_context;
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_2_reused = (org.springframework.web.servlet.tags.MessageTag) messageTagPool.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_2_reused.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_2_reused.setParent(null);

    _jspx_th_spring_message_2_reused.setCode("label.baseUrl");

    int[] _jspx_push_body_count_spring_message_005f2_0 = new int[] { 0 };
    try {
      int _jspx_eval_spring_message_005f2 = _jspx_th_spring_message_2_reused.doStartTag();
      if (_jspx_th_spring_message_2_reused.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) return true;
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_005f2_0[0]-- > 0)
        pageContext.popBody();
      _jspx_th_spring_message_2_reused.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_2_reused.doFinally();
    }
    messageTagPool.reuse(_jspx_th_spring_message_2_reused);
    return false;
  }

  /**
   * Renders the input bound to path dravanixBaseUrl of the form object. It returns true only if the
   * page must stop.
   */
  private boolean writeBaseUrlInput(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.PageContext pageContext = _jspx_page_context;
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:input
    final org.springframework.web.servlet.tags.form.InputTag _jspx_th_spring_input_0_reused = (org.springframework.web.servlet.tags.form.InputTag) inputTagPool.get(org.springframework.web.servlet.tags.form.InputTag.class);
    _jspx_th_spring_input_0_reused.setPageContext(_jspx_page_context);
    _jspx_th_spring_input_0_reused.setParent(null);

    // The path names the property the input is bound to; the tag uses it for the field's name and
    // value.
    _jspx_th_spring_input_0_reused.setPath("dravanixBaseUrl");
    // A null namespace makes class a plain HTML attribute on the rendered input, which gives the
    // field the form-control style.
    _jspx_th_spring_input_0_reused.setDynamicAttribute(null, "class", "form-control");
    // Sets the autocomplete attribute to off, so the browser should not offer saved values for the
    // field.
    _jspx_th_spring_input_0_reused.setAutocomplete("off");

    int[] _jspx_push_body_count_spring_input_005f0_0 = new int[] { 0 };
    try {
      int _jspx_eval_spring_input_005f0 = _jspx_th_spring_input_0_reused.doStartTag();
      // Returning true here stops the page before the port row is written.
      if (_jspx_th_spring_input_0_reused.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) return true;
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_input_005f0_0[0]-- > 0)
        pageContext.popBody();
      _jspx_th_spring_input_0_reused.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_input_0_reused.doFinally();
    }
    inputTagPool.reuse(_jspx_th_spring_input_0_reused);
    return false;
  }

  /**
   * Writes the port label, using the message code port as it stands, inside the second row's
   * label.
   */
  private boolean writePortLabel(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.PageContext pageContext = _jspx_page_context;
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_3_reused = (org.springframework.web.servlet.tags.MessageTag) messageTagPool.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_3_reused.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_3_reused.setParent(null);

    _jspx_th_spring_message_3_reused.setCode("port");

    int[] _jspx_push_body_count_spring_message_005f3_0 = new int[] { 0 };
    try {
      int _jspx_eval_spring_message_005f3 = _jspx_th_spring_message_3_reused.doStartTag();
      if (_jspx_th_spring_message_3_reused.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) return true;
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_message_005f3_0[0]-- > 0)
        pageContext.popBody();
      _jspx_th_spring_message_3_reused.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_3_reused.doFinally();
    }
    messageTagPool.reuse(_jspx_th_spring_message_3_reused);
    return false;
  }

  /**
   * Renders the input bound to path port, with the same class and autocomplete settings as the
   * base URL field. The pool may give back the same InputTag instance the base URL field just
   * returned, so every attribute is set again here.
   */
  private boolean writePortInput(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.PageContext pageContext = _jspx_page_context;
    final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  form:input
    final org.springframework.web.servlet.tags.form.InputTag _jspx_th_spring_input_1_reused = (org.springframework.web.servlet.tags.form.InputTag) inputTagPool.get(org.springframework.web.servlet.tags.form.InputTag.class);
    _jspx_th_spring_input_1_reused.setPageContext(_jspx_page_context);
    _jspx_th_spring_input_1_reused.setParent(null);

    _jspx_th_spring_input_1_reused.setPath("port");
    _jspx_th_spring_input_1_reused.setDynamicAttribute(null, "class", "form-control");
    _jspx_th_spring_input_1_reused.setAutocomplete("off");

    int[] _jspx_push_body_count_spring_input_005f1_0 = new int[] { 0 };
    try {
      int _jspx_eval_spring_input_005f1 = _jspx_th_spring_input_1_reused.doStartTag();
      if (_jspx_th_spring_input_1_reused.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) return true;
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_input_005f1_0[0]-- > 0)
        pageContext.popBody();
      _jspx_th_spring_input_1_reused.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_input_1_reused.doFinally();
    }
    // Returning the handler lets the pool hand it to the next request, which sets its page context
    // and attributes again before using it.
    inputTagPool.reuse(_jspx_th_spring_input_1_reused);
    return false;
  }
}
