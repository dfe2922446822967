/*
 * Renders an HTML fragment for uploading a PEM-formatted certificate. It first includes a shared
 * error-registration page for the form id frmCertificateUpload, then writes a themed stylesheet
 * link and a client script. Last comes a Spring multipart POST form bound to
 * certificateInfoFormBean. _jspService drives the output and hands the form to
 * _jspx_meth_form_form_0, which calls one helper per nested tag (four message lookups and one
 * textarea) and passes the form tag as their parent. Handlers come from three TagHandlerPool
 * fields that _jspInit creates and _jspDestroy releases. A helper returning true means a tag asked
 * to skip the rest of the page, and that true is passed upward until _jspService returns.
 */
package org.apache.jsp.webui.templates.body.admin;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspFactory;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;

public final class certificateInfo_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports, JspSourceDirectives {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Never assigned in this class, so getDependants returns null.
   */
  private static java.util.Map<String,java.lang.Long> _jspx_dependants;

  private static final Set<String> _jspx_imports_packages;

  private static final Set<String> _jspx_imports_classes;

  static {
    // LinkedHashSet keeps the three packages in insertion order; capacity 4 leaves room for them
    // without resizing.
    _jspx_imports_packages = new LinkedHashSet<>(4);
    _jspx_imports_packages.add("jakarta.servlet");
    _jspx_imports_packages.add("jakarta.servlet.http");
    _jspx_imports_packages.add("jakarta.servlet.jsp");
    // Null reports that no single-class imports are declared.
    _jspx_imports_classes = null;
  }

  public Map<String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  @Override
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  @Override
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  @Override
  public boolean getErrorOnELNotFound() {
    // Returning false means an EL identifier that cannot be resolved does not raise an error when
    // evaluated.
    return false;
  }

  /**
   * Double-checked lazy lookup: volatile makes a reference written under the lock visible to other
   * threads, the lock on this lets only one thread perform the lookup, and later calls return the
   * cached value without locking.
   */
  private volatile jakarta.el.ExpressionFactory _el_expressionfactory;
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
   * Same double-checked, lock-on-this pattern as the expression factory, cached per servlet
   * instance.
   */
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;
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
   * Each pool lends handlers for tags that share one attribute set; the message pool serves all
   * four message helpers.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_form_form_method_id_action_modelAttribute;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_spring_message_code;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_form_textarea_path_onkeydown_onchange_id_name_cssErrorClass_class;

  /**
   * Must run before any request is served, because every helper calls get on these pools.
   */
  public void _jspInit() {
    _jspx_tagPool_form_form_method_id_action_modelAttribute = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_spring_message_code = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_form_textarea_path_onkeydown_onchange_id_name_cssErrorClass_class = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled handlers; after this the pool fields must not be used.
   */
  public void _jspDestroy() {
    _jspx_tagPool_form_form_method_id_action_modelAttribute.release();
    _jspx_tagPool_spring_message_code.release();
    _jspx_tagPool_form_textarea_path_onkeydown_onchange_id_name_cssErrorClass_class.release();
  }

  public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
      throws java.io.IOException, jakarta.servlet.ServletException {

    // The method check is skipped for error dispatches so an error page can render whatever method
    // the failing request used.
    if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT, gets 405 with the same Allow header.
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
      // Arguments: no error page URL, a session is needed, a 102400-byte output buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 102400, true);
      _jspx_page_context = pageContext;
      // These three return values are discarded.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\n\n\n\n\n\n");
      // Include the error-registration macro for the upload form
      final java.lang.String _jspx_temp0 = "../../macros/registerErrors.jsp";
      final java.lang.String _jspx_enc0 = request.getCharacterEncoding();
      // The path has no '?', so indexOf returns -1, which fails the >0 test and appends '?'. The
      // included URL becomes ../../macros/registerErrors.jsp?formId=frmCertificateUpload, with
      // both name and value encoded in the request's character encoding. The final false means out
      // is not flushed before the include.
      JspRuntimeLibrary.include(request, response, _jspx_temp0 + (_jspx_temp0.indexOf('?')>0? '&': '?') + JspRuntimeLibrary.URLEncode("formId", _jspx_enc0) + "=" + JspRuntimeLibrary.URLEncode("frmCertificateUpload", _jspx_enc0), out, false);
      out.write("\n\n<link rel=\"stylesheet\" type=\"text/css\" href=\"");
      // Looks up the stylesheet path in the themeUrl map through EL and coerces the result to
      // String; EL coerces a null result to an empty string.
      out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${themeUrl['/resources/css/administration.css']}", java.lang.String.class, _jspx_page_context, null));
      // The upload button starts disabled. enableUploadButton is called from the textarea's
      // keydown and change handlers. The click handler drops the dravanix-modal-draft class before
      // submitting frmCertificateUpload.
      out.write("\">\n\n<script id=\"CertificateInfoScriptOne\" type=\"text/javascript\">\n    var footerPadding = 80;\n    function enableUploadButton() {\n      $(\"#certificateUpload\").prop(\"disabled\", false);\n    }\n    $(function () {\n        $(\"#certificateUpload\").on(\"click\", function () {\n          $(\".dravanix-modal-draft\").removeClass(\"dravanix-modal-draft\");\n          $(\"#frmCertificateUpload\").trigger(\"submit\");\n        });\n    });\n</script>\n\n\n");
      // A true result means a tag returned SKIP_PAGE, so nothing more is written; the finally
      // block still releases the page context.
      if (_jspx_meth_form_form_0(_jspx_page_context))
        return;
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is the normal way to stop a page early, so it is swallowed without error
      // handling.
      if (!(t instanceof jakarta.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If output was already committed, the buffered remainder is flushed. Otherwise the buffer
        // is cleared so error handling starts with empty output. An IOException here is ignored so
        // the original throwable is still handled.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // When no page context was obtained, the throwable is wrapped in a ServletException
        // instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit path, including the early return after the form helper.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the form and its body. It returns true only when the form or a nested tag returns
   * SKIP_PAGE.
   */
  private boolean _jspx_meth_form_form_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();

    // The handler goes back to the pool only when execution reaches the reuse call at the end; the
    // early returns skip it.
    org.springframework.web.servlet.tags.form.FormTag _jspx_th_form_form_0 = (org.springframework.web.servlet.tags.form.FormTag) _jspx_tagPool_form_form_method_id_action_modelAttribute.get(org.springframework.web.servlet.tags.form.FormTag.class);
    _jspx_th_form_form_0.setPageContext(_jspx_page_context);
    _jspx_th_form_form_0.setParent(null);

    _jspx_th_form_form_0.setId("frmCertificateUpload");

    _jspx_th_form_form_0.setMethod("POST");

    _jspx_th_form_form_0.setAction("");

    _jspx_th_form_form_0.setEnctype("multipart/form-data");

    _jspx_th_form_form_0.setModelAttribute("certificateInfoFormBean");
    // Single-element array used as a mutable counter shared with the child helpers, recording how
    // many body writers were pushed so the catch block can pop the same number.
    final int[] _jspx_push_body_count_form_form_0 = new int[] { 0 };
    try {
      int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
      // The body is written again each time doAfterBody returns EVAL_BODY_AGAIN.
      if (_jspx_eval_form_form_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\n    <h1 class=\"modalHeading\">\n        ");
          // Each child helper returns true on SKIP_PAGE, and that result is passed straight up.
          if (_jspx_meth_spring_message_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\n    </h1>\n\n    <small>\n        ");
          if (_jspx_meth_spring_message_1(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\n    </small>\n    <br/>\n    ");
          if (_jspx_meth_form_textarea_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\n    <div id=\"push\"></div>\n    <div id=\"buttons\">\n        <div class=\"row\">\n            <div class=\"col-md-offset-6 col-md-2 modalControls\">\n                <input id=\"certificateUpload\" type=\"submit\" class=\"btn btn-primary btn-lg\"\n                       value=\"");
          if (_jspx_meth_spring_message_2(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\" name=\"save\" disabled=\"disabled\"/>\n                <input type=\"button\" class=\"btn btn-default btn-lg modalClose main-display-none\"\n                       value=\"");
          if (_jspx_meth_spring_message_3(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
            return true;
          out.write("\">\n            </div>\n\n        </div>\n    </div>\n\n");
          int evalDoAfterBody = _jspx_th_form_form_0.doAfterBody();
          if (evalDoAfterBody != jakarta.servlet.jsp.tagext.IterationTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // On SKIP_PAGE this returns true, and the finally block still calls doFinally first.
      if (_jspx_th_form_form_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
        // Post-decrement pops once per pushed body: a count of 2 pops twice and leaves the counter
        // at -1. This restores out to the writer that was active before the tag.
        while (_jspx_push_body_count_form_form_0[0]-- > 0)
          out = _jspx_page_context.popBody();
        // Whether the exception continues upward depends on the handler's doCatch.
        _jspx_th_form_form_0.doCatch(_jspx_exception);
    } finally {
      // Runs after normal completion, an exception, or an early return.
      _jspx_th_form_form_0.doFinally();
    }
    _jspx_tagPool_form_form_method_id_action_modelAttribute.reuse(_jspx_th_form_form_0);
    return false;
  }

  /**
   * Writes the message for code certificate.info.load.title inside the heading. The parent arrives
   * typed as JspTag and is cast to Tag for setParent.
   */
  private boolean _jspx_meth_spring_message_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws java.lang.Throwable {
    // The writer is not kept; the message tag writes through the page context itself.
    _jspx_page_context.getOut();

    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_0 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_0.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);

    _jspx_th_spring_message_0.setCode("certificate.info.load.title");
    // Nothing in this helper increments the counter, so the catch loop pops nothing.
    final int[] _jspx_push_body_count_spring_message_0 = new int[] { 0 };
    try {
      _jspx_th_spring_message_0.doStartTag();
      if (_jspx_th_spring_message_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_spring_message_0[0]-- > 0)
          _jspx_page_context.popBody();
        _jspx_th_spring_message_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_0.doFinally();
    }
    _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_0);
    return false;
  }

  /**
   * Same flow as the title helper, for code certificate.info.load.description in the small
   * element.
   */
  private boolean _jspx_meth_spring_message_1(jakarta.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();

    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_1 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_1.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_1.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);

    _jspx_th_spring_message_1.setCode("certificate.info.load.description");
    final int[] _jspx_push_body_count_spring_message_1 = new int[] { 0 };
    try {
      _jspx_th_spring_message_1.doStartTag();
      if (_jspx_th_spring_message_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_spring_message_1[0]-- > 0)
          _jspx_page_context.popBody();
        _jspx_th_spring_message_1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_1.doFinally();
    }
    _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_1);
    return false;
  }

  /**
   * Writes the textarea bound to the pemFormattedCertificate path of the form's model attribute.
   */
  private boolean _jspx_meth_form_textarea_0(jakarta.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();

    org.springframework.web.servlet.tags.form.TextareaTag _jspx_th_form_textarea_0 = (org.springframework.web.servlet.tags.form.TextareaTag) _jspx_tagPool_form_textarea_path_onkeydown_onchange_id_name_cssErrorClass_class.get(org.springframework.web.servlet.tags.form.TextareaTag.class);
    _jspx_th_form_textarea_0.setPageContext(_jspx_page_context);
    _jspx_th_form_textarea_0.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);

    _jspx_th_form_textarea_0.setId("pemFormattedCertificate");

    // The name and class attributes go through setDynamicAttribute rather than typed setters, with
    // a null namespace.
    _jspx_th_form_textarea_0.setDynamicAttribute(null, "name", "pemFormattedCertificate");

    _jspx_th_form_textarea_0.setPath("pemFormattedCertificate");

    // formErrorField is applied only when that path has binding errors.
    _jspx_th_form_textarea_0.setCssErrorClass("formErrorField");

    _jspx_th_form_textarea_0.setDynamicAttribute(null, "class", "form-control admin-cert-info-textarea");

    // Both keydown and change call enableUploadButton from the page script, so typing or pasting
    // enables the initially disabled submit button.
    _jspx_th_form_textarea_0.setOnkeydown("enableUploadButton()");

    _jspx_th_form_textarea_0.setOnchange("enableUploadButton()");
    final int[] _jspx_push_body_count_form_textarea_0 = new int[] { 0 };
    try {
      _jspx_th_form_textarea_0.doStartTag();
      if (_jspx_th_form_textarea_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_form_textarea_0[0]-- > 0)
          _jspx_page_context.popBody();
        _jspx_th_form_textarea_0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_form_textarea_0.doFinally();
    }
    // Returned to the pool only on this normal path; a SKIP_PAGE return skips it.
    _jspx_tagPool_form_textarea_path_onkeydown_onchange_id_name_cssErrorClass_class.reuse(_jspx_th_form_textarea_0);
    return false;
  }

  /**
   * Writes the message for code save, which lands inside the submit button's value attribute
   * quotes.
   */
  private boolean _jspx_meth_spring_message_2(jakarta.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();

    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_2 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_2.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_2.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);

    _jspx_th_spring_message_2.setCode("save");
    final int[] _jspx_push_body_count_spring_message_2 = new int[] { 0 };
    try {
      _jspx_th_spring_message_2.doStartTag();
      if (_jspx_th_spring_message_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_spring_message_2[0]-- > 0)
          _jspx_page_context.popBody();
        _jspx_th_spring_message_2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_2.doFinally();
    }
    _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_2);
    return false;
  }

  /**
   * Writes the message for code cancel, used as the value of the close button.
   */
  private boolean _jspx_meth_spring_message_3(jakarta.servlet.jsp.tagext.JspTag _jspx_th_form_form_0, jakarta.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();

    org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_3 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
    _jspx_th_spring_message_3.setPageContext(_jspx_page_context);
    _jspx_th_spring_message_3.setParent((jakarta.servlet.jsp.tagext.Tag) _jspx_th_form_form_0);

    _jspx_th_spring_message_3.setCode("cancel");
    final int[] _jspx_push_body_count_spring_message_3 = new int[] { 0 };
    try {
      _jspx_th_spring_message_3.doStartTag();
      if (_jspx_th_spring_message_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
        while (_jspx_push_body_count_spring_message_3[0]-- > 0)
          _jspx_page_context.popBody();
        _jspx_th_spring_message_3.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_message_3.doFinally();
    }
    // Hands the message handler back to the shared message pool for the next lookup.
    _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_3);
    return false;
  }
}
