/*
 * Renders the usage report page as HTML: a filter form with two date-time pickers, hidden start
 * and end fields, a CSRF token and a submit button, the report's HTML taken from the
 * request-scoped items bean, and an inline script. The script keeps the two pickers ordered,
 * copies the picked times into the hidden fields, and builds the CSV and PDF download links from
 * them. _jspService writes the markup in page order and hands each custom tag to a small helper. A
 * helper that returns true stops rendering at once. The tag handler pools are created in _jspInit
 * and released in _jspDestroy, so every helper relies on that lifecycle order.
 */
package org.apache.jsp.webui.templates.body.reports;

import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.ServletException;

public final class usageReport_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports,
                 org.apache.jasper.runtime.JspSourceDirectives {


/**
 * Process-wide factory that hands out and takes back the PageContext for each request in
 * _jspService.
 */
private static final jakarta.servlet.jsp.JspFactory _jspxFactory = jakarta.servlet.jsp.JspFactory.getDefaultFactory();

private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

/**
 * The import sets are filled once in the static block and only read afterwards through the two
 * getters below.
 */
private static final java.util.Set<java.lang.String> _jspx_imports_packages;

private static final java.util.Set<java.lang.String> _jspx_imports_classes;

static {
  _jspx_imports_packages = new java.util.LinkedHashSet<>(4);
  _jspx_imports_packages.add("jakarta.servlet");
  _jspx_imports_packages.add("jakarta.servlet.http");
  _jspx_imports_packages.add("jakarta.servlet.jsp");
  _jspx_imports_classes = new java.util.LinkedHashSet<>(3);
  _jspx_imports_classes.add("com.dravanix.server.util.ReportUtil");
  _jspx_imports_classes.add("com.dravanix.server.util.RequestUtil");
}

/**
 * One handler pool per tag and attribute shape, so handlers can be reused between requests; each
 * is null until _jspInit runs.
 */
private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_url_value_nobody;
private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_spring_message_code_nobody;
private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_c_out_value_nobody;
private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_webui_selectedLanguage_nobody;

/**
 * Both fields are filled lazily under double-checked locking; volatile makes a fully built object
 * visible to other request threads.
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

/**
 * With false, an EL name that resolves to nothing evaluates without raising an error, so a missing
 * themeUrl entry or items attribute does not fail the page.
 */
public boolean getErrorOnELNotFound() {
  return false;
}

/**
 * The first caller looks up the factory from the servlet context inside the lock; later callers
 * take the fast path once the field is non-null.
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
 * Same lazy pattern as the expression factory, built from the servlet config.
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
 * Must run before any request, since every tag helper takes its handler from these pools.
 */
public void _jspInit() {
  _jspx_tagPool_c_url_value_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  _jspx_tagPool_spring_message_code_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  _jspx_tagPool_c_out_value_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  _jspx_tagPool_webui_selectedLanguage_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
}

/**
 * Releases the handlers held by all four pools; the pools are not usable after this.
 */
public void _jspDestroy() {
  _jspx_tagPool_c_url_value_nobody.release();
  _jspx_tagPool_spring_message_code_nobody.release();
  _jspx_tagPool_c_out_value_nobody.release();
  _jspx_tagPool_webui_selectedLanguage_nobody.release();
}

/**
 * Checks the HTTP method, then writes the page into a 100 KB buffer, calling one tag helper per
 * custom tag. Any failure is routed to the page's error handling, and the PageContext is always
 * released.
 */
public void _jspService(final jakarta.servlet.http.HttpServletRequest request, final jakarta.servlet.http.HttpServletResponse response)
      throws java.io.IOException, jakarta.servlet.ServletException {

  // The method check is skipped for error dispatches, so this page can still render as an error
  // page whatever the method was.
  if (!jakarta.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
    final java.lang.String _jspx_method = request.getMethod();
    // An OPTIONS request gets only the Allow header and an empty body.
    if ("OPTIONS".equals(_jspx_method)) {
      response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
      return;
    }
    // Any other method, for example PUT or DELETE, gets a 405 status with the same Allow header.
    if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
      response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
      response.sendError(jakarta.servlet.http.HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
      return;
    }
  }

  final jakarta.servlet.jsp.PageContext pageContext;
  jakarta.servlet.jsp.JspWriter out = null;
  jakarta.servlet.jsp.JspWriter _jspx_out = null;
  jakarta.servlet.jsp.PageContext _jspx_page_context = null;


  try {
    response.setContentType("text/html;charset=UTF-8");
    // Asks for a session, a 102400-byte buffer and autoflush; the getters below only make sure
    // those objects exist, and their results are discarded.
    pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 102400, true);
    _jspx_page_context = pageContext;
    pageContext.getServletContext();
    pageContext.getServletConfig();
    pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;

    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
    // The stylesheet URL is looked up by key in the themeUrl map; an unresolved entry yields an
    // empty href rather than an error.
    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${themeUrl['/resources/css/reports.css']}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    out.write("\">");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("<div class=\"row datarooms-monthly-report-filter-row \" id=\"filter-row\">");
    out.write('\n');
    out.write("  <form class=\"form-inline\" role=\"form\" action=\"");
    // The form action comes from the c:url tag with an empty value; if that tag asks to skip the
    // page, nothing more is written.
    if (_jspx_meth_c_url_0(_jspx_page_context))
      return;
    out.write("\" method=\"post\"");
    out.write('\n');
    out.write("        name=\"anticsrfparam\">");
    out.write('\n');
    out.write("    <div class=\"row \">");
    out.write('\n');
    out.write("      <div class='input-group date col-md-4 col-sm-12' id='datetimepicker1'");
    out.write('\n');
    out.write("           onkeydown=\"return false\">");
    out.write('\n');
    out.write("        <input placeholder=\"Start\" id=\"date1\" type='text' class=\"form-control\"");
    out.write('\n');
    out.write("               name=\"date1\"/><span class=\"input-group-addon\"> <span");
    out.write('\n');
    out.write("        class=\"glyphicon glyphicon-calendar\"></span>");
    out.write('\n');
    out.write("\t\t\t\t</span> ");
    // The visible text input is only for display; this hidden field, named STARTDATE, carries the
    // start time that the script fills in as UTC.
    out.write("<input type=\"hidden\" name=\"");
    out.print("STARTDATE");
    out.write("\"/>");
    out.write('\n');
    out.write("      </div>");
    out.write('\n');
    out.write("      <div class='input-group date col-md-4 col-sm-12' id='datetimepicker2'");
    out.write('\n');
    out.write("           onkeydown=\"return false\">");
    out.write('\n');
    out.write("        <input placeholder=\"Ende\" id=\"date2\" type='text' class=\"form-control\" name=\"date2\"/>");
    out.write('\n');
    out.write("        <span class=\"input-group-addon\"> <span");
    out.write('\n');
    out.write("          class=\"glyphicon glyphicon-calendar\"></span>");
    out.write('\n');
    out.write("\t\t\t\t</span> ");
    // Hidden counterpart for the end picker, named ENDDATE, filled by the same script.
    out.write("<input type=\"hidden\" name=\"");
    out.print("ENDDATE");
    out.write("\"/>");
    out.write('\n');
    out.write("      </div>");
    out.write('\n');
    out.write("      <div class='input-group col-md-4 col-sm-12 text-center'>");
    out.write('\n');
    out.write("        ");
    out.write("<input type=\"submit\" class=\"btn btn-default btn-lg center-block\"");
    out.write('\n');
    out.write("               value=\"");
    // The button label comes from the report.buttonRefresh.jsp message code.
    if (_jspx_meth_spring_message_0(_jspx_page_context))
      return;
    out.write("\"> ");
    out.write("<input");
    out.write('\n');
    out.write("        type=\"hidden\" name=\"anticsrfparam\"");
    out.write('\n');
    out.write("        value=\"");
    // Embeds this request's CSRF token in a hidden field, so the POST sent by the refresh button
    // carries it back.
    out.print( RequestUtil.getCsrfToken(request) );
    out.write("\"/>");
    out.write('\n');
    out.write("      </div>");
    out.write('\n');
    out.write("    </div>");
    out.write('\n');
    out.write("    <div class=\"row text-center datarooms-monthly-report-row\">");
    out.write('\n');
    out.write("      <div class='col-md-2 col-sm-12  '>");
    out.write('\n');
    out.write("        <div class=\"btn-group open tooltipInsert center-block\"");
    out.write('\n');
    out.write("             title=\"");
    // Tooltip text for the CSV link comes from reports.hint.csvdownload; the PDF link below uses
    // reports.hint.pdfdownload.
    if (_jspx_meth_spring_message_1(_jspx_page_context))
      return;
    out.write("\">");
    out.write('\n');
    // href="#" is only a placeholder; the script replaces it on click with the real download URL.
    out.write("          <a class=\"btn\" id=\"download-csv\" href=\"#\">");
    out.write('\n');
    out.write("            <em class=\"fa fa-file-csv fa-2x datarooms-monthly-download-csv-font\"></em> </a>");
    out.write('\n');
    out.write("        </div>");
    out.write('\n');
    out.write("        <div class=\"btn-group open tooltipInsert center-block\"");
    out.write('\n');
    out.write("             title=\"");
    if (_jspx_meth_spring_message_2(_jspx_page_context))
      return;
    out.write("\">");
    out.write('\n');
    out.write("          <a class=\"btn\" id=\"download-pdf\" href=\"#\">");
    out.write('\n');
    out.write("            <em class=\"fa fa-file-pdf fa-2x datarooms-monthly-download-csv-font\"></em> </a>");
    out.write('\n');
    out.write("        </div>");
    out.write('\n');
    out.write("      </div>");
    out.write('\n');
    out.write("    </div>");
    out.write('\n');
    out.write("  </form>");
    out.write('\n');
    out.write("</div>");
    out.write('\n');
    out.write('\n');
    out.write('\n');
    out.write("<div class=\"row datarooms-monthly-report-rpw-p horizontal-scroll\" id=\"report-row\">");
    out.write('\n');
    out.write("  <div class=\"col-sm-12 col-xs-12  scroll-y scroll-x datarooms-monthly-report-col-p\">");
    out.write('\n');
    out.write("    <div>");
    // The report body is the reportInHtml property of the items attribute, written directly into
    // the container as markup.
    out.write((java.lang.String) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${items.reportInHtml}", java.lang.String.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
    out.write("</div>");
    out.write('\n');
    out.write("  </div>");
    out.write('\n');
    out.write("</div>");
    out.write('\n');
    out.write('\n');
    // All script setup runs inside a jQuery ready callback, so the picker containers and hidden
    // fields already exist when it looks them up.
    out.write("<script type=\"text/javascript\">");
    out.write('\n');
    out.write("  $(function () {");
    out.write('\n');
    out.write('\n');
    // The href is rewritten inside the click handler, before the browser follows the link, so each
    // click uses the dates shown at that moment.
    out.write("    $(\"#download-pdf\").on(\"click\", function (event) {");
    out.write('\n');
    out.write("      var baseUrl = buildUrlFor(\"");
    out.print("pdf");
    out.write("\");");
    out.write('\n');
    out.write("      $(\"#download-pdf\").attr(\"href\", baseUrl);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    out.write("    $(\"#download-csv\").on(\"click\", function (event) {");
    out.write('\n');
    out.write("      var baseUrl = buildUrlFor(\"");
    out.print("csv");
    out.write("\");");
    out.write('\n');
    out.write("      $(\"#download-csv\").attr(\"href\", baseUrl);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    // Reads both pickers through ReportingUtil, truncating the start and extending the end to the
    // minute, and returns a query-only URL relative to the current page.
    out.write("    function buildUrlFor(download) {");
    out.write('\n');
    out.write("      var startDate = DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker(\"#datetimepicker1\", \"minute\", \"start\");");
    out.write('\n');
    out.write("      var endDate = DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker(\"#datetimepicker2\", \"minute\", \"end\");");
    out.write('\n');
    // For example, a PDF click gives ?download=pdf&STARTDATE=<encoded start>&ENDDATE=<encoded
    // end>. Each value passes through encodeURIComponent, so characters such as colons or plus
    // signs survive as query values.
    out.write("      return \"?download=\" + encodeURIComponent(download)");
    out.write('\n');
    out.write("        + \"&");
    out.print("STARTDATE");
    out.write("=\" + encodeURIComponent(startDate)");
    out.write('\n');
    out.write("        + \"&");
    out.print("ENDDATE");
    out.write("=\" + encodeURIComponent(endDate);");
    out.write('\n');
    out.write("    }");
    out.write('\n');
    out.write('\n');
    out.write("    function getStartDate() {");
    out.write('\n');
    // The server's start date is placed straight into the script as source text, so the c:out
    // output must form a valid JavaScript expression here.
    out.write("      var startDate = ");
    if (_jspx_meth_c_out_0(_jspx_page_context))
      return;
    out.write(";");
    out.write('\n');
    out.write("      return DRAVANIX.ReportingUtil.getDate(startDate, \"start\");");
    out.write('\n');
    out.write("    }");
    out.write('\n');
    out.write('\n');
    out.write("    function getEndDate() {");
    out.write('\n');
    // Same as the start date, using items.endDate and the "end" mode of getDate.
    out.write("      var endDate = ");
    if (_jspx_meth_c_out_1(_jspx_page_context))
      return;
    out.write(";");
    out.write('\n');
    out.write("      return DRAVANIX.ReportingUtil.getDate(endDate, \"end\");");
    out.write('\n');
    out.write("    }");
    out.write('\n');
    out.write('\n');
    out.write("    $(\".tooltipInsert\").tooltip({");
    out.write('\n');
    out.write("      html: true,");
    out.write('\n');
    out.write("      placement: \"auto\",");
    out.write('\n');
    out.write("      animation: false");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    // Both pickers use the user's selected language and open below their field. The default dates
    // come from the server values above, so the form first shows the range the report was built
    // for.
    out.write("    $('#datetimepicker1').datetimepicker({");
    out.write('\n');
    out.write("      locale: '");
    if (_jspx_meth_webui_selectedLanguage_0(_jspx_page_context))
      return;
    out.write("',");
    out.write('\n');
    out.write("      defaultDate: getStartDate(),");
    out.write('\n');
    out.write("      widgetPositioning: {");
    out.write('\n');
    out.write("        horizontal: 'auto',");
    out.write('\n');
    out.write("        vertical: 'bottom'");
    out.write('\n');
    out.write("      }");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    out.write("    $('#datetimepicker2').datetimepicker({");
    out.write('\n');
    out.write("      locale: '");
    if (_jspx_meth_webui_selectedLanguage_1(_jspx_page_context))
      return;
    out.write("',");
    out.write('\n');
    out.write("      defaultDate: getEndDate(),");
    out.write('\n');
    out.write("      widgetPositioning: {");
    out.write('\n');
    out.write("        horizontal: 'auto',");
    out.write('\n');
    out.write("        vertical: 'bottom'");
    out.write('\n');
    out.write("      }");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    // These two handlers keep the range ordered: a new start becomes the end picker's minimum, and
    // a new end becomes the start picker's maximum.
    out.write("    $(\"#datetimepicker1\").on(\"dp.change\", function (e) {");
    out.write('\n');
    out.write("      $('#datetimepicker2').data(\"DateTimePicker\").minDate(e.date);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    out.write("    $(\"#datetimepicker2\").on(\"dp.change\", function (e) {");
    out.write('\n');
    out.write("      $('#datetimepicker1').data(\"DateTimePicker\").maxDate(e.date);");
    out.write('\n');
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    // On each change the hidden field gets the UTC form of the picked time. The start is rounded
    // down to the minute and the end up to its last millisecond, so picking 10:15 for both still
    // covers the whole minute.
    out.write("    $(\"#datetimepicker1\").on('dp.change', function (e) {");
    out.write('\n');
    out.write("      var date1 = e.date;");
    out.write('\n');
    out.write("      var formattedDate1 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date1).startOf('minute'));");
    out.write('\n');
    out.write("      $('[name=");
    out.print("STARTDATE");
    out.write("]').val(formattedDate1);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    out.write("    $(\"#datetimepicker2\").on('dp.change', function (e) {");
    out.write('\n');
    out.write("      var date2 = e.date;");
    out.write('\n');
    out.write("      var formattedDate2 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date2).endOf('minute'));");
    out.write('\n');
    out.write("      $('[name=");
    out.print("ENDDATE");
    out.write("]').val(formattedDate2);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    out.write("    ");
    out.write('\n');
    // Clicking a picker writes its current date again, so the hidden field matches the display
    // even when no change event fires.
    out.write("    $(\"#datetimepicker1\").on(\"click\", function () {");
    out.write('\n');
    out.write("      var date1 = $(\"#datetimepicker1\").data(\"DateTimePicker\").date();");
    out.write('\n');
    out.write("      var formattedDate1 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date1).startOf('minute'));");
    out.write('\n');
    out.write("      $('[name=");
    out.print("STARTDATE");
    out.write("]').val(formattedDate1);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    out.write("    $(\"#datetimepicker2\").on(\"click\", function () {");
    out.write('\n');
    out.write("      var date2 = $(\"#datetimepicker2\").data(\"DateTimePicker\").date();");
    out.write('\n');
    out.write("      var formattedDate2 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date2).endOf('minute'));");
    out.write('\n');
    out.write("      $('[name=");
    out.print("ENDDATE");
    out.write("]').val(formattedDate2);");
    out.write('\n');
    out.write("    });");
    out.write('\n');
    out.write('\n');
    // One last copy at load time fills both hidden fields from the default dates, so submitting
    // without touching the pickers still sends a range. It must stay after the picker setup,
    // because data("DateTimePicker") exists only after that.
    out.write("    var date1 = $(\"#datetimepicker1\").data(\"DateTimePicker\").date();");
    out.write('\n');
    out.write("    var formattedDate1 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date1).startOf('minute'));");
    out.write('\n');
    out.write("    $('[name=");
    out.print("STARTDATE");
    out.write("]').val(formattedDate1);");
    out.write('\n');
    out.write('\n');
    out.write("    var date2 = $(\"#datetimepicker2\").data(\"DateTimePicker\").date();");
    out.write('\n');
    out.write("    var formattedDate2 = DRAVANIX.ReportingUtil.convertToUtcTime(moment(date2).endOf('minute'));");
    out.write('\n');
    out.write("    $('[name=");
    out.print("ENDDATE");
    out.write("]').val(formattedDate2);");
    out.write('\n');
    out.write('\n');
    out.write("  });");
    out.write('\n');
    out.write("</script>");
    out.write('\n');
  } catch (java.lang.Throwable t) {
    // A SkipPageException only means a tag ended the page on purpose, so it is swallowed; anything
    // else goes to error handling.
    if (!(t instanceof jakarta.servlet.jsp.SkipPageException)){
      out = _jspx_out;
      // A zero-size buffer means output already went straight to the client, so there is nothing
      // to flush or clear.
      if (out != null && out.getBufferSize() != 0)
        try {
          // Once the response is committed, the written part cannot be taken back and is flushed.
          // Otherwise the partial page is discarded so the error page starts clean.
          if (response.isCommitted()) {
            out.flush();
          } else {
            out.clearBuffer();
          }
        } catch (java.io.IOException e) {}
      // Without a PageContext, the failure happened before setup finished and is rethrown wrapped
      // in a ServletException.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Runs on every path, including the early returns after a tag asks to skip the page.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}

/**
 * Writes the c:url result for the form action. Returns true only when the tag's end says
 * SKIP_PAGE, and on that path the handler is not returned to the pool.
 */
private boolean _jspx_meth_c_url_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  org.apache.taglibs.standard.tag.rt.core.UrlTag _jspx_th_c_url_0 = (org.apache.taglibs.standard.tag.rt.core.UrlTag) _jspx_tagPool_c_url_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.UrlTag.class);
  _jspx_th_c_url_0.setPageContext(_jspx_page_context);
  _jspx_th_c_url_0.setParent(null);
  _jspx_th_c_url_0.setValue("");
  _jspx_th_c_url_0.doStartTag();
  if (_jspx_th_c_url_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return true;
  }
  // The handler goes back to the pool only after a normal end; an exception thrown above skips
  // this reuse.
  _jspx_tagPool_c_url_value_nobody.reuse(_jspx_th_c_url_0);
  return false;
}

/**
 * Writes the localized text for one message code. Unlike the c:url and c:out helpers, exceptions
 * are handed to the tag's doCatch instead of propagating directly.
 */
private boolean _jspx_meth_spring_message_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  _jspx_page_context.getOut();
  org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_0 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
  _jspx_th_spring_message_0.setPageContext(_jspx_page_context);
  _jspx_th_spring_message_0.setParent(null);
  _jspx_th_spring_message_0.setCode("report.buttonRefresh.jsp");
  // Counts the body writers pushed by this tag. Nothing here increments it, so the pop loop below
  // only has work if that changes.
  int[] _jspx_push_body_count_spring_message_0 = new int[] { 0 };
  try {
    _jspx_th_spring_message_0.doStartTag();
    if (_jspx_th_spring_message_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
      return true;
    }
  } catch (java.lang.Throwable _jspx_exception) {
    // Pops any pushed body writers first, so the page writer is back on the page's own output
    // before doCatch runs.
    while (_jspx_push_body_count_spring_message_0[0]-- > 0)
      _jspx_page_context.popBody();
    _jspx_th_spring_message_0.doCatch(_jspx_exception);
  } finally {
    // doFinally runs on every path, including the SKIP_PAGE return, letting the tag reset its own
    // state.
    _jspx_th_spring_message_0.doFinally();
  }
  // The handler is reused after a normal end and after an exception that doCatch absorbed, but not
  // after a SKIP_PAGE return.
  _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_0);
  return false;
}

/**
 * Same flow as the refresh label helper, for the CSV tooltip code.
 */
private boolean _jspx_meth_spring_message_1(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  _jspx_page_context.getOut();
  org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_1 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
  _jspx_th_spring_message_1.setPageContext(_jspx_page_context);
  _jspx_th_spring_message_1.setParent(null);
  _jspx_th_spring_message_1.setCode("reports.hint.csvdownload");
  int[] _jspx_push_body_count_spring_message_1 = new int[] { 0 };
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
  _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_1);
  return false;
}

/**
 * Same flow again, for the PDF tooltip code.
 */
private boolean _jspx_meth_spring_message_2(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  _jspx_page_context.getOut();
  org.springframework.web.servlet.tags.MessageTag _jspx_th_spring_message_2 = (org.springframework.web.servlet.tags.MessageTag) _jspx_tagPool_spring_message_code_nobody.get(org.springframework.web.servlet.tags.MessageTag.class);
  _jspx_th_spring_message_2.setPageContext(_jspx_page_context);
  _jspx_th_spring_message_2.setParent(null);
  _jspx_th_spring_message_2.setCode("reports.hint.pdfdownload");
  int[] _jspx_push_body_count_spring_message_2 = new int[] { 0 };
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
  _jspx_tagPool_spring_message_code_nobody.reuse(_jspx_th_spring_message_2);
  return false;
}

/**
 * Writes the items bean's startDate through c:out as the initial value for the start picker. The
 * EL result is passed as an Object, so a null date reaches the tag unchanged.
 */
private boolean _jspx_meth_c_out_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  org.apache.taglibs.standard.tag.rt.core.OutTag _jspx_th_c_out_0 = (org.apache.taglibs.standard.tag.rt.core.OutTag) _jspx_tagPool_c_out_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.OutTag.class);
  _jspx_th_c_out_0.setPageContext(_jspx_page_context);
  _jspx_th_c_out_0.setParent(null);
  _jspx_th_c_out_0.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${items.startDate}", java.lang.Object.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
  _jspx_th_c_out_0.doStartTag();
  if (_jspx_th_c_out_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return true;
  }
  _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_0);
  return false;
}

/**
 * Counterpart for items.endDate, which feeds the end picker's default date.
 */
private boolean _jspx_meth_c_out_1(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  org.apache.taglibs.standard.tag.rt.core.OutTag _jspx_th_c_out_1 = (org.apache.taglibs.standard.tag.rt.core.OutTag) _jspx_tagPool_c_out_value_nobody.get(org.apache.taglibs.standard.tag.rt.core.OutTag.class);
  _jspx_th_c_out_1.setPageContext(_jspx_page_context);
  _jspx_th_c_out_1.setParent(null);
  _jspx_th_c_out_1.setValue((java.lang.Object) org.apache.jasper.runtime.PageContextImpl.proprietaryEvaluate("${items.endDate}", java.lang.Object.class, (jakarta.servlet.jsp.PageContext)_jspx_page_context, null));
  _jspx_th_c_out_1.doStartTag();
  if (_jspx_th_c_out_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return true;
  }
  _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_1);
  return false;
}

/**
 * Writes the current language code into the start picker's locale option; the tag takes no
 * attributes.
 */
private boolean _jspx_meth_webui_selectedLanguage_0(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  com.dravanix.server.taglib.CurrentLanguageTag _jspx_th_webui_selectedLanguage_0 = (com.dravanix.server.taglib.CurrentLanguageTag) _jspx_tagPool_webui_selectedLanguage_nobody.get(com.dravanix.server.taglib.CurrentLanguageTag.class);
  _jspx_th_webui_selectedLanguage_0.setPageContext(_jspx_page_context);
  _jspx_th_webui_selectedLanguage_0.setParent(null);
  _jspx_th_webui_selectedLanguage_0.doStartTag();
  if (_jspx_th_webui_selectedLanguage_0.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return true;
  }
  _jspx_tagPool_webui_selectedLanguage_nobody.reuse(_jspx_th_webui_selectedLanguage_0);
  return false;
}

/**
 * Second instance of the language tag, for the end picker; it draws from the same pool as the
 * first.
 */
private boolean _jspx_meth_webui_selectedLanguage_1(jakarta.servlet.jsp.PageContext _jspx_page_context)
  throws java.lang.Throwable {
  com.dravanix.server.taglib.CurrentLanguageTag _jspx_th_webui_selectedLanguage_1 = (com.dravanix.server.taglib.CurrentLanguageTag) _jspx_tagPool_webui_selectedLanguage_nobody.get(com.dravanix.server.taglib.CurrentLanguageTag.class);
  _jspx_th_webui_selectedLanguage_1.setPageContext(_jspx_page_context);
  _jspx_th_webui_selectedLanguage_1.setParent(null);
  _jspx_th_webui_selectedLanguage_1.doStartTag();
  if (_jspx_th_webui_selectedLanguage_1.doEndTag() == jakarta.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return true;
  }
  _jspx_tagPool_webui_selectedLanguage_nobody.reuse(_jspx_th_webui_selectedLanguage_1);
  return false;
}
}
