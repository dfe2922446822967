<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.dravanix.server.util.ReportUtil" %>
<%@ page import="com.dravanix.server.util.RequestUtil" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  Monthly delivery report (DeliveryMonthlyReportController, /webui/reports/deliveryMonthlyReport.html).
  Model "items": firstLoad, startDate and endDate (milliseconds, 0 on the first load), columnMetaData (the columns,
  offered to sort by), filterDirection (the texts of ascending and descending), criteriaFilter and directionFilter
  (the texts shown in the two drop-downs: the chosen ones, or "Sort by" and "Order" on the first load),
  reportInHtml (the report of DeliveryMonthlyReportManager, after a post).
  Posts STARTDATE and ENDDATE (UTC seconds, both required), SORTING-ORDER and COLUMN-TO-BE-SORTED (the texts of the
  drop-downs; the order is required); the downloads are GET ?download=pdf|csv with the same four parameters.
--%>
<link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/reports.css']}">

<div class="row datarooms-monthly-report-filter-row" id="filter-row">
  <form class="form-inline" role="form" id="report-form" action="<c:url value=''/>" method="post"
        name="anticsrfparam">
    <input type="hidden" name="anticsrfparam"
           value="<%=RequestUtil.getCsrfToken(request)%>"/>
    <div class="row">
      <div class='input-group date col-md-3 col-sm-12' id='datetimepicker1'
           onkeydown="return false">
        <input placeholder="Start" id="date1" type='text' class="form-control"
               name="date1"/><span class="input-group-addon"> <span
        class="glyphicon glyphicon-calendar"></span>
				</span> <input type="hidden" name="<%=ReportUtil.STARTDATE%>"/>
      </div>
      <div class='input-group date col-md-3 col-sm-12' id='datetimepicker2'
           onkeydown="return false">
        <input placeholder="Ende" id="date2" type='text' class="form-control" name="date2"/>
        <span class="input-group-addon"> <span
          class="glyphicon glyphicon-calendar"></span>
				</span> <input type="hidden" name="<%=ReportUtil.ENDDATE%>"/>
      </div>
      <div class="btn-group col-md-2 col-sm-6">
        <button type="button" class="btn btn-default dropdown-toggle" data-toggle="dropdown"
                id="dropdown-criteria"><span class="selection"><c:out value="${items.criteriaFilter}"/></span> <span class="caret"></span></button>
        <ul class="dropdown-menu report-dropdown" data-button="#dropdown-criteria"
            data-input="<%=ReportUtil.COLUMNTOBESORTED%>">
          <c:forEach items="${items.columnMetaData}" var="column">
            <li><a href="#"><spring:message code="${column.messageCodeButtonJSP}"/></a></li>
          </c:forEach>
        </ul>
        <input type="hidden" name="<%=ReportUtil.COLUMNTOBESORTED%>" value="${fn:escapeXml(items.criteriaFilter)}"/>
      </div>
      <div class="btn-group col-md-2 col-sm-6">
        <button type="button" class="btn btn-default dropdown-toggle" data-toggle="dropdown"
                id="dropdown-direction"><span class="selection"><c:out value="${items.directionFilter}"/></span> <span class="caret"></span></button>
        <ul class="dropdown-menu report-dropdown" data-button="#dropdown-direction"
            data-input="<%=ReportUtil.SORTINGORDER%>">
          <c:forEach items="${items.filterDirection}" var="direction">
            <li><a href="#"><c:out value="${direction}"/></a></li>
          </c:forEach>
        </ul>
        <input type="hidden" name="<%=ReportUtil.SORTINGORDER%>" value="${fn:escapeXml(items.directionFilter)}"/>
      </div>
      <div class='col-sm-12 col-md-2'>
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
        <spring:message code="deliveryMonthlyReport.jumbotron.title"/>
      </h1>
      <p class="datarooms-monthly-landingJumbo-padding-t25">
        <spring:message code="deliveryMonthlyReport.jumbotron.text"/>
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
        <spring:message code="report.noResult.jumbotron.text"/>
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

    function getStartDate() {
      var startDate = <c:out value="${items.startDate}"/>;
      return DRAVANIX.ReportingUtil.getDate(startDate, "start");
    }

    function getEndDate() {
      var endDate = <c:out value="${items.endDate}"/>;
      return DRAVANIX.ReportingUtil.getDate(endDate, "end");
    }

    <%-- a chosen entry becomes the text of its drop-down and the value of its hidden field --%>
    $(".report-dropdown a").on("click", function (event) {
      event.preventDefault();
      var menu = $(this).closest(".report-dropdown");
      var text = $(this).text().trim();
      $(menu.attr("data-button")).find(".selection").text(text);
      $('[name=' + menu.attr("data-input") + ']').val(text);
    });

    $("#download-pdf").on("click", function () {
      $("#download-pdf").attr("href", buildUrlFor("<%=ReportUtil.PDFDOWNLOAD%>"));
    });

    $("#download-csv").on("click", function () {
      $("#download-csv").attr("href", buildUrlFor("<%=ReportUtil.CSVDOWNLOAD%>"));
    });

    function buildUrlFor(download) {
      var startDate = DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker("#datetimepicker1", "minute", "start");
      var endDate = DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker("#datetimepicker2", "minute", "end");
      return "?download=" + encodeURIComponent(download)
        + "&<%=ReportUtil.STARTDATE%>=" + encodeURIComponent(startDate)
        + "&<%=ReportUtil.ENDDATE%>=" + encodeURIComponent(endDate)
        + "&<%=ReportUtil.SORTINGORDER%>=" + encodeURIComponent(DRAVANIX.ReportingUtil.getSelectionFromDropDown("#dropdown-direction"))
        + "&<%=ReportUtil.COLUMNTOBESORTED%>=" + encodeURIComponent(DRAVANIX.ReportingUtil.getSelectionFromDropDown("#dropdown-criteria"));
    }

    $(".tooltipInsert").tooltip({
      html: true,
      placement: "auto",
      animation: false
    });

    $('#datetimepicker1').datetimepicker({
      locale: '<webui:selectedLanguage/>',
      defaultDate: getStartDate(),
      widgetPositioning: {
        horizontal: 'auto',
        vertical: 'bottom'
      }
    });

    $('#datetimepicker2').datetimepicker({
      locale: '<webui:selectedLanguage/>',
      defaultDate: getEndDate(),
      widgetPositioning: {
        horizontal: 'auto',
        vertical: 'bottom'
      }
    });

    $("#datetimepicker1").on("dp.change", function (e) {
      $('#datetimepicker2').data("DateTimePicker").minDate(e.date);
      $('[name=<%=ReportUtil.STARTDATE%>]').val(DRAVANIX.ReportingUtil.convertToUtcTime(moment(e.date).startOf('minute')));
    });

    $("#datetimepicker2").on("dp.change", function (e) {
      $('#datetimepicker1').data("DateTimePicker").maxDate(e.date);
      $('[name=<%=ReportUtil.ENDDATE%>]').val(DRAVANIX.ReportingUtil.convertToUtcTime(moment(e.date).endOf('minute')));
    });

    <%-- filled once on load, so a form posted without touching the pickers carries the default dates --%>
    $('[name=<%=ReportUtil.STARTDATE%>]').val(DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker("#datetimepicker1", "minute", "start"));
    $('[name=<%=ReportUtil.ENDDATE%>]').val(DRAVANIX.ReportingUtil.getUtcTimeFromTimePicker("#datetimepicker2", "minute", "end"));
  });
</script>
