<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.dravanix.server.util.ReportUtil" %>
<%@ page import="com.dravanix.server.util.RequestUtil" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  User activity report (UserActivityReportController, /webui/admin/reports/userActivityReport.html).
  Model "items": reportInHtml (the report of UserActivityReportManager over all users, on GET and POST).
  The report has no filter: the form only posts the anti-CSRF token to build it anew; the downloads are
  GET ?download=pdf|csv
--%>
<link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/reports.css']}">

<div class="row datarooms-monthly-report-filter-row" id="filter-row">
  <form class="form-inline" role="form" id="report-form" action="<c:url value=''/>" method="post"
        name="anticsrfparam">
    <input type="hidden" name="anticsrfparam"
           value="<%=RequestUtil.getCsrfToken(request)%>"/>
    <div class="row text-center datarooms-monthly-report-row">
      <div class='col-md-2 col-sm-3 hidden' id="downloadButtons">
        <div class="btn-group open tooltipInsert center-block"
             title="<spring:message code="reports.hint.csvdownload"/>">
          <a class="btn" id="download-csv" href="?download=<%=ReportUtil.CSVDOWNLOAD%>">
            <em class="fa fa-file-csv fa-2x datarooms-monthly-download-csv-font"></em> </a>
        </div>
        <div class="btn-group open tooltipInsert center-block"
             title="<spring:message code="reports.hint.pdfdownload"/>">
          <a class="btn" id="download-pdf" href="?download=<%=ReportUtil.PDFDOWNLOAD%>">
            <em class="fa fa-file-pdf fa-2x datarooms-monthly-download-csv-font"></em> </a>
        </div>
      </div>
      <div class='col-sm-3 col-md-3'>
        <input type="submit" class="btn btn-default btn-lg btn-block"
               value="<spring:message code="report.buttonRefresh.jsp"/>">
      </div>
    </div>
  </form>
</div>

<div class="row hidden datarooms-monthly-landingJumbo" id="noResultJumbo">
  <div class="col-sm-12">
    <div class="jumbotron datarooms-monthly-landingJumbo-padding">
      <h1>
        <spring:message code="report.noResult.jumbotron.title"/>
      </h1>
      <p class="datarooms-monthly-landingJumbo-padding-t25">
        <spring:message code="userActivityReport.noResult.text"/>
      </p>
    </div>
  </div>
</div>

<div class="row hidden datarooms-monthly-report-rpw-p horizontal-scroll" id="report-row">
  <div class="col-sm-12 col-xs-12 scroll-y scroll-x datarooms-monthly-report-col-p">
    <div class="datarooms-monthly-report-col-height" id="reportCol">${items.reportInHtml}</div>
  </div>
</div>

<script type="text/javascript">
  $(function () {
    if ($("#reportCol").children().length != 0) {
      $("#downloadButtons").removeClass('hidden');
      $("#report-row").removeClass('hidden');
    } else {
      $("#noResultJumbo").removeClass('hidden');
    }

    $(".tooltipInsert").tooltip({
      html: true,
      placement: "auto",
      animation: false
    });
  });
</script>
