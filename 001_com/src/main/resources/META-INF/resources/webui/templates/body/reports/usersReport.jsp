<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.dravanix.server.util.ReportUtil" %>
<%@ page import="com.dravanix.server.util.RequestUtil" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Users report (UsersReportController, /webui/reports/usersReport.html).
  Model "items": firstLoad, checkbox1 ("checked" or "unchecked"), userFilter (after a post), reportInHtml (the report
  of UsersReportManager, after a post), columnMetaData.
  Posts FILTER-1 (part of the address; always sent) and CHECKBOX-1 ("true": only users with a full license); the
  downloads are GET ?download=pdf|csv&FILTER-1=...&CHECKBOX-1=...
--%>
<link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/reports.css']}">

<div class="row datarooms-monthly-report-filter-row" id="filter-row">
  <form class="form-inline" role="form" id="report-form" action="<c:url value=''/>" method="post"
        name="anticsrfparam" data-filter="${fn:escapeXml(items.userFilter)}"
        data-checkbox="${items.checkbox1 eq 'checked'}">
    <input type="hidden" name="anticsrfparam"
           value="<%=RequestUtil.getCsrfToken(request)%>"/>
    <div class="row">
      <div class='input-group col-sm-5 col-md-5 text-center'>
        <div class="form-group dataroom-report-width-max">
          <input autocomplete="off" type="text" class="form-control" id="report-user-filter"
                 name="<%=ReportUtil.FILTER1%>"
                 placeholder="<spring:message code="usersReport.filter.placeholder"/>"
                 value="${fn:escapeXml(items.userFilter)}"/>
        </div>
      </div>
      <div class='col-sm-4 col-md-4'>
        <div class="checkbox">
          <label>
            <input type="checkbox" id="report-licensed-only" name="<%=ReportUtil.CHECKBOX1%>" value="true"
                   <c:if test="${items.checkbox1 eq 'checked'}">checked</c:if>/>
            <spring:message code="usersReport.checkbox.licensedOnly"/>
          </label>
        </div>
      </div>
      <div class='col-sm-3 col-md-3'>
        <input type="submit" class="btn btn-default btn-lg btn-block"
               value="<spring:message code="report.buttonRefresh.jsp"/>">
      </div>
    </div>
    <div class="row text-center datarooms-monthly-report-row">
      <div class='col-md-2 col-sm-3 hidden' id="downloadButtons">
        <div class="btn-group open tooltipInsert center-block"
             title="<spring:message code="reports.hint.csvdownload"/>">
          <a class="btn" id="download-csv" href="#">
            <em class="fa fa-file-csv fa-2x datarooms-monthly-download-csv-font"></em> </a>
        </div>
        <div class="btn-group open tooltipInsert center-block"
             title="<spring:message code="reports.hint.pdfdownload"/>">
          <a class="btn" id="download-pdf" href="#">
            <em class="fa fa-file-pdf fa-2x datarooms-monthly-download-csv-font"></em> </a>
        </div>
      </div>
    </div>
  </form>
</div>

<div class="row hidden datarooms-monthly-landingJumbo" id="landingJumbo">
  <div class="col-sm-12">
    <div class="jumbotron datarooms-monthly-landingJumbo-padding">
      <h1>
        <spring:message code="usersReport.jumbotron.title"/>
      </h1>
      <p class="datarooms-monthly-landingJumbo-padding-t25">
        <spring:message code="usersReport.jumbotron.text"/>
      </p>
    </div>
  </div>
</div>

<div class="row hidden datarooms-monthly-landingJumbo" id="noResultJumbo">
  <div class="col-sm-12">
    <div class="jumbotron datarooms-monthly-landingJumbo-padding">
      <h1>
        <spring:message code="report.noResult.jumbotron.title"/>
      </h1>
      <p class="datarooms-monthly-landingJumbo-padding-t25">
        <spring:message code="usersReport.noResult.text"/>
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
    if (${items.firstLoad == true}) {
      $("#landingJumbo").removeClass('hidden');
    } else if ($("#reportCol").children().length != 0) {
      $("#downloadButtons").removeClass('hidden');
      $("#report-row").removeClass('hidden');
    } else {
      $("#noResultJumbo").removeClass('hidden');
    }

    $("#download-pdf").on("click", function () {
      $("#download-pdf").attr("href", buildUrlFor("<%=ReportUtil.PDFDOWNLOAD%>"));
    });

    $("#download-csv").on("click", function () {
      $("#download-csv").attr("href", buildUrlFor("<%=ReportUtil.CSVDOWNLOAD%>"));
    });

    <%-- the downloads take the filter of the shown report, not what was typed since --%>
    function buildUrlFor(download) {
      var form = $("#report-form");
      return "?download=" + encodeURIComponent(download)
        + "&<%=ReportUtil.FILTER1%>=" + encodeURIComponent(form.attr("data-filter"))
        + "&<%=ReportUtil.CHECKBOX1%>=" + encodeURIComponent(form.attr("data-checkbox"));
    }

    $(".tooltipInsert").tooltip({
      html: true,
      placement: "auto",
      animation: false
    });
  });
</script>
