<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.dravanix.server.util.ReportUtil" %>
<%@ page import="com.dravanix.server.util.RequestUtil" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Delivery download protocol report (DeliveryDownloadProtocolReportController, /webui/reports/deliveryDownloadProtocolReport.html).
  Model "items": userEmails (the filter as posted), maxItems (most entries the page shows), reportInHtml (the report
  of DeliveryDownloadProtocolReportManager; GET shows every download), columnMetaData.
  Posts FILTER-1 (addresses separated by ";"); the downloads are GET ?download=pdf|csv&FILTER-1=...
--%>
<link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/reports.css']}">

<div class="row datarooms-monthly-report-filter-row" id="filter-row">
  <form class="form-inline" role="form" id="report-form" action="<c:url value=''/>" method="post"
        name="anticsrfparam" data-filter="${fn:escapeXml(items.userEmails)}">
    <input type="hidden" name="anticsrfparam"
           value="<%=RequestUtil.getCsrfToken(request)%>"/>
    <div class="row">
      <div class='input-group col-sm-8 col-md-8 text-center'>
        <div class="form-group dataroom-report-width-max">
          <input autocomplete="off" type="text" class="form-control"
                 id="report-autocomplete-user" name="<%=ReportUtil.FILTER1%>"
                 placeholder="<spring:message code="report.delivery.filterByUser.jsp"/>"
                 value="${fn:escapeXml(items.userEmails)}"/>
        </div>
      </div>
      <div class='col-sm-4 col-md-4'>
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
      <div class='col-md-10 col-sm-9 text-left'>
        <p class="help-block"><spring:message code="deliveryDownloadProtocolReport.hint.maxItems" arguments="${items.maxItems}"/></p>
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
        <spring:message code="deliveryDownloadProtocolReport.noResult.text"/>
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

    (window.initAutocomplete = function () {
      var RECIP_SPLIT_CHAR = ";";
      var input = $("#report-autocomplete-user");
      var settings = {};

      settings.url = "/api/1/user/search";

      settings.input = function (text) {
        if (text.indexOf(",") !== -1) {
          text = text.replace(/,/g, ";");
          input.val(text);
        }
        var recipients = text.split(RECIP_SPLIT_CHAR);
        return recipients[recipients.length - 1];
      };

      settings.output = function (text) {
        var recipients = input.val().split(RECIP_SPLIT_CHAR);
        var originalText = "";
        for (var i = 0; i < recipients.length - 1; i++) {
          originalText += recipients[i] + RECIP_SPLIT_CHAR;
        }
        return originalText + text + RECIP_SPLIT_CHAR;
      };

      settings.render = function (object, data) {
        var displayText = data.email;
        if (displayText.length > 35) {
          displayText = displayText.substring(0, 35) + "...";
        }
        object.text(displayText);
        object.attr("title", data.email);
        object.attr("result", data.email);
      };

      input.autocomplete(settings);
    })();

    $("#download-pdf").on("click", function () {
      $("#download-pdf").attr("href", buildUrlFor("<%=ReportUtil.PDFDOWNLOAD%>"));
    });

    $("#download-csv").on("click", function () {
      $("#download-csv").attr("href", buildUrlFor("<%=ReportUtil.CSVDOWNLOAD%>"));
    });

    <%-- the downloads take the filter of the shown report, not what was typed since --%>
    function buildUrlFor(download) {
      return "?download=" + encodeURIComponent(download)
        + "&<%=ReportUtil.FILTER1%>=" + encodeURIComponent($("#report-form").attr("data-filter"));
    }

    $(".tooltipInsert").tooltip({
      html: true,
      placement: "auto",
      animation: false
    });
  });
</script>
