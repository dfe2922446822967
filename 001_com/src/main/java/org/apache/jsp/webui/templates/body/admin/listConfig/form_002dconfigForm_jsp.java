/*
 * Renders the admin form for editing configuration properties as an accordion of collapsible
 * panels, one panel per UI group, each listing that group's properties as labelled input rows.
 * _jspService writes the static HTML and client script, opens a Spring form bound to configForm,
 * and walks two nested loops: groups from configForm.uiGroups, then the property keys held in each
 * group's value. For every key a fixed sequence of private emit helpers stores request- and
 * page-scoped variables that later helpers and included pages read, so their call order matters.
 * Each helper borrows a tag handler from a pool built in _jspInit, returns it after normal
 * completion, and reports true when a tag asks to skip the rest of the page.
 */
package org.apache.jsp.webui.templates.body.admin.listConfig;

import com.dravanix.webui.util.WebuiTools;

import jakarta.el.ExpressionFactory;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspFactory;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.SkipPageException;
import jakarta.servlet.jsp.tagext.JspTag;
import jakarta.servlet.jsp.tagext.Tag;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.el.ELContextWrapper;
import org.apache.jasper.el.JspValueExpression;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.ProtectedFunctionMapper;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.IfTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.apache.tomcat.InstanceManager;
import org.owasp.esapi.tags.EncodeForHTMLTag;
import org.springframework.web.servlet.support.BindStatus;
import org.springframework.web.servlet.tags.BindTag;
import org.springframework.web.servlet.tags.MessageTag;
import org.springframework.web.servlet.tags.form.FormTag;

/**
 * One instance serves every request to this page, possibly on several threads at once. Per-request
 * state therefore lives only in locals and the page context, while the fields hold shared,
 * reusable objects: EL function mappers, tag handler pools and lazily built factories.
 */
public final class form_002dconfigForm_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports, JspSourceDirectives {
   /**
    * Each of these three mappers binds one webui: EL function name to the static WebuiTools method
    * of the same name that takes a single String. An expression calling such a function is
    * evaluated with its mapper, either wrapped around the EL context or passed straight to
    * proprietaryEvaluate.
    */
   private static ProtectedFunctionMapper isModuleLicensedMapper = ProtectedFunctionMapper.getMapForFunction("webui:isModuleLicensed", WebuiTools.class, "isModuleLicensed", new Class[]{String.class});
   private static ProtectedFunctionMapper isModuleEnabledPropertyMapper = ProtectedFunctionMapper.getMapForFunction("webui:isModuleEnabledProperty", WebuiTools.class, "isModuleEnabledProperty", new Class[]{String.class});
   private static ProtectedFunctionMapper getStaticMapper = ProtectedFunctionMapper.getMapForFunction("webui:getStatic", WebuiTools.class, "getStatic", new Class[]{String.class});
   /**
    * Shared factory that hands out the PageContext for each request in _jspService and takes it
    * back in that method's finally block.
    */
   private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
   private static Map<String, Long> _jspx_dependants;
   /**
    * Filled with three package names by the static block at the end of the class; the class-import
    * set is set to null in the same block.
    */
   private static final Set<String> _jspx_imports_packages = new LinkedHashSet<>(4);
   private static final Set<String> _jspx_imports_classes;
   /**
    * One pool per distinct tag and attribute combination used on the page. A handler is taken with
    * get, configured, run, and handed back with reuse only when its tag ends normally. All pools
    * are created in _jspInit and released in _jspDestroy.
    */
   private TagHandlerPool _jspx_tagPool_form_form_modelAttribute_method_enctype_action;
   private TagHandlerPool _jspx_tagPool_c_forEach_var_items_varStatus;
   private TagHandlerPool _jspx_tagPool_c_set_var;
   private TagHandlerPool _jspx_tagPool_esapi_encodeForHTML;
   private TagHandlerPool _jspx_tagPool_spring_message_code_nobody;
   private TagHandlerPool _jspx_tagPool_c_if_test;
   private TagHandlerPool _jspx_tagPool_c_set_var_value_scope;
   private TagHandlerPool _jspx_tagPool_c_choose;
   private TagHandlerPool _jspx_tagPool_c_when_test;
   private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;
   private TagHandlerPool _jspx_tagPool_c_otherwise;
   private TagHandlerPool _jspx_tagPool_spring_message_var_text_code_nobody;
   private TagHandlerPool _jspx_tagPool_spring_message_htmlEscape_code_nobody;
   private TagHandlerPool _jspx_tagPool_spring_bind_path;
   /**
    * Both fields are volatile so that the double-checked lazy initialisation below publishes a
    * fully built object to other request threads.
    */
   private volatile ExpressionFactory _el_expressionfactory;
   private volatile InstanceManager _jsp_instancemanager;

   public form_002dconfigForm_jsp() {
   }

   public Map<String, Long> getDependants() {
      return _jspx_dependants;
   }

   /**
    * Returns the set itself, filled once in the static block, not a copy.
    */
   public Set<String> getPackageImports() {
      return _jspx_imports_packages;
   }

   public Set<String> getClassImports() {
      return _jspx_imports_classes;
   }

   /**
    * Returning false means EL identifiers that resolve to nothing evaluate to null instead of
    * raising an error.
    */
   public boolean getErrorOnELNotFound() {
      return false;
   }

   /**
    * Double-checked locking: the unsynchronised read serves the common case once the factory
    * exists, and the second check inside the lock stops two threads that both saw null from each
    * creating one. The factory comes from the JSP application context of this servlet's context.
    */
   public ExpressionFactory _jsp_getExpressionFactory() {
      if (this._el_expressionfactory == null) {
         synchronized(this) {
            if (this._el_expressionfactory == null) {
               this._el_expressionfactory = _jspxFactory.getJspApplicationContext(this.getServletConfig().getServletContext()).getExpressionFactory();
            }
         }
      }

      return this._el_expressionfactory;
   }

   /**
    * Same double-checked pattern as the expression factory, creating the instance manager once per
    * servlet from its configuration.
    */
   public InstanceManager _jsp_getInstanceManager() {
      if (this._jsp_instancemanager == null) {
         synchronized(this) {
            if (this._jsp_instancemanager == null) {
               this._jsp_instancemanager = InstanceManagerFactory.getInstanceManager(this.getServletConfig());
            }
         }
      }

      return this._jsp_instancemanager;
   }

   /**
    * Creates every tag pool from the servlet configuration before any request is served, so
    * _jspService and the helpers use the pools without null checks.
    */
   public void _jspInit() {
      this._jspx_tagPool_form_form_modelAttribute_method_enctype_action = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_forEach_var_items_varStatus = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_set_var = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_esapi_encodeForHTML = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_spring_message_code_nobody = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_if_test = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_set_var_value_scope = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_spring_message_var_text_code_nobody = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_spring_message_htmlEscape_code_nobody = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
      this._jspx_tagPool_spring_bind_path = TagHandlerPool.getTagHandlerPool(this.getServletConfig());
   }

   /**
    * Releases each pool created in _jspInit, one call per pool, so the handlers still held in them
    * are let go.
    */
   public void _jspDestroy() {
      this._jspx_tagPool_form_form_modelAttribute_method_enctype_action.release();
      this._jspx_tagPool_c_forEach_var_items_varStatus.release();
      this._jspx_tagPool_c_set_var.release();
      this._jspx_tagPool_esapi_encodeForHTML.release();
      this._jspx_tagPool_spring_message_code_nobody.release();
      this._jspx_tagPool_c_if_test.release();
      this._jspx_tagPool_c_set_var_value_scope.release();
      this._jspx_tagPool_c_choose.release();
      this._jspx_tagPool_c_when_test.release();
      this._jspx_tagPool_c_set_var_value_nobody.release();
      this._jspx_tagPool_c_otherwise.release();
      this._jspx_tagPool_spring_message_var_text_code_nobody.release();
      this._jspx_tagPool_spring_message_htmlEscape_code_nobody.release();
      this._jspx_tagPool_spring_bind_path.release();
   }

   /**
    * Serves one request: filters the HTTP method, opens a page context, includes two macro pages,
    * writes the script and the form, and on any failure hands the throwable to the page context.
    * Each helper call in the body returns true only when a tag asked to skip the page, and the
    * caller then returns at once.
    */
   public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      // Method filtering is skipped for error dispatches, so this page still renders when it is
      // reached as an error page for any HTTP method.
      if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
         String _jspx_method = request.getMethod();
         // An OPTIONS request is answered with only the Allow header and an empty body; no page
         // context is ever opened for it.
         if ("OPTIONS".equals(_jspx_method)) {
            response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
            return;
         }

         // Any other method, for example PUT or DELETE, gets a 405 error with the same Allow list
         // and produces no page output.
         if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
            response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
            response.sendError(405, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
            return;
         }
      }

      // Declared outside the try so the catch block can reach the outer writer and the page
      // context; they stay null if getPageContext itself throws.
      JspWriter out = null;
      JspWriter _jspx_out = null;
      PageContext _jspx_page_context = null;

      try {
         response.setContentType("text/html");
         // Arguments after the request and response: no error page URL, a session is required, a
         // 389120-byte output buffer, and auto-flush on. This must happen before any output,
         // because out is taken from this context.
         PageContext pageContext = _jspxFactory.getPageContext(this, request, response, (String)null, true, 389120, true);
         _jspx_page_context = pageContext;
         pageContext.getServletContext();
         pageContext.getServletConfig();
         pageContext.getSession();
         out = pageContext.getOut();
         _jspx_out = out;
         out.write("\n\n\n\n\n\n\n\n");
         // Includes the error registration macro with formId=configForm. indexOf(63) looks for a
         // '?' and picks '&' only when the URL already carries a query string; this URL has none,
         // so the result is ../../../macros/registerErrors.jsp?formId=configForm. Names and values
         // are URL-encoded with the request's character encoding.
         String registerErrorsUrl = "../../../macros/registerErrors.jsp";
         String registerErrorsEncoding = request.getCharacterEncoding();
         // The final false means the current output is not flushed before the include runs.
         JspRuntimeLibrary.include(request, response, registerErrorsUrl + (registerErrorsUrl.indexOf(63) > 0 ? '&' : '?') + JspRuntimeLibrary.URLEncode("formId", registerErrorsEncoding) + "=" + JspRuntimeLibrary.URLEncode("configForm", registerErrorsEncoding), out, false);
         out.write(10);
         out.write(10);
         // Includes the tooltip macro with five parameters joined by '&', giving
         // ?showIconOnlyOnHover=true&html=true&placement=auto&animation=false&container=body after
         // the URL.
         String tooltipUrl = "../../../macros/inputFieldTooltip.jsp";
         String tooltipEncoding = request.getCharacterEncoding();
         JspRuntimeLibrary.include(request, response, tooltipUrl + (tooltipUrl.indexOf(63) > 0 ? '&' : '?')
               + JspRuntimeLibrary.URLEncode("showIconOnlyOnHover", tooltipEncoding) + "=" + JspRuntimeLibrary.URLEncode("true", tooltipEncoding) + "&"
               + JspRuntimeLibrary.URLEncode("html", tooltipEncoding) + "=" + JspRuntimeLibrary.URLEncode("true", tooltipEncoding) + "&"
               + JspRuntimeLibrary.URLEncode("placement", tooltipEncoding) + "=" + JspRuntimeLibrary.URLEncode("auto", tooltipEncoding) + "&"
               + JspRuntimeLibrary.URLEncode("animation", tooltipEncoding) + "=" + JspRuntimeLibrary.URLEncode("false", tooltipEncoding) + "&"
               + JspRuntimeLibrary.URLEncode("container", tooltipEncoding) + "=" + JspRuntimeLibrary.URLEncode("body", tooltipEncoding), out, false);
         // Client script: when the DOM is ready it binds both collapse events of #accordion to
         // toggleChevron, which swaps the chevron classes on the icon in the heading just before
         // the panel that fired, then hides every panel except the first. The panels below are
         // written with the classes collapse in, so all groups are open until this script runs.
         out.write("\n\n<script id=\"ConfigFormScriptTwo\" type=\"text/javascript\">\n  $(function () {\n    let accordion = $('#accordion');\n    accordion.on('hidden.bs.collapse', toggleChevron);\n    accordion.on('shown.bs.collapse', toggleChevron);\n\n    // this looks nicer than hiding all and then activating the first one\n    $('#accordion .collapse').not(\":eq(0)\").collapse('hide');\n  });\n\n  function toggleChevron(e) {\n    $(e.target)\n      .prev('.panel-heading')\n      .find('em.indicator')\n      .toggleClass('fa-chevron-down fa-chevron-left');\n  }\n\n</script>\n\n");
         // Spring form bound to the model attribute configForm and posted as multipart/form-data
         // with an empty action, so the browser submits back to the current page URL. It has no
         // parent tag because it sits at the top level of the page.
         FormTag _jspx_th_form_form_0 = (FormTag)this._jspx_tagPool_form_form_modelAttribute_method_enctype_action.get(FormTag.class);
         _jspx_th_form_form_0.setPageContext(_jspx_page_context);
         _jspx_th_form_form_0.setParent((Tag)null);
         _jspx_th_form_form_0.setMethod("post");
         _jspx_th_form_form_0.setAction("");
         _jspx_th_form_form_0.setModelAttribute("configForm");
         _jspx_th_form_form_0.setEnctype("multipart/form-data");
         // Counts bodies pushed onto the page context while the form is open; the catch block pops
         // that many to restore out before passing the exception to the tag.
         int[] _jspx_push_body_count_form_form_0 = new int[]{0};

         try {
            // A doStartTag result of 0 (SKIP_BODY) skips the whole form body, including both loops
            // and the buttons; any other result renders it.
            int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
            if (_jspx_eval_form_form_0 != 0) {
               // This loop, like every do/while around a tag body in this class, repeats the body
               // while doAfterBody returns 2 (EVAL_BODY_AGAIN) and leaves on any other answer.
               do {
                  out.write("\n  <div class=\"panel-group\" id=\"accordion\">\n    ");
                  // Outer loop over configForm.uiGroups with var uiGroup and varStatus
                  // uiGroupLoop. Each item is read through .key, for the panel id and message
                  // code, and through .value, for the property keys.
                  ForEachTag _jspx_th_c_forEach_0 = (ForEachTag)this._jspx_tagPool_c_forEach_var_items_varStatus.get(ForEachTag.class);
                  _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
                  _jspx_th_c_forEach_0.setParent(_jspx_th_form_form_0);
                  _jspx_th_c_forEach_0.setVar("uiGroup");
                  // The items expression is evaluated right here and its result handed to the tag;
                  // the quoted first argument only labels the expression in error messages.
                  _jspx_th_c_forEach_0.setItems(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(42,4) '${configForm.uiGroups}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${configForm.uiGroups}", Object.class)).getValue(_jspx_page_context.getELContext()));
                  _jspx_th_c_forEach_0.setVarStatus("uiGroupLoop");
                  int[] _jspx_push_body_count_c_forEach_0 = new int[]{0};

                  try {
                     int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
                     if (_jspx_eval_c_forEach_0 != 0) {
                        do {
                           // The heading link points at #key and the panel div below gets the same
                           // key as its id, which is how a heading toggles its own panel. For a
                           // group key mail the link is href="#mail" and the panel is id="mail".
                           out.write("\n      <div class=\"panel panel-default\">\n        <div class=\"panel-heading\">\n          <h4 class=\"panel-title\">\n          <a class=\"panel-clickable btn-block\" data-toggle=\"collapse\" href=\"#");
                           out.write((String)PageContextImpl.proprietaryEvaluate("${uiGroup.key}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
                           out.write("\">\n                ");
                           // emitSet0 must run before emitMessage0: it stores spMsgCode as the
                           // HTML-encoded text config.uigroup.<key>, which emitMessage0 looks up
                           // as a message code to print the group title.
                           if (this.emitSet0(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                              return;
                           }

                           out.write("\n                ");
                           if (this.emitMessage0(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
                              return;
                           }

                           out.write("\n                <em class=\"indicator pull-right fa fa-chevron-down\"></em>\n              </a>\n            </h4>\n          </div>\n          <div id=\"");
                           out.write((String)PageContextImpl.proprietaryEvaluate("${uiGroup.key}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
                           out.write("\" class=\"panel-collapse collapse in\">\n            <div class=\"panel-body config-form-panel-body\">\n              ");
                           // Inner loop over uiGroup.value with var propertyDefinitionKey, nested
                           // under the outer loop. The outer handler has not been handed back to
                           // the shared pool yet, so get returns a separate instance here.
                           ForEachTag _jspx_th_c_forEach_1 = (ForEachTag)this._jspx_tagPool_c_forEach_var_items_varStatus.get(ForEachTag.class);
                           _jspx_th_c_forEach_1.setPageContext(_jspx_page_context);
                           _jspx_th_c_forEach_1.setParent(_jspx_th_c_forEach_0);
                           _jspx_th_c_forEach_1.setVar("propertyDefinitionKey");
                           // Evaluated afresh on each outer pass, so each group iterates only its
                           // own property keys.
                           _jspx_th_c_forEach_1.setItems(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(57,14) '${uiGroup.value}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${uiGroup.value}", Object.class)).getValue(_jspx_page_context.getELContext()));
                           _jspx_th_c_forEach_1.setVarStatus("propertyLoop");
                           // Shared with every helper called in this loop body, which increments
                           // it when pushing a buffered body and decrements it when popping. If an
                           // exception escapes, the catch below pops whatever is still pushed.
                           int[] _jspx_push_body_count_c_forEach_1 = new int[]{0};

                           try {
                              int _jspx_eval_c_forEach_1 = _jspx_th_c_forEach_1.doStartTag();
                              if (_jspx_eval_c_forEach_1 != 0) {
                                 do {
                                    out.write("\n              ");
                                    // Runs first for each key, before sets 1 to 5 of this
                                    // iteration, so the request-scoped values those sets write
                                    // still hold the previous key's values when the mixin page is
                                    // included.
                                    if (this.emitIf0(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    // Sets 1 to 5 must run in this order and before emitChoose0:
                                    // set 4 reads propertyGroupDef from set 1, and the choose
                                    // reads propertyGroupDef, propertyGroupLicensed and
                                    // propertyDef. They write to request scope, which the pages
                                    // included further down share.
                                    if (this.emitSet1(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    if (this.emitSet2(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    if (this.emitSet3(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    if (this.emitSet4(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    if (this.emitSet5(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    // emitChoose0 leaves the page-scoped propertyEnabled that the
                                    // field include below turns into its formFieldDisabled
                                    // parameter.
                                    if (this.emitChoose0(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    // The deprecation row sits outside the hidden check below, so
                                    // it is written even for properties whose definition is marked
                                    // hidden.
                                    if (this.emitIf1(_jspx_th_c_forEach_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                       return;
                                    }

                                    out.write("\n                ");
                                    // Renders the label and input row only when propertyDef is not
                                    // marked hidden. The if tag evaluates its test once in
                                    // doStartTag.
                                    IfTag _jspx_th_c_if_2 = (IfTag)this._jspx_tagPool_c_if_test.get(IfTag.class);
                                    _jspx_th_c_if_2.setPageContext(_jspx_page_context);
                                    _jspx_th_c_if_2.setParent(_jspx_th_c_forEach_1);
                                    _jspx_th_c_if_2.setTest((Boolean)PageContextImpl.proprietaryEvaluate("${not propertyDef.hidden}", boolean.class, _jspx_page_context, (ProtectedFunctionMapper)null));
                                    int _jspx_eval_c_if_2 = _jspx_th_c_if_2.doStartTag();
                                    if (_jspx_eval_c_if_2 != 0) {
                                       do {
                                          out.write("\n                  <div class=\"row form-group\">\n                    <div class=\"col-md-7\">\n                      <label class=\"control-label main-content-width-max\">\n                        <div class=\"config-form-form-group\">\n                          ");
                                          // emitSet11 stores spMsgCode as the HTML-encoded
                                          // property name, and emitMessage3 looks up
                                          // config.property.<name> for the label text. For a
                                          // property named a.b the code is config.property.a.b.
                                          if (this.emitSet11(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                             return;
                                          }

                                          out.write("\n                          ");
                                          if (this.emitMessage3(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                             return;
                                          }

                                          out.write("\n                        </div>\n                        ");
                                          // Stores the same encoded name again before emitMessage4
                                          // reads spMsgCode for the hint code
                                          // config.property.hint.<name>.
                                          if (this.emitSet12(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                             return;
                                          }

                                          out.write("\n                        ");
                                          if (this.emitMessage4(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                             return;
                                          }

                                          out.write("\n                        ");
                                          // Must follow emitMessage4, because its test reads the
                                          // page-scoped hint that emitMessage4 has just stored.
                                          if (this.emitIf3(_jspx_th_c_if_2, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
                                             return;
                                          }

                                          out.write("\n                      </label>\n                    </div>\n                    <div class=\"col-md-5\">\n                      ");
                                          // Spring bind on the form field values[<property name>];
                                          // for a property named a.b the path becomes values[a.b].
                                          // The field page is included between the bind tag's
                                          // start and end.
                                          BindTag _jspx_th_spring_bind_0 = (BindTag)this._jspx_tagPool_spring_bind_path.get(BindTag.class);
                                          _jspx_th_spring_bind_0.setPageContext(_jspx_page_context);
                                          _jspx_th_spring_bind_0.setParent(_jspx_th_c_if_2);
                                          _jspx_th_spring_bind_0.setPath((String)PageContextImpl.proprietaryEvaluate("values[${propertyDef.name}]", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
                                          // The bind tag pushes no body here, so this counter
                                          // stays 0 unless an exception unwinds it.
                                          int[] _jspx_push_body_count_spring_bind_0 = new int[]{0};

                                          try {
                                             int _jspx_eval_spring_bind_0 = _jspx_th_spring_bind_0.doStartTag();
                                             if (_jspx_eval_spring_bind_0 != 0) {
                                                BindStatus status = (BindStatus)_jspx_page_context.findAttribute("status");

                                                do {
                                                   out.write("\n                        ");
                                                   // Picks the field page by the definition's config
                                                   // type name. For a type name text and
                                                   // propertyEnabled true, the include URL is
                                                   // formfield-text.jsp?formFieldDisabled=false. The
                                                   // path is relative to this page.
                                                   String formFieldUrl = (String)PageContextImpl.proprietaryEvaluate("formfield-${propertyDef.configType.typeName}.jsp", String.class, _jspx_page_context, (ProtectedFunctionMapper)null);
                                                   String formFieldEncoding = request.getCharacterEncoding();
                                                   // ${!propertyEnabled} is coerced to text: a null
                                                   // propertyEnabled gives "true", so the field is
                                                   // disabled, and the String "false" set by emitSet8
                                                   // also gives "true".
                                                   JspRuntimeLibrary.include(request, response, formFieldUrl + (formFieldUrl.indexOf(63) > 0 ? '&' : '?') + JspRuntimeLibrary.URLEncode("formFieldDisabled", formFieldEncoding) + "=" + JspRuntimeLibrary.URLEncode((String)PageContextImpl.proprietaryEvaluate("${!propertyEnabled}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null), formFieldEncoding), out, false);
                                                   out.write("\n                      ");
                                                   // The local status is refreshed after each body
                                                   // pass, since the bind tag may replace that
                                                   // attribute.
                                                   int evalDoAfterBody = _jspx_th_spring_bind_0.doAfterBody();
                                                   status = (BindStatus)_jspx_page_context.findAttribute("status");
                                                   if (evalDoAfterBody != 2) {
                                                      break;
                                                   }
                                                } while(true);
                                             }

                                             // 5 is SKIP_PAGE: return at once, leaving the rest of
                                             // the page unwritten. The finally block still runs
                                             // doFinally, and the outer finally still releases the
                                             // page context.
                                             if (_jspx_th_spring_bind_0.doEndTag() == 5) {
                                                return;
                                             }
                                          } catch (Throwable _jspx_exception) {
                                             while(_jspx_push_body_count_spring_bind_0[0]-- > 0) {
                                                out = _jspx_page_context.popBody();
                                             }

                                             _jspx_th_spring_bind_0.doCatch(_jspx_exception);
                                          } finally {
                                             _jspx_th_spring_bind_0.doFinally();
                                          }

                                          // The handler is handed back only after doFinally and
                                          // only when the page was not skipped; the early return
                                          // above leaves it out of the pool.
                                          this._jspx_tagPool_spring_bind_path.reuse(_jspx_th_spring_bind_0);
                                          out.write("\n                    </div>\n                  </div>\n                ");
                                          // The if tag's body runs again only while doAfterBody
                                          // answers 2.
                                          int evalDoAfterBody = _jspx_th_c_if_2.doAfterBody();
                                          if (evalDoAfterBody != 2) {
                                             break;
                                          }
                                       } while(true);
                                    }

                                    // SKIP_PAGE from the hidden check stops the page just as in
                                    // the helpers.
                                    if (_jspx_th_c_if_2.doEndTag() == 5) {
                                       return;
                                    }

                                    // Handed back to the same pool the helpers emitIf0, emitIf1
                                    // and emitIf3 draw from.
                                    this._jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_2);
                                    out.write("\n              ");
                                    // The forEach tag answers 2 while keys remain, which runs the
                                    // body again with the next propertyDefinitionKey.
                                    int evalDoAfterBody = _jspx_th_c_forEach_1.doAfterBody();
                                    if (evalDoAfterBody != 2) {
                                       break;
                                    }
                                 } while(true);
                              }

                              // SKIP_PAGE from the inner loop ends the request here.
                              if (_jspx_th_c_forEach_1.doEndTag() == 5) {
                                 return;
                              }
                           } catch (Throwable _jspx_exception) {
                              // Uses the counter shared with the helpers, so bodies left pushed by
                              // a helper that threw are popped here.
                              while(_jspx_push_body_count_c_forEach_1[0]-- > 0) {
                                 out = _jspx_page_context.popBody();
                              }

                              _jspx_th_c_forEach_1.doCatch(_jspx_exception);
                           } finally {
                              _jspx_th_c_forEach_1.doFinally();
                           }

                           // The inner handler goes back to the pool before the next outer pass,
                           // which can then receive it again from get.
                           this._jspx_tagPool_c_forEach_var_items_varStatus.reuse(_jspx_th_c_forEach_1);
                           out.write("\n            </div>\n          </div>\n        </div>\n    ");
                           // Advances the outer loop to the next UI group, or ends it when none
                           // remain.
                           int evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
                           if (evalDoAfterBody != 2) {
                              break;
                           }
                        } while(true);
                     }

                     if (_jspx_th_c_forEach_0.doEndTag() == 5) {
                        return;
                     }
                  } catch (Throwable _jspx_exception) {
                     while(_jspx_push_body_count_c_forEach_0[0]-- > 0) {
                        out = _jspx_page_context.popBody();
                     }

                     // The outer loop's doCatch receives anything thrown by the inner loop that
                     // its own doCatch passed on.
                     _jspx_th_c_forEach_0.doCatch(_jspx_exception);
                  } finally {
                     _jspx_th_c_forEach_0.doFinally();
                  }

                  // Returned to the same pool as the inner loop handler.
                  this._jspx_tagPool_c_forEach_var_items_varStatus.reuse(_jspx_th_c_forEach_0);
                  // Button bar: a submit named submit, a submit named cancel, and a plain button,
                  // each labelled by a message from the helpers below.
                  out.write("\n  </div>\n\n  <div id=\"buttons\">\n    <div id=\"push\"></div>\n    <div class=\"col-md-offset-5 col-md-4 modalControls\">\n      <input type=\"submit\" class=\"btn btn-primary btn-lg saveButton config-form-form-group-margin\"\n             value=\"");
                  // emitMessage6 writes the label for the message code save into the value
                  // attribute of the first button.
                  if (this.emitMessage6(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0)) {
                     return;
                  }

                  out.write("\" name=\"submit\"/>\n      <input type=\"submit\" class=\"btn btn-default btn-lg modalHide cancelButton main-display-none\"\n             value=\"");
                  // emitMessage7 writes the label for the message code cancel into the cancel
                  // submit button.
                  if (this.emitMessage7(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0)) {
                     return;
                  }

                  out.write("\" name=\"cancel\"/>\n      <input type=\"button\" class=\"btn btn-default btn-lg modalClose\"\n             value=\"");
                  // emitMessage8 writes the label for the message code cancel into the close
                  // button.
                  if (this.emitMessage8(_jspx_th_form_form_0, _jspx_page_context, _jspx_push_body_count_form_form_0)) {
                     return;
                  }

                  out.write("\"/>\n    </div>\n\n  </div>\n\n  <div id=\"push\"></div>\n\n  <table class=\"simple-table\">\n    <tbody>\n\n    <tr>\n      <td class=\"formFooter\" colspan=\"3\" align=\"right\"></td>\n    </tr>\n    </tbody>\n  </table>\n");
                  // The form tag renders its body once unless doAfterBody answers 2.
                  int eval_form_form_0 = _jspx_th_form_form_0.doAfterBody();
                  if (eval_form_form_0 != 2) {
                     break;
                  }
               } while(true);
            }

            // SKIP_PAGE from the form tag ends the request before the closing newline is written.
            if (_jspx_th_form_form_0.doEndTag() == 5) {
               return;
            }
         } catch (Throwable _jspx_exception) {
            while(_jspx_push_body_count_form_form_0[0]-- > 0) {
               out = _jspx_page_context.popBody();
            }

            // The form tag's doCatch receives exceptions from the whole form body, including both
            // loops.
            _jspx_th_form_form_0.doCatch(_jspx_exception);
         } finally {
            _jspx_th_form_form_0.doFinally();
         }

         // Hands the form handler back only after the form ended normally.
         this._jspx_tagPool_form_form_modelAttribute_method_enctype_action.reuse(_jspx_th_form_form_0);
         out.write(10);
      } catch (Throwable t) {
         // A SkipPageException means a tag or include chose to stop the page; it is swallowed and
         // only the finally block runs.
         if (t instanceof SkipPageException) {
            return;
         }

         // Restores the outer writer, because out may still point at a body that a tag pushed.
         out = _jspx_out;
         // With a buffer in use, a response already sent is flushed so the partial page reaches
         // the client, while an uncommitted one has its buffer cleared so the error output starts
         // clean. An IOException while doing this is ignored.
         if (_jspx_out != null && ((JspWriter)_jspx_out).getBufferSize() != 0) {
            try {
               if (response.isCommitted()) {
                  ((JspWriter)out).flush();
               } else {
                  ((JspWriter)out).clearBuffer();
               }
            } catch (IOException e) {
            }
         }

         // When the page context exists, the throwable goes to handlePageException and the method
         // returns normally.
         if (_jspx_page_context != null) {
            _jspx_page_context.handlePageException(t);
            return;
         }

         // Reached only when the failure happened before the page context was obtained, for
         // example inside getPageContext.
         throw new ServletException(t);
      } finally {
         // Runs on every path after the page context is requested, including the early SKIP_PAGE
         // returns.
         _jspxFactory.releasePageContext(_jspx_page_context);
      }

   }

   /**
    * Stores spMsgCode in page scope, the default scope of this set tag, from its body text. The
    * set tag asks for a buffered body, so one is pushed and counted on the caller's counter. The
    * nested encoder writes into it, then it is popped and the count dropped before doEndTag reads
    * the text. Returns true only on SKIP_PAGE.
    */
   private boolean emitSet0(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      SetTag _jspx_th_c_set_0 = (SetTag)this._jspx_tagPool_c_set_var.get(SetTag.class);
      _jspx_th_c_set_0.setPageContext(_jspx_page_context);
      _jspx_th_c_set_0.setParent((Tag)_jspx_th_c_forEach_0);
      _jspx_th_c_set_0.setVar("spMsgCode");
      int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
      if (_jspx_eval_c_set_0 != 0) {
         // 1 is EVAL_BODY_INCLUDE, which writes straight to the current writer, so only other
         // nonzero answers push a buffered body.
         if (_jspx_eval_c_set_0 != 1) {
            _jspx_push_body_count_c_forEach_0[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_c_set_0);
         }

         do {
            // This whitespace is written into the buffered body, not the page.
            out.write("\n                  ");
            // The nested encoder produces the actual text of spMsgCode.
            if (this.emitEncodeForHtml0(_jspx_th_c_set_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
               return true;
            }

            out.write("\n                ");
            int evalDoAfterBody = _jspx_th_c_set_0.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         // The pop must mirror the push above; without it out would stay pointed at the body and
         // the counter would be off by one for the caller's catch block.
         if (_jspx_eval_c_set_0 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
         }
      }

      // On SKIP_PAGE the handler is not handed back and true is passed up to stop the page.
      if (_jspx_th_c_set_0.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_0);
         return false;
      }
   }

   /**
    * Writes config.uigroup.<key> as its buffered body; at doEndTag the ESAPI tag writes that body
    * HTML-encoded to the enclosing writer, here the set tag's body. A key mail gives
    * config.uigroup.mail unchanged, while a key with an & in it would come out with &amp; in its
    * place.
    */
   private boolean emitEncodeForHtml0(JspTag _jspx_th_c_set_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_0 = (EncodeForHTMLTag)this._jspx_tagPool_esapi_encodeForHTML.get(EncodeForHTMLTag.class);
      _jspx_th_esapi_encodeForHTML_0.setPageContext(_jspx_page_context);
      _jspx_th_esapi_encodeForHTML_0.setParent((Tag)_jspx_th_c_set_0);
      int _jspx_eval_esapi_encodeForHTML_0 = _jspx_th_esapi_encodeForHTML_0.doStartTag();
      if (_jspx_eval_esapi_encodeForHTML_0 != 0) {
         if (_jspx_eval_esapi_encodeForHTML_0 != 1) {
            // The push is counted on the same counter the set tag uses, so two bodies can be
            // pushed at once in this chain.
            _jspx_push_body_count_c_forEach_0[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_0);
         }

         do {
            out.write("config.uigroup.");
            out.write((String)PageContextImpl.proprietaryEvaluate("${uiGroup.key}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
            int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_0.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_esapi_encodeForHTML_0 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_0[0]--;
         }
      }

      if (_jspx_th_esapi_encodeForHTML_0.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_0);
         return false;
      }
   }

   /**
    * Prints the localized text for the code held in spMsgCode. The tag has no body, so its own
    * counter stays 0 and the catch loop pops nothing; a failure during the lookup is routed
    * through doCatch, and doFinally always runs.
    */
   private boolean emitMessage0(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_0) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_0 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_0.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_0.setParent((Tag)_jspx_th_c_forEach_0);
      _jspx_th_spring_message_0.setCode((String)PageContextImpl.proprietaryEvaluate("${spMsgCode}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int[] _jspx_push_body_count_spring_message_0 = new int[]{0};

      try {
         _jspx_th_spring_message_0.doStartTag();
         if (_jspx_th_spring_message_0.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_0[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_0.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_0.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_0);
      return false;
   }

   /**
    * Includes the mixin page only for one specific property key, and only when the matching entry
    * of the page's releaseFlags map is true. The include passes no parameters, so the mixin sees
    * only what the request already carries.
    */
   private boolean emitIf0(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      HttpServletRequest request = (HttpServletRequest)_jspx_page_context.getRequest();
      HttpServletResponse response = (HttpServletResponse)_jspx_page_context.getResponse();
      IfTag _jspx_th_c_if_0 = (IfTag)this._jspx_tagPool_c_if_test.get(IfTag.class);
      _jspx_th_c_if_0.setPageContext(_jspx_page_context);
      _jspx_th_c_if_0.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_if_0.setTest((Boolean)PageContextImpl.proprietaryEvaluate("${propertyDefinitionKey == 'dravanix.saml.max.authentication.age' and releaseFlags['dravanix.releaseFlags.webui.secuauth.saml.selfService']}", boolean.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int _jspx_eval_c_if_0 = _jspx_th_c_if_0.doStartTag();
      if (_jspx_eval_c_if_0 != 0) {
         do {
            out.write("\n                ");
            // The include path is relative to this page and the current output is not flushed
            // first.
            JspRuntimeLibrary.include(request, response, "saml-self-service-mixin.jsp", out, false);
            out.write("\n              ");
            int evalDoAfterBody = _jspx_th_c_if_0.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_if_0.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_0);
         return false;
      }
   }

   /**
    * Stores configForm.groupDef as propertyGroupDef in request scope. The expression is the same
    * on every iteration, but it is evaluated again each time.
    */
   private boolean emitSet1(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_1 = (SetTag)this._jspx_tagPool_c_set_var_value_scope.get(SetTag.class);
      _jspx_th_c_set_1.setPageContext(_jspx_page_context);
      _jspx_th_c_set_1.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_set_1.setVar("propertyGroupDef");
      _jspx_th_c_set_1.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(61,16) '${configForm.groupDef}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${configForm.groupDef}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_1.setScope("request");
      _jspx_th_c_set_1.doStartTag();
      if (_jspx_th_c_set_1.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_scope.reuse(_jspx_th_c_set_1);
         return false;
      }
   }

   /**
    * Stores the current value of this property, configForm.values[propertyDefinitionKey], as
    * propertyValue in request scope. For a key a.b it reads the map entry a.b.
    */
   private boolean emitSet2(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_2 = (SetTag)this._jspx_tagPool_c_set_var_value_scope.get(SetTag.class);
      _jspx_th_c_set_2.setPageContext(_jspx_page_context);
      _jspx_th_c_set_2.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_set_2.setVar("propertyValue");
      _jspx_th_c_set_2.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(62,16) '${configForm.values[propertyDefinitionKey]}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${configForm.values[propertyDefinitionKey]}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_2.setScope("request");
      _jspx_th_c_set_2.doStartTag();
      if (_jspx_th_c_set_2.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_scope.reuse(_jspx_th_c_set_2);
         return false;
      }
   }

   /**
    * Stores the property's definition, looked up by key in the group definition's map, as
    * propertyDef. The choose, the deprecation row, the hidden check, the labels and the field page
    * all read this variable.
    */
   private boolean emitSet3(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_3 = (SetTag)this._jspx_tagPool_c_set_var_value_scope.get(SetTag.class);
      _jspx_th_c_set_3.setPageContext(_jspx_page_context);
      _jspx_th_c_set_3.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_set_3.setVar("propertyDef");
      _jspx_th_c_set_3.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(63,16) '${configForm.groupDef.propertyDefinitionsAsMap[propertyDefinitionKey]}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${configForm.groupDef.propertyDefinitionsAsMap[propertyDefinitionKey]}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_3.setScope("request");
      _jspx_th_c_set_3.doStartTag();
      if (_jspx_th_c_set_3.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_scope.reuse(_jspx_th_c_set_3);
         return false;
      }
   }

   /**
    * Stores the result of webui:isModuleLicensed(propertyGroupDef.name) as propertyGroupLicensed,
    * so emitSet1 must already have run in this iteration.
    */
   private boolean emitSet4(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_4 = (SetTag)this._jspx_tagPool_c_set_var_value_scope.get(SetTag.class);
      _jspx_th_c_set_4.setPageContext(_jspx_page_context);
      _jspx_th_c_set_4.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_set_4.setVar("propertyGroupLicensed");
      // The function is mapped when the expression is created with the wrapped context, so
      // evaluating it against the plain context still finds the function.
      _jspx_th_c_set_4.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(66,16) '${webui:isModuleLicensed(propertyGroupDef.name)}'", this._jsp_getExpressionFactory().createValueExpression(new ELContextWrapper(_jspx_page_context.getELContext(), isModuleLicensedMapper), "${webui:isModuleLicensed(propertyGroupDef.name)}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_4.setScope("request");
      _jspx_th_c_set_4.doStartTag();
      if (_jspx_th_c_set_4.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_scope.reuse(_jspx_th_c_set_4);
         return false;
      }
   }

   /**
    * Stores the registry's mapping for this key as propertyItemProvider in request scope. When a
    * key has no mapping the value is null, and a c:set with a null value removes the variable
    * rather than leaving the previous key's provider in place.
    */
   private boolean emitSet5(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_5 = (SetTag)this._jspx_tagPool_c_set_var_value_scope.get(SetTag.class);
      _jspx_th_c_set_5.setPageContext(_jspx_page_context);
      _jspx_th_c_set_5.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_set_5.setVar("propertyItemProvider");
      _jspx_th_c_set_5.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(68,16) '${itemProviderRegistry.mappings[propertyDefinitionKey]}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${itemProviderRegistry.mappings[propertyDefinitionKey]}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_5.setScope("request");
      _jspx_th_c_set_5.doStartTag();
      if (_jspx_th_c_set_5.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_scope.reuse(_jspx_th_c_set_5);
         return false;
      }
   }

   /**
    * Decides propertyEnabled for this property in three cases. If the group requires a licence, is
    * licensed, and this property is not itself the module-enabled property, the flag is read from
    * the form values. A group that requires a licence but lacks one gets false; every other case
    * gets true.
    */
   private boolean emitChoose0(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      ChooseTag _jspx_th_c_choose_0 = (ChooseTag)this._jspx_tagPool_c_choose.get(ChooseTag.class);
      _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
      _jspx_th_c_choose_0.setParent((Tag)_jspx_th_c_forEach_1);
      int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
      if (_jspx_eval_c_choose_0 != 0) {
         do {
            out.write("\n                  ");
            // The choose tag lets only the first matching branch write anything, so the when must
            // stay before the otherwise.
            if (this.emitWhen0(_jspx_th_c_choose_0, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                  ");
            if (this.emitOtherwise0(_jspx_th_c_choose_0, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                ");
            int evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_choose_0.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
         return false;
      }
   }

   /**
    * Matches a licensed group that requires a licence, when the current property is not itself the
    * module-enabled property; isModuleEnabledProperty is reached through the mapper passed with
    * the expression.
    */
   private boolean emitWhen0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      WhenTag _jspx_th_c_when_0 = (WhenTag)this._jspx_tagPool_c_when_test.get(WhenTag.class);
      _jspx_th_c_when_0.setPageContext(_jspx_page_context);
      _jspx_th_c_when_0.setParent((Tag)_jspx_th_c_choose_0);
      _jspx_th_c_when_0.setTest((Boolean)PageContextImpl.proprietaryEvaluate("${(propertyGroupDef.requiresLicense and propertyGroupLicensed) and !webui:isModuleEnabledProperty(propertyDef.name)}", boolean.class, _jspx_page_context, isModuleEnabledPropertyMapper));
      int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
      if (_jspx_eval_c_when_0 != 0) {
         do {
            out.write("\n                    ");
            // emitSet6 must run first, because emitSet7 reads the propertyKey it stores.
            if (this.emitSet6(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                    ");
            if (this.emitSet7(_jspx_th_c_when_0, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                  ");
            int evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_when_0.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
         return false;
      }
   }

   /**
    * Stores propertyKey in page scope as the group name followed by the text of the static
    * constant fetched through webui:getStatic. The two parts are joined as text, with no separator
    * between them.
    */
   private boolean emitSet6(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_6 = (SetTag)this._jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
      _jspx_th_c_set_6.setPageContext(_jspx_page_context);
      _jspx_th_c_set_6.setParent((Tag)_jspx_th_c_when_0);
      _jspx_th_c_set_6.setVar("propertyKey");
      _jspx_th_c_set_6.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(73,20) '${propertyGroupDef.name}${webui:getStatic('com.dravanix.license.Module.SUFFIX_MODULE_ENABLED')}'", this._jsp_getExpressionFactory().createValueExpression(new ELContextWrapper(_jspx_page_context.getELContext(), getStaticMapper), "${propertyGroupDef.name}${webui:getStatic('com.dravanix.license.Module.SUFFIX_MODULE_ENABLED')}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_6.doStartTag();
      if (_jspx_th_c_set_6.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_6);
         return false;
      }
   }

   /**
    * Stores propertyEnabled, in page scope, as whatever configForm.values holds for propertyKey.
    * An absent entry gives null, which the field include turns into formFieldDisabled=true.
    */
   private boolean emitSet7(JspTag _jspx_th_c_when_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_7 = (SetTag)this._jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
      _jspx_th_c_set_7.setPageContext(_jspx_page_context);
      _jspx_th_c_set_7.setParent((Tag)_jspx_th_c_when_0);
      _jspx_th_c_set_7.setVar("propertyEnabled");
      _jspx_th_c_set_7.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(74,20) '${configForm.values[propertyKey]}'", this._jsp_getExpressionFactory().createValueExpression(_jspx_page_context.getELContext(), "${configForm.values[propertyKey]}", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_7.doStartTag();
      if (_jspx_th_c_set_7.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_7);
         return false;
      }
   }

   /**
    * The fallback branch nests a second choose that separates the unlicensed case from everything
    * else.
    */
   private boolean emitOtherwise0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag)this._jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
      _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
      _jspx_th_c_otherwise_0.setParent((Tag)_jspx_th_c_choose_0);
      int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
      if (_jspx_eval_c_otherwise_0 != 0) {
         do {
            out.write("\n                    ");
            if (this.emitChoose1(_jspx_th_c_otherwise_0, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                  ");
            int evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_otherwise_0.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
         return false;
      }
   }

   /**
    * Second-level decision: emitWhen1 covers groups that require a licence they lack, and
    * emitOtherwise1 covers the rest.
    */
   private boolean emitChoose1(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      ChooseTag _jspx_th_c_choose_1 = (ChooseTag)this._jspx_tagPool_c_choose.get(ChooseTag.class);
      _jspx_th_c_choose_1.setPageContext(_jspx_page_context);
      _jspx_th_c_choose_1.setParent((Tag)_jspx_th_c_otherwise_0);
      int _jspx_eval_c_choose_1 = _jspx_th_c_choose_1.doStartTag();
      if (_jspx_eval_c_choose_1 != 0) {
         do {
            out.write("\n                      ");
            if (this.emitWhen1(_jspx_th_c_choose_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                      ");
            if (this.emitOtherwise1(_jspx_th_c_choose_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                    ");
            int evalDoAfterBody = _jspx_th_c_choose_1.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_choose_1.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_1);
         return false;
      }
   }

   /**
    * Matches when the group requires a licence and propertyGroupLicensed is false.
    */
   private boolean emitWhen1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      WhenTag _jspx_th_c_when_1 = (WhenTag)this._jspx_tagPool_c_when_test.get(WhenTag.class);
      _jspx_th_c_when_1.setPageContext(_jspx_page_context);
      _jspx_th_c_when_1.setParent((Tag)_jspx_th_c_choose_1);
      _jspx_th_c_when_1.setTest((Boolean)PageContextImpl.proprietaryEvaluate("${propertyGroupDef.requiresLicense and !propertyGroupLicensed}", boolean.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int _jspx_eval_c_when_1 = _jspx_th_c_when_1.doStartTag();
      if (_jspx_eval_c_when_1 != 0) {
         do {
            out.write("\n                        ");
            if (this.emitSet8(_jspx_th_c_when_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                      ");
            int evalDoAfterBody = _jspx_th_c_when_1.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_when_1.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_1);
         return false;
      }
   }

   /**
    * The value is the literal String "false", not a Boolean; the later ${!propertyEnabled} coerces
    * it, so the field page gets formFieldDisabled=true.
    */
   private boolean emitSet8(JspTag _jspx_th_c_when_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_8 = (SetTag)this._jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
      _jspx_th_c_set_8.setPageContext(_jspx_page_context);
      _jspx_th_c_set_8.setParent((Tag)_jspx_th_c_when_1);
      _jspx_th_c_set_8.setVar("propertyEnabled");
      _jspx_th_c_set_8.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(80,24) 'false'", this._jsp_getExpressionFactory().createValueExpression("false", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_8.doStartTag();
      if (_jspx_th_c_set_8.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_8);
         return false;
      }
   }

   /**
    * Reached for groups that need no licence, and for the module-enabled property of a licensed
    * group.
    */
   private boolean emitOtherwise1(JspTag _jspx_th_c_choose_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      OtherwiseTag _jspx_th_c_otherwise_1 = (OtherwiseTag)this._jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
      _jspx_th_c_otherwise_1.setPageContext(_jspx_page_context);
      _jspx_th_c_otherwise_1.setParent((Tag)_jspx_th_c_choose_1);
      int _jspx_eval_c_otherwise_1 = _jspx_th_c_otherwise_1.doStartTag();
      if (_jspx_eval_c_otherwise_1 != 0) {
         do {
            out.write("\n                        ");
            if (this.emitSet9(_jspx_th_c_otherwise_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                      ");
            int evalDoAfterBody = _jspx_th_c_otherwise_1.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_otherwise_1.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_1);
         return false;
      }
   }

   /**
    * Stores the String "true", so the field page receives formFieldDisabled=false.
    */
   private boolean emitSet9(JspTag _jspx_th_c_otherwise_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      SetTag _jspx_th_c_set_9 = (SetTag)this._jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
      _jspx_th_c_set_9.setPageContext(_jspx_page_context);
      _jspx_th_c_set_9.setParent((Tag)_jspx_th_c_otherwise_1);
      _jspx_th_c_set_9.setVar("propertyEnabled");
      _jspx_th_c_set_9.setValue(new JspValueExpression("/webui/templates/body/admin/listConfig/form-configForm.jsp(83,24) 'true'", this._jsp_getExpressionFactory().createValueExpression("true", Object.class)).getValue(_jspx_page_context.getELContext()));
      _jspx_th_c_set_9.doStartTag();
      if (_jspx_th_c_set_9.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_9);
         return false;
      }
   }

   /**
    * When propertyDef.deprecatedHint is true, writes a full-width row with the deprecation message
    * and a link whose target is propertyDef.deprecatedLink and whose text is the matching link
    * message.
    */
   private boolean emitIf1(JspTag _jspx_th_c_forEach_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      IfTag _jspx_th_c_if_1 = (IfTag)this._jspx_tagPool_c_if_test.get(IfTag.class);
      _jspx_th_c_if_1.setPageContext(_jspx_page_context);
      _jspx_th_c_if_1.setParent((Tag)_jspx_th_c_forEach_1);
      _jspx_th_c_if_1.setTest((Boolean)PageContextImpl.proprietaryEvaluate("${propertyDef.deprecatedHint}", boolean.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int _jspx_eval_c_if_1 = _jspx_th_c_if_1.doStartTag();
      if (_jspx_eval_c_if_1 != 0) {
         do {
            out.write("\n                  <div class=\"row form-group\">\n                    <div class=\"col-md-10\">\n                      ");
            // emitSet10 must come first, because both messages in this row build their codes from
            // spMsgCode.
            if (this.emitSet10(_jspx_th_c_if_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                      ");
            if (this.emitMessage1(_jspx_th_c_if_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\n                      <a href=\"");
            out.write((String)PageContextImpl.proprietaryEvaluate("${propertyDef.deprecatedLink}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
            // 34 and 62 are the characters '"' and '>', which close the href attribute and the
            // opening a tag.
            out.write(34);
            out.write(62);
            if (this.emitMessage2(_jspx_th_c_if_1, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("</a>\n                    </div>\n                  </div>\n                ");
            int evalDoAfterBody = _jspx_th_c_if_1.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_if_1.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_1);
         return false;
      }
   }

   /**
    * Stores spMsgCode as the HTML-encoded property name. Unlike emitSet0, no whitespace is written
    * around the nested tag, so the body holds only the encoder's output.
    */
   private boolean emitSet10(JspTag _jspx_th_c_if_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      SetTag _jspx_th_c_set_10 = (SetTag)this._jspx_tagPool_c_set_var.get(SetTag.class);
      _jspx_th_c_set_10.setPageContext(_jspx_page_context);
      _jspx_th_c_set_10.setParent((Tag)_jspx_th_c_if_1);
      _jspx_th_c_set_10.setVar("spMsgCode");
      int _jspx_eval_c_set_10 = _jspx_th_c_set_10.doStartTag();
      if (_jspx_eval_c_set_10 != 0) {
         if (_jspx_eval_c_set_10 != 1) {
            _jspx_push_body_count_c_forEach_1[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_c_set_10);
         }

         do {
            if (this.emitEncodeForHtml1(_jspx_th_c_set_10, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            int evalDoAfterBody = _jspx_th_c_set_10.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_c_set_10 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_1[0]--;
         }
      }

      if (_jspx_th_c_set_10.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_10);
         return false;
      }
   }

   /**
    * Writes ${propertyDef.name} as its buffered body and emits it HTML-encoded into the enclosing
    * set tag's body.
    */
   private boolean emitEncodeForHtml1(JspTag _jspx_th_c_set_10, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_1 = (EncodeForHTMLTag)this._jspx_tagPool_esapi_encodeForHTML.get(EncodeForHTMLTag.class);
      _jspx_th_esapi_encodeForHTML_1.setPageContext(_jspx_page_context);
      _jspx_th_esapi_encodeForHTML_1.setParent((Tag)_jspx_th_c_set_10);
      int _jspx_eval_esapi_encodeForHTML_1 = _jspx_th_esapi_encodeForHTML_1.doStartTag();
      if (_jspx_eval_esapi_encodeForHTML_1 != 0) {
         if (_jspx_eval_esapi_encodeForHTML_1 != 1) {
            _jspx_push_body_count_c_forEach_1[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_1);
         }

         do {
            out.write((String)PageContextImpl.proprietaryEvaluate("${propertyDef.name}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
            int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_1.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_esapi_encodeForHTML_1 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_1[0]--;
         }
      }

      if (_jspx_th_esapi_encodeForHTML_1.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_1);
         return false;
      }
   }

   /**
    * Prints the text for config.property.deprecated.<spMsgCode>; a property a.b gives
    * config.property.deprecated.a.b.
    */
   private boolean emitMessage1(JspTag _jspx_th_c_if_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_1 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_1.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_1.setParent((Tag)_jspx_th_c_if_1);
      _jspx_th_spring_message_1.setCode((String)PageContextImpl.proprietaryEvaluate("config.property.deprecated.${spMsgCode}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int[] _jspx_push_body_count_spring_message_1 = new int[]{0};

      try {
         _jspx_th_spring_message_1.doStartTag();
         if (_jspx_th_spring_message_1.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_1[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_1.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_1.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_1);
      return false;
   }

   /**
    * Prints the link text for config.property.deprecated.link.<spMsgCode> inside the a element
    * opened by emitIf1.
    */
   private boolean emitMessage2(JspTag _jspx_th_c_if_1, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_2 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_2.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_2.setParent((Tag)_jspx_th_c_if_1);
      _jspx_th_spring_message_2.setCode((String)PageContextImpl.proprietaryEvaluate("config.property.deprecated.link.${spMsgCode}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int[] _jspx_push_body_count_spring_message_2 = new int[]{0};

      try {
         _jspx_th_spring_message_2.doStartTag();
         if (_jspx_th_spring_message_2.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_2[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_2.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_2.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_2);
      return false;
   }

   /**
    * Same as emitSet10 but nested under the hidden check; it stores the encoded property name for
    * the label message.
    */
   private boolean emitSet11(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      SetTag _jspx_th_c_set_11 = (SetTag)this._jspx_tagPool_c_set_var.get(SetTag.class);
      _jspx_th_c_set_11.setPageContext(_jspx_page_context);
      _jspx_th_c_set_11.setParent((Tag)_jspx_th_c_if_2);
      _jspx_th_c_set_11.setVar("spMsgCode");
      int _jspx_eval_c_set_11 = _jspx_th_c_set_11.doStartTag();
      if (_jspx_eval_c_set_11 != 0) {
         if (_jspx_eval_c_set_11 != 1) {
            _jspx_push_body_count_c_forEach_1[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_c_set_11);
         }

         do {
            if (this.emitEncodeForHtml2(_jspx_th_c_set_11, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            int evalDoAfterBody = _jspx_th_c_set_11.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_c_set_11 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_1[0]--;
         }
      }

      if (_jspx_th_c_set_11.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_11);
         return false;
      }
   }

   /**
    * Same encoding step as emitEncodeForHtml1, with its own pushed body counted on the inner
    * loop's counter.
    */
   private boolean emitEncodeForHtml2(JspTag _jspx_th_c_set_11, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_2 = (EncodeForHTMLTag)this._jspx_tagPool_esapi_encodeForHTML.get(EncodeForHTMLTag.class);
      _jspx_th_esapi_encodeForHTML_2.setPageContext(_jspx_page_context);
      _jspx_th_esapi_encodeForHTML_2.setParent((Tag)_jspx_th_c_set_11);
      int _jspx_eval_esapi_encodeForHTML_2 = _jspx_th_esapi_encodeForHTML_2.doStartTag();
      if (_jspx_eval_esapi_encodeForHTML_2 != 0) {
         if (_jspx_eval_esapi_encodeForHTML_2 != 1) {
            _jspx_push_body_count_c_forEach_1[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_2);
         }

         do {
            out.write((String)PageContextImpl.proprietaryEvaluate("${propertyDef.name}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
            int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_2.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_esapi_encodeForHTML_2 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_1[0]--;
         }
      }

      if (_jspx_th_esapi_encodeForHTML_2.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_2);
         return false;
      }
   }

   /**
    * Prints the label for config.property.<spMsgCode> inside the label's inner div.
    */
   private boolean emitMessage3(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_3 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_3.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_3.setParent((Tag)_jspx_th_c_if_2);
      _jspx_th_spring_message_3.setCode((String)PageContextImpl.proprietaryEvaluate("config.property.${spMsgCode}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int[] _jspx_push_body_count_spring_message_3 = new int[]{0};

      try {
         _jspx_th_spring_message_3.doStartTag();
         if (_jspx_th_spring_message_3.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_3[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_3.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_3.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_3);
      return false;
   }

   /**
    * Stores spMsgCode again, identical in content to emitSet11, right before the hint lookup.
    */
   private boolean emitSet12(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      SetTag _jspx_th_c_set_12 = (SetTag)this._jspx_tagPool_c_set_var.get(SetTag.class);
      _jspx_th_c_set_12.setPageContext(_jspx_page_context);
      _jspx_th_c_set_12.setParent((Tag)_jspx_th_c_if_2);
      _jspx_th_c_set_12.setVar("spMsgCode");
      int _jspx_eval_c_set_12 = _jspx_th_c_set_12.doStartTag();
      if (_jspx_eval_c_set_12 != 0) {
         if (_jspx_eval_c_set_12 != 1) {
            _jspx_push_body_count_c_forEach_1[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_c_set_12);
         }

         do {
            if (this.emitEncodeForHtml3(_jspx_th_c_set_12, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            int evalDoAfterBody = _jspx_th_c_set_12.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_c_set_12 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_1[0]--;
         }
      }

      if (_jspx_th_c_set_12.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_set_var.reuse(_jspx_th_c_set_12);
         return false;
      }
   }

   /**
    * Same encoding step again, feeding emitSet12's body.
    */
   private boolean emitEncodeForHtml3(JspTag _jspx_th_c_set_12, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      EncodeForHTMLTag _jspx_th_esapi_encodeForHTML_3 = (EncodeForHTMLTag)this._jspx_tagPool_esapi_encodeForHTML.get(EncodeForHTMLTag.class);
      _jspx_th_esapi_encodeForHTML_3.setPageContext(_jspx_page_context);
      _jspx_th_esapi_encodeForHTML_3.setParent((Tag)_jspx_th_c_set_12);
      int _jspx_eval_esapi_encodeForHTML_3 = _jspx_th_esapi_encodeForHTML_3.doStartTag();
      if (_jspx_eval_esapi_encodeForHTML_3 != 0) {
         if (_jspx_eval_esapi_encodeForHTML_3 != 1) {
            _jspx_push_body_count_c_forEach_1[0]++;
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_esapi_encodeForHTML_3);
         }

         do {
            out.write((String)PageContextImpl.proprietaryEvaluate("${propertyDef.name}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
            int evalDoAfterBody = _jspx_th_esapi_encodeForHTML_3.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);

         if (_jspx_eval_esapi_encodeForHTML_3 != 1) {
            out = _jspx_page_context.popBody();
            _jspx_push_body_count_c_forEach_1[0]--;
         }
      }

      if (_jspx_th_esapi_encodeForHTML_3.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_esapi_encodeForHTML.reuse(_jspx_th_esapi_encodeForHTML_3);
         return false;
      }
   }

   /**
    * Looks up config.property.hint.<spMsgCode> and stores the text in hint instead of writing it.
    * The empty default text means a key with no message gives an empty hint, which emitIf3 then
    * skips.
    */
   private boolean emitMessage4(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_var_text_code_0 = (MessageTag)this._jspx_tagPool_spring_message_var_text_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_var_text_code_0.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_var_text_code_0.setParent((Tag)_jspx_th_c_if_2);
      _jspx_th_spring_message_var_text_code_0.setCode((String)PageContextImpl.proprietaryEvaluate("config.property.hint.${spMsgCode}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      _jspx_th_spring_message_var_text_code_0.setVar("hint");
      _jspx_th_spring_message_var_text_code_0.setText("");
      int[] _jspx_push_body_count_spring_message_var_text_code_0 = new int[]{0};

      try {
         _jspx_th_spring_message_var_text_code_0.doStartTag();
         if (_jspx_th_spring_message_var_text_code_0.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_var_text_code_0[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_var_text_code_0.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_var_text_code_0.doFinally();
      }

      this._jspx_tagPool_spring_message_var_text_code_nobody.reuse(_jspx_th_spring_message_var_text_code_0);
      return false;
   }

   /**
    * Writes the question-mark tooltip anchor only when hint is neither null nor empty.
    */
   private boolean emitIf3(JspTag _jspx_th_c_if_2, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      IfTag _jspx_th_c_if_3 = (IfTag)this._jspx_tagPool_c_if_test.get(IfTag.class);
      _jspx_th_c_if_3.setPageContext(_jspx_page_context);
      _jspx_th_c_if_3.setParent((Tag)_jspx_th_c_if_2);
      _jspx_th_c_if_3.setTest((Boolean)PageContextImpl.proprietaryEvaluate("${not empty hint}", boolean.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      int _jspx_eval_c_if_3 = _jspx_th_c_if_3.doStartTag();
      if (_jspx_eval_c_if_3 != 0) {
         do {
            out.write("\n                          <a class=\"fa fa-question-circle tooltipInsert\"\n                             title=\"");
            if (this.emitMessage5(_jspx_th_c_if_3, _jspx_page_context, _jspx_push_body_count_c_forEach_1)) {
               return true;
            }

            out.write("\"></a>\n                        ");
            int evalDoAfterBody = _jspx_th_c_if_3.doAfterBody();
            if (evalDoAfterBody != 2) {
               break;
            }
         } while(true);
      }

      if (_jspx_th_c_if_3.doEndTag() == 5) {
         return true;
      } else {
         this._jspx_tagPool_c_if_test.reuse(_jspx_th_c_if_3);
         return false;
      }
   }

   /**
    * Resolves the same hint code again with HTML escaping on, because the text is written inside
    * the title attribute, which the hint variable itself does not get.
    */
   private boolean emitMessage5(JspTag _jspx_th_c_if_3, PageContext _jspx_page_context, int[] _jspx_push_body_count_c_forEach_1) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_htmlEscape_0 = (MessageTag)this._jspx_tagPool_spring_message_htmlEscape_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_htmlEscape_0.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_htmlEscape_0.setParent((Tag)_jspx_th_c_if_3);
      _jspx_th_spring_message_htmlEscape_0.setCode((String)PageContextImpl.proprietaryEvaluate("config.property.hint.${spMsgCode}", String.class, _jspx_page_context, (ProtectedFunctionMapper)null));
      _jspx_th_spring_message_htmlEscape_0.setHtmlEscape(true);
      int[] _jspx_push_body_count_spring_message_htmlEscape_0 = new int[]{0};

      try {
         _jspx_th_spring_message_htmlEscape_0.doStartTag();
         if (_jspx_th_spring_message_htmlEscape_0.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_htmlEscape_0[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_htmlEscape_0.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_htmlEscape_0.doFinally();
      }

      this._jspx_tagPool_spring_message_htmlEscape_code_nobody.reuse(_jspx_th_spring_message_htmlEscape_0);
      return false;
   }

   /**
    * Writes the localized label for the code save into the submit button's value attribute.
    */
   private boolean emitMessage6(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_4 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_4.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_4.setParent((Tag)_jspx_th_form_form_0);
      _jspx_th_spring_message_4.setCode("save");
      int[] _jspx_push_body_count_spring_message_4 = new int[]{0};

      try {
         _jspx_th_spring_message_4.doStartTag();
         if (_jspx_th_spring_message_4.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_4[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_4.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_4.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_4);
      return false;
   }

   /**
    * Writes the localized label for the code cancel into the cancel submit button.
    */
   private boolean emitMessage7(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_5 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_5.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_5.setParent((Tag)_jspx_th_form_form_0);
      _jspx_th_spring_message_5.setCode("cancel");
      int[] _jspx_push_body_count_spring_message_5 = new int[]{0};

      try {
         _jspx_th_spring_message_5.doStartTag();
         if (_jspx_th_spring_message_5.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_5[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_5.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_5.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_5);
      return false;
   }

   /**
    * Writes the localized label for the code cancel into the close button.
    */
   private boolean emitMessage8(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context, int[] _jspx_push_body_count_form_form_0) throws Throwable {
      JspWriter out = _jspx_page_context.getOut();
      MessageTag _jspx_th_spring_message_6 = (MessageTag)this._jspx_tagPool_spring_message_code_nobody.get(MessageTag.class);
      _jspx_th_spring_message_6.setPageContext(_jspx_page_context);
      _jspx_th_spring_message_6.setParent((Tag)_jspx_th_form_form_0);
      _jspx_th_spring_message_6.setCode("cancel");
      int[] _jspx_push_body_count_spring_message_6 = new int[]{0};

      try {
         _jspx_th_spring_message_6.doStartTag();
         if (_jspx_th_spring_message_6.doEndTag() == 5) {
            return true;
         }
      } catch (Throwable _jspx_exception) {
         while(_jspx_push_body_count_spring_message_6[0]-- > 0) {
            out = ((JspWriter)_jspx_page_context.popBody());
         }

         _jspx_th_spring_message_6.doCatch(_jspx_exception);
      } finally {
         _jspx_th_spring_message_6.doFinally();
      }

      this._jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_6);
      return false;
   }

   static {
      // Runs once when the class loads, before any request, and fills the package-import set that
      // getPackageImports returns.
      _jspx_imports_packages.add("jakarta.servlet");
      _jspx_imports_packages.add("jakarta.servlet.http");
      _jspx_imports_packages.add("jakarta.servlet.jsp");
      // getClassImports therefore returns null.
      _jspx_imports_classes = null;
   }
}
