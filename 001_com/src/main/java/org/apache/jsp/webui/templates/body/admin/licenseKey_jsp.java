/*
 * Renders, as an HTML fragment, an admin form for pasting in and uploading a license key.
 * `_jspService` rejects unsupported HTTP methods, opens a buffered page context and includes an
 * error-display page for the form `frmLicenseUpload`. It then writes an inline script and hands
 * off to `_jspx_meth_form_form_0`, which drives a Spring form tag whose body calls one helper per
 * nested tag: message texts, a conditional notice and the key textarea. Each helper takes a tag
 * handler from a pool that `_jspInit` creates, runs its start/end lifecycle and puts it back in
 * the pool when the page is not being skipped. A `true` result from any helper means a tag ended
 * the page, and every caller passes that upward by returning at once.
 */
package org.apache.jsp.webui.templates.body.admin;

import jakarta.el.ExpressionFactory;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspFactory;
import jakarta.servlet.jsp.SkipPageException;
import jakarta.servlet.jsp.tagext.JspTag;
import jakarta.servlet.jsp.tagext.Tag;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.tomcat.InstanceManager;

/**
 * The container drives this servlet through `HttpJspBase`: `_jspInit` runs once before any
 * request, `_jspService` runs for each request and `_jspDestroy` runs when the servlet is taken
 * out of service.
 */
public final class licenseKey_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports, JspSourceDirectives {

    /**
     * One factory shared by all instances; it hands out and takes back page contexts, and supplies
     * the application context from which the EL expression factory is read.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    /**
     * Returns the map set to null in the static block, so the page reports no tracked file
     * dependencies.
     */
    @Override
    public Map<String, Long> getDependants() {
        return _jspx_dependants;
    }

    /**
     * Package imports reported to the runtime for resolving class names inside EL expressions;
     * filled once in the static block.
     */
    @Override
    public Set<String> getPackageImports() {
        return _jspx_imports_packages;
    }

    /**
     * Null, set in the static block, because the page declares no single-class imports.
     */
    @Override
    public Set<String> getClassImports() {
        return _jspx_imports_classes;
    }

    /**
     * Returning false means an EL identifier that resolves to nothing becomes null instead of
     * raising an error; for example, `license` in the `c:if` test simply counts as empty when no
     * such attribute exists.
     */
    @Override
    public boolean getErrorOnELNotFound() {
        return false;
    }

    private static final Map<String, Long> _jspx_dependants;
    private static final Set<String> _jspx_imports_packages;
    private static final Set<String> _jspx_imports_classes;

    static {
        _jspx_dependants = null;
        // A `LinkedHashSet` keeps the three packages in insertion order; capacity 4 holds them
        // without resizing.
        _jspx_imports_packages = new LinkedHashSet<>(4);
        _jspx_imports_packages.add("jakarta.servlet");
        _jspx_imports_packages.add("jakarta.servlet.http");
        _jspx_imports_packages.add("jakarta.servlet.jsp");
        _jspx_imports_classes = null;
    }

    /**
     * Both fields are volatile so the double-checked locking in the two getters below publishes a
     * fully built object to other request threads.
     */
    private volatile ExpressionFactory _el_expressionfactory;
    private volatile InstanceManager _jsp_instancemanager;

    /**
     * Lazily fetches the EL expression factory on first use. The second null check inside the lock
     * stops two threads that both saw null from each doing the lookup.
     */
    public ExpressionFactory _jsp_getExpressionFactory() {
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
     * Same lazy, double-checked pattern as the expression factory getter, here for the instance
     * manager built from the servlet config.
     */
    public InstanceManager _jsp_getInstanceManager() {
        if (_jsp_instancemanager == null) {
            synchronized (this) {
                if (_jsp_instancemanager == null) {
                    _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
                }
            }
        }
        return _jsp_instancemanager;
    }

    /**
     * One pool per distinct tag-and-attribute combination used on the page; the message-code pool
     * is shared by all six `spring:message` helpers, so handlers taken from it must be returned
     * before reuse.
     */
    private TagHandlerPool _jspx_tagPool_form_form_modelAttribute_method_id_enctype_action;
    private TagHandlerPool _jspx_tagPool_spring_message_code;
    private TagHandlerPool _jspx_tagPool_c_if_test;
    private TagHandlerPool _jspx_tagPool_form_textarea_onkeydown_onchange_path_name_id_dynamic_cssStyle_cssErrorClass_nobody;

    /**
     * Must run before `_jspService`, because every tag helper calls `get` on these pools and would
     * hit a null field otherwise.
     */
    public void _jspInit() {
        _jspx_tagPool_form_form_modelAttribute_method_id_enctype_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_spring_message_code = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
        _jspx_tagPool_form_textarea_onkeydown_onchange_path_name_id_dynamic_cssStyle_cssErrorClass_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releases each pool's cached handlers when the servlet is taken out of service; no request
     * should be running after this.
     */
    public void _jspDestroy() {
        _jspx_tagPool_form_form_modelAttribute_method_id_enctype_action.release();
        _jspx_tagPool_spring_message_code.release();
        _jspx_tagPool_c_if_test.release();
        _jspx_tagPool_form_textarea_onkeydown_onchange_path_name_id_dynamic_cssStyle_cssErrorClass_nobody.release();
    }

    public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws java.io.IOException, ServletException {

        // The method check is skipped for error dispatches, so the page can still render as part
        // of an error page whatever method the failing request used.
        if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
            final String _jspx_method = request.getMethod();
            // OPTIONS gets only the `Allow` header and an empty body; no page context is opened.
            if ("OPTIONS".equals(_jspx_method)) {
                response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
                return;
            }
            // Any other method, for example PUT or DELETE, gets 405 with the same `Allow` header.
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
            // Arguments: no error page URL, a session is joined or created, an output buffer of
            // 102400 bytes (100 KB) and auto-flush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 102400, true);
            _jspx_page_context = pageContext;
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;


      out.write("\n\n\n\n\n\n");
      String _jspx_temp0_url = "../../macros/registerErrors.jsp";
      String _jspx_temp0_requestEncoding = request.getCharacterEncoding();
      // The URL contains no '?', so `indexOf` returns -1, which is not greater than 0, and '?' is
      // appended, giving `../../macros/registerErrors.jsp?formId=frmLicenseUpload`. The final
      // `false` means `out` is not flushed before the include runs.
      JspRuntimeLibrary.include(request, response, _jspx_temp0_url + (_jspx_temp0_url.indexOf('?')>0? '&': '?') + JspRuntimeLibrary.URLEncode("formId", _jspx_temp0_requestEncoding)+ "=" + JspRuntimeLibrary.URLEncode("frmLicenseUpload", _jspx_temp0_requestEncoding), out, false);
      // The script moves the `#buttons` block into the page footer only when the textarea is not
      // inside a modal. It makes the upload button submit `#frmLicenseUpload` and defines the
      // function the textarea calls to enable that button.
      out.write("\n\n<script id=\"LicenseKeyScriptOne\" type=\"text/javascript\">\n  var footerPadding = 80;\n  $(function () {\n    if ($(\"#licenseKey\").parents(\".modal\").length === 0) {\n      $(\"#contentFooterWrapper\").html($(\"#buttons\").show());\n    }\n\n    $(\"#licenseKeyUpload\").on(\"click\", function () {\n      $(\".dravanix-modal-draft\").removeClass(\"dravanix-modal-draft\");\n      $(\"#frmLicenseUpload\").trigger(\"submit\");\n    });\n  });\n\n  function enableLicenseKeyUploadButton() {\n    $(\"#licenseKeyUpload\").prop(\"disabled\", false);\n  }\n\n</script>\n\n\n");
      // A `true` result means a tag asked to skip the page, so the trailing newline is not
      // written; the `finally` block still releases the page context.
      if (_jspx_meth_form_form_0(_jspx_page_context))
        return;
      out.write('\n');
    } catch (Throwable t) {
      // `SkipPageException` is a normal early stop, not an error, so it is neither cleared nor
      // reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // If part of the response already reached the client, what is buffered is flushed.
        // Otherwise the buffer is cleared so an error page starts from an empty body.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // Hands the throwable to the page context to dispatch to an error page or rethrow; if the
        // context was never obtained, it is wrapped in a `ServletException` instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit, including the early returns for a skipped page.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Renders the multipart POST form bound to the model attribute `licenseFormBean`, then renders
   * its body by calling each child helper in order. It returns true only if the form tag or a
   * child returned `SKIP_PAGE`.
   */
  private boolean _jspx_meth_form_form_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
          throws Throwable {
          jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
          //  form:form
          org.springframework.web.servlet.tags.form.FormTag _jspx_th_form_form_0 = (org.springframework.web.servlet.tags.form.FormTag) _jspx_tagPool_form_form_modelAttribute_method_id_enctype_action.get(org.springframework.web.servlet.tags.form.FormTag.class);
          _jspx_th_form_form_0.setPageContext(_jspx_page_context);
          _jspx_th_form_form_0.setParent(null);
          _jspx_th_form_form_0.setId("frmLicenseUpload");
          _jspx_th_form_form_0.setMethod("POST");
          _jspx_th_form_form_0.setAction("");
          _jspx_th_form_form_0.setEnctype("multipart/form-data");
          _jspx_th_form_form_0.setModelAttribute("licenseFormBean");
          // A one-slot array acts as a mutable counter of bodies pushed while this tag is active.
          // Children receive the same array, so after an exception the catch block below can pop
          // exactly that many bodies.
          int[] _jspx_push_body_count_form_form_0 = new int[1];
          try {
              final int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
              // When the form tag returns `SKIP_BODY`, none of the nested markup or child tags are
              // rendered and control goes straight to `doEndTag`.
              if (_jspx_eval_form_form_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
                  do {
                      out.write("\n\n  <h1 class=\"modalHeading\">\n    ");
                      // On `true`, this returns at once; the `finally` block still calls
                      // `doFinally`, but the handler is not put back into its pool.
                      if (_jspx_meth_spring_message_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      out.write("\n  </h1>\n\n\n  ");
                      // Adds the hidden marker field and the attention heading only when the
                      // `license` attribute is non-empty.
                      if (_jspx_meth_c_if_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      out.write("\n  <small>\n    ");
                      if (_jspx_meth_spring_message_2(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      out.write("\n  </small>\n  <br/>\n  <label class=\"control-label\">\n    ");
                      if (_jspx_meth_spring_message_3(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      out.write("\n  </label>\n  ");
                      // The textarea must follow the label text so the key field sits under its
                      // caption inside the form.
                      if (_jspx_meth_form_textarea_0(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      // The submit button starts disabled. It is enabled only by the textarea's
                      // keydown or change handlers, through the script's enable function.
                      out.write("\n  <div id=\"push\"></div>\n  <div id=\"buttons\">\n    <div id=\"push\"></div>\n    <div class=\"row\">\n      <div class=\"col-md-offset-6 col-md-2 modalControls\">\n        <input id=\"licenseKeyUpload\" type=\"submit\" class=\"btn btn-primary btn-lg\"\n               value=\"");
                      // The message text is written inside the `value` attribute's quotes, so the
                      // localized label becomes the button caption.
                      if (_jspx_meth_spring_message_4(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      out.write("\" name=\"save\" disabled=\"disabled\"/>\n        <input type=\"button\" class=\"btn btn-default btn-lg modalClose\"\n               style=\"display: none;\" value=\"");
                      if (_jspx_meth_spring_message_5(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                          return true;
                      out.write("\">\n      </div>\n\n    </div>\n  </div>\n\n");
                      // The body is written again only if the tag asks for `EVAL_BODY_AGAIN`; any
                      // other result ends the loop after one pass.
                      int evalDoAfterBody = _jspx_th_form_form_0.doAfterBody();
                      if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                          break;
                  } while (true);
              }
              if (_jspx_th_form_form_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
              // Pops any bodies still pushed so `out` points back at the enclosing writer before
              // the tag handles the exception.
              while (_jspx_push_body_count_form_form_0[0]-- > 0)
                  out = _jspx_page_context.popBody();
              // The form tag's `doCatch` either handles the exception or rethrows it. If it
              // returns normally, execution continues to the pool reuse below.
              _jspx_th_form_form_0.doCatch(_jspx_exception);
          } finally {
              _jspx_th_form_form_0.doFinally();
          }
          // Only reached on a normal finish or a handled exception; handlers from a skipped page
          // are not returned to the pool.
          _jspx_tagPool_form_form_modelAttribute_method_id_enctype_action.reuse(_jspx_th_form_form_0);
          return false;
      }

  /**
   * Writes the localized text for code `licenseInfo.load.title` as the modal heading. The
   * `doStartTag` result is not checked because this message tag has no body here.
   */
  private boolean _jspx_meth_spring_message_0(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  spring:message
          org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_0 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
          _jspx_th_spring_message_0.setPageContext(_jspx_page_context);
          // The parent link lets the nested tag find its enclosing form tag.
          _jspx_th_spring_message_0.setParent((Tag) _jspx_th_form_form_0);
          _jspx_th_spring_message_0.setCode("licenseInfo.load.title");
          int[] _jspx_push_body_count_spring_message_0 = new int[1];
          try {
              _jspx_th_spring_message_0.doStartTag();
              if (_jspx_th_spring_message_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
              // Same cleanup as in the form helper, but driven by this tag's own counter, not by
              // the form's array that was passed in.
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
   * Runs the `c:if` whose test is `${not empty license}`. When it holds, the helper writes a
   * hidden `licenseKeyUpload=true` field and a bold attention heading. It passes the form's push
   * counter on to the nested message.
   */
  private boolean _jspx_meth_c_if_0(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          final jakarta.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
          //  c:if
          org.apache.taglibs.standard.tag.rt.core.IfTag _jspx_th_c_if_0 = (org.apache.taglibs.standard.tag.rt.core.IfTag) _jspx_tagPool_c_if_test.get(org.apache.taglibs.standard.tag.rt.core.IfTag.class);
          _jspx_th_c_if_0.setPageContext(_jspx_page_context);
          _jspx_th_c_if_0.setParent((Tag) _jspx_th_form_form_0);
          // The EL result is coerced to a boolean; an absent or empty `license` gives false, so
          // the body is skipped.
          _jspx_th_c_if_0.setTest((Boolean) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${not empty license}", boolean.class, _jspx_page_context, null));
          final int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
          if (_jspx_eval_c_if_0 != jakarta.servlet.jsp.tagext.Tag.SKIP_BODY) {
              do {
                  out.write("\n    <input type=\"hidden\" name=\"licenseKeyUpload\" value=\"true\"/>\n    <h3><strong>");
                  // The nested message's parent is the `c:if` tag, not the form.
                  if (_jspx_meth_spring_message_1(_jspx_th_c_if_0, _jspx_page_context, _jspx_push_body_count_form_form_0))
                      return true;
                  out.write("</strong></h3>\n  ");
                  // Looping ends after one pass unless the tag returns `EVAL_BODY_AGAIN`.
                  final int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
                  if (evalDoAfterBody != jakarta.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                      break;
              } while (true);
          }
          if (_jspx_th_c_if_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
              return true;
          // Returned to the pool only when `doEndTag` did not ask to skip the page.
          _jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
          return false;
      }

  /**
   * Writes the text for code `licenseInfo.load.attention` inside the `<strong>` heading that the
   * `c:if` body writes.
   */
  private boolean _jspx_meth_spring_message_1(final JspTag _jspx_th_c_if_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  spring:message
          final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_1 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
          _jspx_th_spring_message_1.setPageContext(_jspx_page_context);
          _jspx_th_spring_message_1.setParent((Tag) _jspx_th_c_if_0);
          _jspx_th_spring_message_1.setCode("licenseInfo.load.attention");
          int[] _jspx_push_body_count_spring_message_1 = new int[1];
          try {
              _jspx_th_spring_message_1.doStartTag();
              if (_jspx_th_spring_message_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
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
   * Writes the text for code `licenseInfo.load.description` inside the `<small>` element under the
   * heading.
   */
  private boolean _jspx_meth_spring_message_2(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  spring:message
          final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_2 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
          _jspx_th_spring_message_2.setPageContext(_jspx_page_context);
          _jspx_th_spring_message_2.setParent((Tag) _jspx_th_form_form_0);
          _jspx_th_spring_message_2.setCode("licenseInfo.load.description");
          int[] _jspx_push_body_count_spring_message_2 = new int[1];
          try {
              _jspx_th_spring_message_2.doStartTag();
              if (_jspx_th_spring_message_2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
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
   * Writes the text for code `licenseKey` as the textarea's label.
   */
  private boolean _jspx_meth_spring_message_3(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  spring:message
          final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_3 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
          _jspx_th_spring_message_3.setPageContext(_jspx_page_context);
          _jspx_th_spring_message_3.setParent((Tag) _jspx_th_form_form_0);
          _jspx_th_spring_message_3.setCode("licenseKey");
          int[] _jspx_push_body_count_spring_message_3 = new int[1];
          try {
              _jspx_th_spring_message_3.doStartTag();
              if (_jspx_th_spring_message_3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
              while (_jspx_push_body_count_spring_message_3[0]-- > 0)
                  _jspx_page_context.popBody();
              _jspx_th_spring_message_3.doCatch(_jspx_exception);
          } finally {
              _jspx_th_spring_message_3.doFinally();
          }
          _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_3);
          return false;
      }

  /**
   * Renders a textarea bound to the `licenseKey` property of the form's model attribute, so it
   * shows the bound value. When that property has binding errors, it adds the class
   * `formErrorField`.
   */
  private boolean _jspx_meth_form_textarea_0(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  form:textarea
          final org.springframework.web.servlet.tags.form.TextareaTag _jspx_th_form_textarea_0 = (org.springframework.web.servlet.tags.form.TextareaTag) _jspx_tagPool_form_textarea_onkeydown_onchange_path_name_id_dynamic_cssStyle_cssErrorClass_nobody.get(org.springframework.web.servlet.tags.form.TextareaTag.class);
          _jspx_th_form_textarea_0.setPageContext(_jspx_page_context);
          _jspx_th_form_textarea_0.setParent((Tag) _jspx_th_form_form_0);
          _jspx_th_form_textarea_0.setId("licenseKey");
          // `name` and `class` are set as dynamic attributes and written as given, next to the
          // attributes the tag produces from `path` and `id`.
          _jspx_th_form_textarea_0.setDynamicAttribute(null, "name", "licenseKey");
          _jspx_th_form_textarea_0.setPath("licenseKey");
          _jspx_th_form_textarea_0.setCssErrorClass("formErrorField");
          _jspx_th_form_textarea_0.setDynamicAttribute(null, "class", "form-control");
          // The monospace font and fixed 125px height give room to paste a long key.
          _jspx_th_form_textarea_0.setCssStyle("padding: 10px; width:100%; height: 125px; font-family: monospace; font-size: .95em; line-height: 1.5");
          // Both keydown and change call the script's enable function, so typing or pasting into
          // the field unlocks the submit button.
          _jspx_th_form_textarea_0.setOnkeydown("enableLicenseKeyUploadButton()");
          _jspx_th_form_textarea_0.setOnchange("enableLicenseKeyUploadButton()");
          int[] _jspx_push_body_count_form_textarea_0 = new int[1];
          try {
              _jspx_th_form_textarea_0.doStartTag();
              if (_jspx_th_form_textarea_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
              // Pops the bodies counted by this tag's own array before `doCatch`, so `out` is back
              // at the form's writer.
              while (_jspx_push_body_count_form_textarea_0[0]-- > 0)
                  _jspx_page_context.popBody();
              _jspx_th_form_textarea_0.doCatch(_jspx_exception);
          } finally {
              _jspx_th_form_textarea_0.doFinally();
          }
          // The handler goes back to its own pool, keyed by this exact attribute set, and is never
          // shared with the message tags.
          _jspx_tagPool_form_textarea_onkeydown_onchange_path_name_id_dynamic_cssStyle_cssErrorClass_nobody.reuse(_jspx_th_form_textarea_0);
          return false;
      }

  /**
   * Writes the text for code `save`, which becomes the caption of the initially disabled submit
   * button.
   */
  private boolean _jspx_meth_spring_message_4(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  spring:message
          final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_4 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
          _jspx_th_spring_message_4.setPageContext(_jspx_page_context);
          _jspx_th_spring_message_4.setParent((Tag) _jspx_th_form_form_0);
          _jspx_th_spring_message_4.setCode("save");
          int[] _jspx_push_body_count_spring_message_4 = new int[1];
          try {
              _jspx_th_spring_message_4.doStartTag();
              if (_jspx_th_spring_message_4.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
              while (_jspx_push_body_count_spring_message_4[0]-- > 0)
                  _jspx_page_context.popBody();
              _jspx_th_spring_message_4.doCatch(_jspx_exception);
          } finally {
              _jspx_th_spring_message_4.doFinally();
          }
          // Handed back to the shared message pool so the next message helper can take it.
          _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_4);
          return false;
      }

  /**
   * Writes the text for code `cancel` as the caption of a close button that the page renders
   * hidden.
   */
  private boolean _jspx_meth_spring_message_5(final JspTag _jspx_th_form_form_0, final jakarta.servlet.jsp.PageContext _jspx_page_context, final int[] _jspx_push_body_count_form_form_0)
          throws Throwable {
          _jspx_page_context.getOut();
          //  spring:message
          final org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_5 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code.get(org.springframework.web.servlet.tags.MessageTag.class);
          _jspx_th_spring_message_5.setPageContext(_jspx_page_context);
          _jspx_th_spring_message_5.setParent((Tag) _jspx_th_form_form_0);
          _jspx_th_spring_message_5.setCode("cancel");
          int[] _jspx_push_body_count_spring_message_5 = new int[1];
          try {
              _jspx_th_spring_message_5.doStartTag();
              if (_jspx_th_spring_message_5.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return true;
          } catch (Throwable _jspx_exception) {
              while (_jspx_push_body_count_spring_message_5[0]-- > 0)
                  _jspx_page_context.popBody();
              _jspx_th_spring_message_5.doCatch(_jspx_exception);
          } finally {
              _jspx_th_spring_message_5.doFinally();
          }
          // Last pool return in the form body; after this, control goes back to the form helper's
          // `doAfterBody` check.
          _jspx_tagPool_spring_message_code.reuse(_jspx_th_spring_message_5);
          return false;
      }
}
