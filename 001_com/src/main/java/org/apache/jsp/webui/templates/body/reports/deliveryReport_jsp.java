/*
 * Renders the delivery report page: a filter form with start and end date pickers and a user
 * e-mail autocomplete field, three hidden panels (landing message, no-result message, report
 * HTML), and an inline script that decides which panel to show and builds download links. The
 * container calls _jspInit once to create four tag handler pools, then _jspService for each
 * request, which writes fixed markup and evaluates EL expressions against the page context. Each
 * custom tag is rendered by its own private helper, which borrows a handler from a pool and
 * returns it afterwards. A helper returning true means the page must stop, so _jspService returns
 * at once. _jspDestroy releases the pools.
 */
package org.apache.jsp.webui.templates.body.reports;

import com.dravanix.server.taglib.CurrentLanguageTag;
import com.dravanix.server.util.RequestUtil;

import jakarta.el.ExpressionFactory;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.jsp.JspFactory;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.SkipPageException;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceDirectives;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.taglibs.standard.functions.Functions;
import org.apache.taglibs.standard.tag.rt.core.OutTag;
import org.apache.taglibs.standard.tag.rt.core.UrlTag;
import org.apache.tomcat.InstanceManager;
import org.springframework.web.servlet.tags.MessageTag;

/**
 * Shows the delivery report.
 */
public final class deliveryReport_jsp
  extends HttpJspBase
  implements JspSourceDependent, JspSourceImports, JspSourceDirectives {

  /**
   * Shared by every instance; it supplies the per-request page contexts and the application
   * context from which the EL expression factory is fetched.
   */
  private static final JspFactory jspFactory = JspFactory.getDefaultFactory();

  /**
   * Nothing in this class assigns it, so getDependants returns null.
   */
  private static Map<String, Long> dependants;

  /**
   * Fixed import statements.
   */
  private static final Set<String> packageImports;
  static {
    // Package names reported through getPackageImports; a LinkedHashSet keeps them in insertion
    // order.
    packageImports = new LinkedHashSet<>(4);
    packageImports.add("jakarta.servlet");
    packageImports.add("jakarta.servlet.http");
    packageImports.add("jakarta.servlet.jsp");
  }

  /**
   * Fixed import statements.
   */
  private static final Set<String> classImports;
  static {
    // Fully qualified class names reported through getClassImports, kept in insertion order like
    // the package set.
    classImports = new LinkedHashSet<>(3);
    classImports.add("com.dravanix.server.util.ReportUtil");
    classImports.add("com.dravanix.server.util.RequestUtil");
  }

  /**
   * One pool per tag handler class. Pools are created in _jspInit and released in _jspDestroy, so
   * the tag helpers below only work between those two calls.
   */
  private TagHandlerPool urlTagPool;
  private TagHandlerPool messageTagPool;
  private TagHandlerPool outTagPool;
  private TagHandlerPool selectedLanguageTagPool;

  /**
   * Filled lazily by the double-checked getters below; volatile, so a thread that reads a non-null
   * value also sees the fully built object.
   */
  private volatile ExpressionFactory elExpressionFactory;
  private volatile InstanceManager jspInstanceManager;

  @Override
  public Map<String, Long> getDependants() {
    return dependants;
  }

  @Override
  public Set<String> getPackageImports() {
    return packageImports;
  }

  @Override
  public Set<String> getClassImports() {
    return classImports;
  }

  /**
   * Returning false means an EL name that cannot be resolved, such as a missing items attribute,
   * evaluates to null and is written as an empty string instead of failing the request.
   */
  @Override
  public boolean getErrorOnELNotFound() {
    return false;
  }

  /**
   * Double-checked locking: the outer null check keeps the common path free of locking, and the
   * inner check inside synchronized stops two racing threads from both fetching the factory.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
    if (elExpressionFactory == null) {
      synchronized (this) {
        if (elExpressionFactory == null) {
          elExpressionFactory = jspFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return elExpressionFactory;
  }

  /**
   * Same double-checked pattern as the expression factory getter, here for the instance manager
   * tied to this servlet's configuration.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (jspInstanceManager == null) {
      synchronized (this) {
        if (jspInstanceManager == null) {
          jspInstanceManager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return jspInstanceManager;
  }

  /**
   * Runs once before the first request; every pool must exist before any tag helper calls get on
   * it.
   */
  @Override
  public void _jspInit() {
    urlTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    messageTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    outTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    selectedLanguageTagPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Frees the handlers cached in each pool; no request is served by this instance after this
   * point.
   */
  @Override
  public void _jspDestroy() {
    urlTagPool.release();
    messageTagPool.release();
    outTagPool.release();
    selectedLanguageTagPool.release();
  }

  @Override
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws java.io.IOException, ServletException {

    // Method filtering is skipped for error dispatches, so this page can still render as an error
    // page whatever method the failed request used.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only an Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets 405 with the same Allow header.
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
      // The content type is set before the page context and its writer exist, so the UTF-8 charset
      // governs everything written below.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are no error page URL, a session required, a buffer of 102400 characters, and
      // auto-flush when the buffer fills.
      pageContext = jspFactory.getPageContext(this, request, response,
      			null, true, 102400, true);
      _jspx_page_context = pageContext;
      // Return values are discarded; because the context was created with a session required, the
      // session is already bound for this request.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n\n\n\n<link rel=\"stylesheet\" type=\"text/css\" href=\"");
      // themeUrl is indexed like a map by the stylesheet path; if it is absent the href is empty
      // rather than an error.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${themeUrl['/resources/css/reports.css']}", java.lang.String.class, (PageContext)_jspx_page_context, null));
      out.write("\">\n\n<div class=\"row datarooms-monthly-report-filter-row\" id=\"filter-row\">\n  <form class=\"form-inline\" role=\"form\" id=\"report-form\" action=\"");
      // Writes the form action through c:url with an empty value; a true result means the tag
      // ended the page, so nothing more may be written.
      if (_jspx_meth_c_url_0(_jspx_page_context))
        return;
      out.write("\" method=\"post\"\n        name=\"anticsrfparam\">\n    <input type=\"hidden\" name=\"anticsrfparam\"\n           value=\"");
      // Hidden field anticsrfparam carries the token RequestUtil returns for this request, so it
      // is posted back with the form.
      out.print(RequestUtil.getCsrfToken(request));
      out.write("\"/>\n    <div class=\"row  \">\n      <div class='input-group date col-md-4 col-sm-12' id='datetimepicker1'\n           onkeydown=\"return false\">\n        <input placeholder=\"Start\" id=\"date1\" type='text' class=\"form-control\"\n               name=\"date1\"/><span class=\"input-group-addon\"> <span\n        class=\"glyphicon glyphicon-calendar\"></span>\n\t\t\t\t</span> <input type=\"hidden\" name=\"");
      // The hidden STARTDATE field is filled by the script further down, not by the server; the
      // visible date1 input only serves the picker.
      out.print("STARTDATE");
      out.write("\"/>\n      </div>\n      <div class='input-group date col-md-4 col-sm-12' id='datetimepicker2'\n           onkeydown=\"return false\">\n        <input placeholder=\"Ende\" id=\"date2\" type='text' class=\"form-control\" name=\"date2\"/>\n        <span class=\"input-group-addon\"> <span\n          class=\"glyphicon glyphicon-calendar\"></span>\n\t\t\t\t</span> <input type=\"hidden\" name=\"");
      out.print("ENDDATE");
      out.write("\"/>\n      </div>\n      <div class='input-group col-sm-4 col-md-4  text-center'>\n        <div class=\"form-group dataroom-report-width-max\">\n          <input autocomplete=\"off\" type=\"text\" class=\"form-control  \"\n                 id=\"report-autocomplete-user\" name=\"");
      // The autocomplete input is named FILTER-1, and buildUrlFor reuses the same text as a query
      // key, so both places must change together.
      out.print("FILTER-1");
      out.write("\"\n                 placeholder=\"");
      // Placeholder text for the user filter, resolved from a message code by its helper.
      if (_jspx_meth_spring_005fmessage_005f0(_jspx_page_context))
        return;
      out.write("\"\n                 value=\"");
      // escapeXml turns quotes, ampersands and angle brackets into entities so the e-mail list
      // cannot end the value attribute; an unresolved value gives an empty field.
      out.write(Functions.escapeXml((java.lang.String) PageContextImpl.proprietaryEvaluate("${items.userEmails}", java.lang.String.class, (PageContext)_jspx_page_context, null)));
      out.write("\"/></input>\n        </div>\n      </div>\n    </div>\n    <div class=\"row text-center datarooms-monthly-report-row\">\n      <div class='col-md-2 col-sm-3 hidden ' id=\"downloadButtons\">\n        <div class=\"btn-group open tooltipInsert center-block\"\n             title=\"");
      // The three message helpers that follow supply the CSV tooltip, the PDF tooltip and the
      // submit button label, in that order of appearance.
      if (_jspx_meth_spring_005fmessage_005f1(_jspx_page_context))
        return;
      out.write("\">\n          <a class=\"btn\" id=\"download-csv\" href=\"#\">\n            <em class=\"fa fa-file-csv fa-2x datarooms-monthly-download-csv-font\"></em> </a>\n        </div>\n        <div class=\"btn-group open tooltipInsert center-block\"\n             title=\"");
      if (_jspx_meth_spring_005fmessage_005f2(_jspx_page_context))
        return;
      out.write("\">\n          <a class=\"btn\" id=\"download-pdf\" href=\"#\">\n            <em class=\"fa fa-file-pdf fa-2x datarooms-monthly-download-csv-font\"></em> </a>\n        </div>\n      </div>\n      <div class='col-sm-3 col-md-3'>\n        <input type=\"submit\" class=\"btn btn-default btn-lg modalClose btn-block \"\n               value=\"");
      if (_jspx_meth_spring_005fmessage_005f3(_jspx_page_context))
        return;
      // The landing panel starts hidden; the script removes the hidden class only when firstLoad
      // is true.
      out.write("\">\n      </div>\n    </div>\n  </form>\n</div>\n\n<div class=\"row hidden datarooms-monthly-landingJumbo\" id=\"landingJumbo\">\n  <div class=\"col-sm-12\">\n    <div class=\"jumbotron datarooms-monthly-landingJumbo-padding\">\n      <h1>\n        ");
      if (_jspx_meth_spring_005fmessage_005f4(_jspx_page_context))
        return;
      out.write("\n      </h1>\n      <p class=\"datarooms-monthly-landingJumbo-padding-t25\">\n        ");
      if (_jspx_meth_spring_005fmessage_005f5(_jspx_page_context))
        return;
      out.write("\n      </p>\n    </div>\n  </div>\n</div>\n\n<div class=\"row hidden datarooms-monthly-landingJumbo\" id=\"noResultJumbo\">\n  <div class=\"col-sm-12\">\n    <div class=\"jumbotron datarooms-monthly-landingJumbo-padding\">\n      <h1>\n        ");
      // The no-result panel is also hidden at first and is shown only after a search that produced
      // no report elements.
      if (_jspx_meth_spring_005fmessage_005f6(_jspx_page_context))
        return;
      out.write("\n      </h1>\n      <p class=\"datarooms-monthly-landingJumbo-padding-t25\">\n        ");
      if (_jspx_meth_spring_005fmessage_005f7(_jspx_page_context))
        return;
      out.write("\n      </p>\n    </div>\n  </div>\n</div>\n\n<div class=\"row hidden datarooms-monthly-report-rpw-p horizontal-scroll\" id=\"report-row\">\n  <div class=\"col-sm-12 col-xs-12  scroll-y scroll-x datarooms-monthly-report-col-p\">\n    <div class=\"datarooms-monthly-report-col-height\" id=reportCol>");
      // The report HTML is written as is into reportCol, and the script counts that element's
      // children to choose between the report row and the no-result panel.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${items.reportInHtml}", java.lang.String.class, (PageContext)_jspx_page_context, null));
      out.write("</div>\n  </div>\n</div>\n\n\n<script type=\"text/javascript\">\n  $(function () {\n    if (");
      // This value lands bare inside an if condition, so it must render as a JavaScript boolean
      // expression, for example true or false.
      out.write((java.lang.String) PageContextImpl.proprietaryEvaluate("${items.firstLoad}", java.lang.String.class, (PageContext)_jspx_page_context, null));
      out.write(") {\n      $(\"#landingJumbo\").removeClass('hidden');\n    }\n    else {\n\n      if ($(\"#reportCol\").children().length != 0) {\n        $(\"#downloadButtons\").removeClass('hidden');\n        $(\"#report-row\").removeClass('hidden');\n      } else {\n        $(\"#noResultJumbo\").removeClass('hidden');\n      }\n    }\n\n    function getStartDate() {\n      var startDate = ");
      // c:out writes the escaped start date as the initializer of a script variable, which
      // ReportingUtil.getDate then turns into the start picker's default.
      if (_jspx_meth_c_005fout_005f0(_jspx_page_context))
        return;
      out.write(";\n      return DRAVANIX.ReportingUtil.getDate(startDate, \"start\");\n    }\n\n    function getEndDate() {\n      var endDate = ");
      // Same pattern for the end date, passed to getDate with "end" instead of "start".
      if (_jspx_meth_c_005fout_005f1(_jspx_page_context))
        return;
      // The autocomplete input callback turns commas into semicolons and searches only on the last
      // segment; for example "a@x;b@x,c" becomes "a@x;b@x;c" and the search term is "c". The
      // output callback keeps every earlier segment and appends the chosen address plus a
      // semicolon: typing "a@x;b" and picking "b@y" yields "a@x;b@y;".
      out.write(";\n      return DRAVANIX.ReportingUtil.getDate(endDate, \"end\");\n    }\n\n    (window.initAutocomplete = function () {\n      var RECIP_SPLIT_CHAR = \";\";\n      var USER_API = \"/api/1/user/\";\n      var MEMBER_API = DRAVANIX.baseUrl\n        + \"/webui/admin/editUserGroup.html?loadUsers=true&userGroupUuid=\";\n      var SEARCH_API = USER_API + \"search\";\n      var MEMBER_LIST = \"#memberList\";\n\n      var input = $(\"#report-autocomplete-user\");\n\n      var settings = {};\n\n      settings.url = SEARCH_API;\n\n      settings.input = function (text) {\n        if (text.indexOf(\",\") !== -1) {\n          text = text.replace(/,/g, \";\");\n          input.val(text);\n        }\n        var recipients = text.split(RECIP_SPLIT_CHAR);\n        return recipients[recipients.length - 1];\n      };\n\n      settings.output = function (text) {\n        var originalText = input.val();\n        var recipients = originalText.split(RECIP_SPLIT_CHAR);\n\n        originalText = \"\";\n        for (var i = 0; i < recipients.length - 1; i++) {\n          originalText += recipients[i] + RECIP_SPLIT_CHAR;\n");
      // The render callback cuts displayed addresses longer than 35 characters to their first 35
      // plus "...", while the title and result attributes keep the full address.
      out.write("        }\n\n        if (originalText.length > 0\n          && originalText.charAt(originalText.length - 1) !== RECIP_SPLIT_CHAR) {\n          originalText += RECIP_SPLIT_CHAR;\n        }\n\n        originalText += text + RECIP_SPLIT_CHAR;\n\n        return originalText;\n      };\n\n      settings.render = function (object, data) {\n        var displayText = data.email;\n\n        if (displayText.length > 35) {\n          displayText = displayText.substring(0, 35) + \"...\";\n        }\n\n        object.text(displayText);\n        object.attr(\"title\", data.email);\n        object.attr(\"uuid\", data.uuid);\n        object.attr(\"result\", data.email);\n        selectedUserUuid = null;\n      };\n\n      settings.result = function (object) {\n        var uuid = object.attr(\"uuid\");\n        selectedUserUuid = uuid;\n      };\n\n      input.autocomplete(settings);\n    })();\n\n    $(\"#download-pdf\").on(\"click\", function (event) {\n      var baseUrl = buildUrlFor(\"");
      // The format text printed here becomes the download query value for the PDF link.
      out.print("pdf");
      out.write("\");\n      $(\"#download-pdf\").attr(\"href\", baseUrl);\n    });\n\n    $(\"#download-csv\").on(\"click\", function (event) {\n      var baseUrl = buildUrlFor(\"");
      out.print("csv");
      // buildUrlFor returns only a query string starting with "?", so the link resolves against
      // the current page URL, for example ?download=csv&FILTER-1=...&STARTDATE=...&ENDDATE=...;
      // each value is URI-encoded, and the dates are read from the pickers as UTC at minute
      // precision.
      out.write("\");\n      $(\"#download-csv\").attr(\"href\", baseUrl);\n    });\n\n    function buildUrlFor(download) {\n      var userEmails = $(\"#report-autocomplete-user\").val();\n      var startDate = DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker(\"#datetimepicker1\", \"minute\", \"start\");\n      var endDate = DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker(\"#datetimepicker2\", \"minute\", \"end\");\n      var columnsToBeSorted = DRAVANIX.ReportingUtil.getSelectionFromDropDown(\"#dropdown-criteria\");\n      return \"?download=\" + encodeURIComponent(download)\n        + \"&");
      out.print("FILTER-1");
      out.write("=\" + encodeURIComponent(userEmails)\n        + \"&");
      out.print("STARTDATE");
      out.write("=\" + encodeURIComponent(startDate)\n        + \"&");
      out.print("ENDDATE");
      out.write("=\" + encodeURIComponent(endDate)\n    }\n\n    $(\".tooltipInsert\").tooltip({\n      html: true,\n      placement: \"auto\",\n      animation: false\n    });\n\n    $('#datetimepicker1').datetimepicker({\n      locale: '");
      // The picker locale is whatever CurrentLanguageTag writes, placed inside a single-quoted
      // script string.
      if (_jspx_meth_app_005fselectedLanguage_005f0(_jspx_page_context))
        return;
      out.write("',\n      defaultDate: getStartDate(),\n      widgetPositioning: {\n        horizontal: 'auto',\n        vertical: 'bottom'\n      }\n    });\n\n    $('#datetimepicker2').datetimepicker({\n      locale: '");
      if (_jspx_meth_app_005fselectedLanguage_005f1(_jspx_page_context))
        return;
      // The first pair of dp.change handlers bounds each picker by the other: a new start becomes
      // the end's minDate and a new end becomes the start's maxDate, so the range cannot invert.
      // The second pair writes UTC values into the hidden fields, the start rounded to the
      // beginning of its minute and the end to the end of it, so 10:15:42 gives 10:15:00.000 and
      // 10:15:59.999.
      out.write("',\n      defaultDate: getEndDate(),\n      widgetPositioning: {\n        horizontal: 'auto',\n        vertical: 'bottom'\n      }\n    });\n\n    $(\"#datetimepicker1\").on(\"dp.change\", function (e) {\n      $('#datetimepicker2').data(\"DateTimePicker\").minDate(e.date);\n    });\n\n    $(\"#datetimepicker2\").on(\"dp.change\", function (e) {\n      $('#datetimepicker1').data(\"DateTimePicker\").maxDate(e.date);\n\n    });\n\n    $(\"#datetimepicker1\").on('dp.change', function (e) {\n      var date1 = e.date;\n      var formattedDate1 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date1).startOf('minute'));\n      $('[name=");
      out.print("STARTDATE");
      out.write("]').val(formattedDate1);\n    });\n\n    $(\"#datetimepicker2\").on('dp.change', function (e) {\n      var date2 = e.date;\n      var formattedDate2 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date2).endOf('minute'));\n      $('[name=");
      out.print("ENDDATE");
      out.write("]').val(formattedDate2);\n    });\n\n    ");
      // Click handlers repeat the hidden-field update from the picker's current date, covering
      // clicks that do not raise dp.change.
      out.write("\n    $(\"#datetimepicker1\").on(\"click\", function () {\n      var date1 = $(\"#datetimepicker1\").data(\"DateTimePicker\").date();\n      var formattedDate1 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date1).startOf('minute'));\n      $('[name=");
      out.print("STARTDATE");
      out.write("]').val(formattedDate1);\n    });\n\n    $(\"#datetimepicker2\").on(\"click\", function () {\n      var date2 = $(\"#datetimepicker2\").data(\"DateTimePicker\").date();\n      var formattedDate2 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date2).endOf('minute'));\n      $('[name=");
      out.print("ENDDATE");
      // Runs once on load, so the hidden fields hold the default dates even if the user never
      // touches a picker; it must come after the datetimepicker setup because
      // data("DateTimePicker") only exists from then on.
      out.write("]').val(formattedDate2);\n    });\n\n    var date1 = $(\"#datetimepicker1\").data(\"DateTimePicker\").date();\n    var formattedDate1 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date1).startOf('minute'));\n    $('[name=");
      out.print("STARTDATE");
      out.write("]').val(formattedDate1);\n\n    var date2 = $(\"#datetimepicker2\").data(\"DateTimePicker\").date();\n    var formattedDate2 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date2).endOf('minute'));\n    $('[name=");
      out.print("ENDDATE");
      out.write("]').val(formattedDate2);\n  });\n</script>\n\n\n\n\n\n\n\n\n\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag ended the page on purpose, so it is swallowed with no error
      // handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // If part of the response has already been committed, the rest of the buffer is flushed;
        // otherwise buffered output is discarded so any error output starts clean. IOExceptions
        // here are ignored so the original throwable is still handled.
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) { }
        }
        // Passes the throwable to the page context's error handling; if no context was ever
        // created, it is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Always runs, including after the early returns taken when a tag helper reports SKIP_PAGE,
      // handing the page context back to the factory.
      jspFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Borrows a UrlTag, gives it an empty value and runs it; on SKIP_PAGE it returns true before the
   * reuse call, so that handler does not go back into the pool.
   */
  private boolean _jspx_meth_c_url_0(PageContext _jspx_page_context)
    throws Throwable {
    //  c:url
    UrlTag _jspx_th_c_url_0 = (UrlTag) urlTagPool.get(UrlTag.class);
    _jspx_th_c_url_0.setPageContext(_jspx_page_context);
    _jspx_th_c_url_0.setParent(null);
    _jspx_th_c_url_0.setValue("");
    _jspx_th_c_url_0.doStartTag();
    if (_jspx_th_c_url_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    urlTagPool.reuse(_jspx_th_c_url_0);
    return false;
  }

  /**
   * Writes the localized placeholder for the user filter. MessageTag takes part in doCatch and
   * doFinally, so any failure goes through doCatch, and doFinally always runs before the handler
   * can be reused.
   */
  private boolean _jspx_meth_spring_005fmessage_005f0(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f0 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f0.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f0.setParent(null);
    _jspx_th_spring_005fmessage_005f0.setCode("report.delivery.filterByUser.jsp");
    // Counts body writers pushed by this tag. Nothing here increments it because the tag has no
    // body, so the unwind loop in the catch pops nothing.
    final int[] _jspx_push_body_count_spring_005fmessage_005f0 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f0.doStartTag();
      if (_jspx_th_spring_005fmessage_005f0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      // Restores the page writer by popping one body per pushed level before the tag sees the
      // exception.
      while (_jspx_push_body_count_spring_005fmessage_005f0[0]-- > 0)
        out = _jspx_page_context.popBody();
      // If doCatch rethrows, the exception leaves after doFinally and the handler is not reused;
      // if it returns normally, the handler goes back into the pool.
      _jspx_th_spring_005fmessage_005f0.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f0.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f0);
    return false;
  }

  /**
   * Tooltip text for the CSV download button, using the same borrow, run, doFinally and reuse
   * sequence as the placeholder helper.
   */
  private boolean _jspx_meth_spring_005fmessage_005f1(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f1 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f1.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f1.setParent(null);
    _jspx_th_spring_005fmessage_005f1.setCode("reports.hint.csvdownload");
    final int[] _jspx_push_body_count_spring_005fmessage_005f1 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f1.doStartTag();
      if (_jspx_th_spring_005fmessage_005f1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f1[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f1.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f1.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f1);
    return false;
  }

  /**
   * Tooltip text for the PDF download button.
   */
  private boolean _jspx_meth_spring_005fmessage_005f2(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f2 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f2.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f2.setParent(null);
    _jspx_th_spring_005fmessage_005f2.setCode("reports.hint.pdfdownload");
    final int[] _jspx_push_body_count_spring_005fmessage_005f2 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f2.doStartTag();
      if (_jspx_th_spring_005fmessage_005f2.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f2[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f2.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f2.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f2);
    return false;
  }

  /**
   * Label written into the submit button's value attribute.
   */
  private boolean _jspx_meth_spring_005fmessage_005f3(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f3 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f3.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f3.setParent(null);
    _jspx_th_spring_005fmessage_005f3.setCode("report.buttonRefresh.jsp");
    final int[] _jspx_push_body_count_spring_005fmessage_005f3 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f3.doStartTag();
      if (_jspx_th_spring_005fmessage_005f3.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f3[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f3.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f3.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f3);
    return false;
  }

  /**
   * Heading of the landing panel, the one shown on first load.
   */
  private boolean _jspx_meth_spring_005fmessage_005f4(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f4 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f4.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f4.setParent(null);
    _jspx_th_spring_005fmessage_005f4.setCode("report.delivery.jsp.jumbotron.title");
    final int[] _jspx_push_body_count_spring_005fmessage_005f4 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f4.doStartTag();
      if (_jspx_th_spring_005fmessage_005f4.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f4[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f4.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f4.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f4);
    return false;
  }

  /**
   * Body paragraph of the landing panel.
   */
  private boolean _jspx_meth_spring_005fmessage_005f5(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f5 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f5.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f5.setParent(null);
    _jspx_th_spring_005fmessage_005f5.setCode("report.delivery.jsp.jumbotron.text");
    final int[] _jspx_push_body_count_spring_005fmessage_005f5 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f5.doStartTag();
      if (_jspx_th_spring_005fmessage_005f5.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f5[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f5.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f5.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f5);
    return false;
  }

  /**
   * Heading of the panel shown when the report element is empty.
   */
  private boolean _jspx_meth_spring_005fmessage_005f6(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f6 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f6.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f6.setParent(null);
    _jspx_th_spring_005fmessage_005f6.setCode("report.noResult.jumbotron.title");
    final int[] _jspx_push_body_count_spring_005fmessage_005f6 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f6.doStartTag();
      if (_jspx_th_spring_005fmessage_005f6.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f6[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f6.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f6.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f6);
    return false;
  }

  /**
   * Body paragraph of the no-result panel; it follows the same handler lifecycle as the other
   * message helpers.
   */
  private boolean _jspx_meth_spring_005fmessage_005f7(PageContext _jspx_page_context)
    throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  spring:message
    MessageTag _jspx_th_spring_005fmessage_005f7 = (MessageTag) messageTagPool.get(MessageTag.class);
    _jspx_th_spring_005fmessage_005f7.setPageContext(_jspx_page_context);
    _jspx_th_spring_005fmessage_005f7.setParent(null);
    _jspx_th_spring_005fmessage_005f7.setCode("report.noResult.jumbotron.text");
    final int[] _jspx_push_body_count_spring_005fmessage_005f7 = new int[] { 0 };
    try {
      _jspx_th_spring_005fmessage_005f7.doStartTag();
      if (_jspx_th_spring_005fmessage_005f7.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
    } catch (java.lang.Throwable _jspx_exception) {
      while (_jspx_push_body_count_spring_005fmessage_005f7[0]-- > 0)
        out = _jspx_page_context.popBody();
      _jspx_th_spring_005fmessage_005f7.doCatch(_jspx_exception);
    } finally {
      _jspx_th_spring_005fmessage_005f7.doFinally();
    }

    messageTagPool.reuse(_jspx_th_spring_005fmessage_005f7);
    return false;
  }

  /**
   * Evaluates items.startDate as an Object so c:out does its own string conversion and XML
   * escaping; with no default set, a null value writes nothing.
   */
  private boolean _jspx_meth_c_005fout_005f0(PageContext _jspx_page_context)
    throws Throwable {
    //  c:out
    OutTag _jspx_th_c_005fout_005f0 = (OutTag) outTagPool.get(OutTag.class);
    _jspx_th_c_005fout_005f0.setPageContext(_jspx_page_context);
    _jspx_th_c_005fout_005f0.setParent(null);
    _jspx_th_c_005fout_005f0.setValue(PageContextImpl.proprietaryEvaluate("${items.startDate}", java.lang.Object.class, (PageContext)_jspx_page_context, null));
    _jspx_th_c_005fout_005f0.doStartTag();
    if (_jspx_th_c_005fout_005f0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    outTagPool.reuse(_jspx_th_c_005fout_005f0);
    return false;
  }

  /**
   * Same as the start-date helper, but for items.endDate, and its output becomes the end picker's
   * default.
   */
  private boolean _jspx_meth_c_005fout_005f1(PageContext _jspx_page_context)
    throws Throwable {
    //  c:out
    OutTag _jspx_th_c_005fout_005f1 = (OutTag) outTagPool.get(OutTag.class);
    _jspx_th_c_005fout_005f1.setPageContext(_jspx_page_context);
    _jspx_th_c_005fout_005f1.setParent(null);
    _jspx_th_c_005fout_005f1.setValue(PageContextImpl.proprietaryEvaluate("${items.endDate}", java.lang.Object.class, (PageContext)_jspx_page_context, null));
    _jspx_th_c_005fout_005f1.doStartTag();
    if (_jspx_th_c_005fout_005f1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    outTagPool.reuse(_jspx_th_c_005fout_005f1);
    return false;
  }

  /**
   * Writes whatever CurrentLanguageTag produces into the first picker's locale; SKIP_PAGE handling
   * and pooling follow the other helpers.
   */
  private boolean _jspx_meth_app_005fselectedLanguage_005f0(PageContext _jspx_page_context)
    throws Throwable {
    //  webui:selectedLanguage
    CurrentLanguageTag _jspx_th_app_005fselectedLanguage_005f0 = (CurrentLanguageTag) selectedLanguageTagPool.get(CurrentLanguageTag.class);
    _jspx_th_app_005fselectedLanguage_005f0.setPageContext(_jspx_page_context);
    _jspx_th_app_005fselectedLanguage_005f0.setParent(null);
    _jspx_th_app_005fselectedLanguage_005f0.doStartTag();
    if (_jspx_th_app_005fselectedLanguage_005f0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    selectedLanguageTagPool.reuse(_jspx_th_app_005fselectedLanguage_005f0);
    return false;
  }

  /**
   * Second copy of the selected-language output, for the end picker's locale, using its own
   * handler from the same pool.
   */
  private boolean _jspx_meth_app_005fselectedLanguage_005f1(PageContext _jspx_page_context)
    throws Throwable {
    //  webui:selectedLanguage
    CurrentLanguageTag _jspx_th_app_005fselectedLanguage_005f1 = (CurrentLanguageTag) selectedLanguageTagPool.get(CurrentLanguageTag.class);
    _jspx_th_app_005fselectedLanguage_005f1.setPageContext(_jspx_page_context);
    _jspx_th_app_005fselectedLanguage_005f1.setParent(null);
    _jspx_th_app_005fselectedLanguage_005f1.doStartTag();
    if (_jspx_th_app_005fselectedLanguage_005f1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
    selectedLanguageTagPool.reuse(_jspx_th_app_005fselectedLanguage_005f1);
    return false;
  }
}
