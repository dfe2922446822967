<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.dravanix.server.util.ReportUtil" %>
<%@ page import="com.dravanix.server.util.RequestUtil" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  File activity report (FileActivityReportController via DefaultReportController, /webui/reports/fileActivityReport.html).
  Model "items": firstLoad, startDate and endDate (milliseconds, 0 when not chosen), columnMetaData (the columns to
  sort by; none for this report, which is always ordered by date), sortingDirections (ASCENDING/DESCENDING -> text),
  sortingDirection and sortingDirectionKey (the chosen order), columnForSorting and columnForSortingField (the chosen
  column); after a post also reportInHtml (one page of the report of ActivityReportManager), currentPage, totalPages
  and totalItems.
  Posts PAGENUMBER (from 1; the button that was pressed), STARTDATE and ENDDATE (UTC seconds), SORTING-ORDER,
  SORTING-DIRECTION-KEY, COLUMN-TO-BE-SORTED and COLUMN-FOR-SORTING-FIELD; the download is
  GET ?download=csv&STARTDATE=...&ENDDATE=...&SORTING-DIRECTION-KEY=...&COLUMN-FOR-SORTING-FIELD=... (no PDF).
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
      <c:if test="${not empty items.columnMetaData}">
        <div class="btn-group col-md-2 col-sm-6">
          <button type="button" class="btn btn-default dropdown-toggle" data-toggle="dropdown" id="dropdown-criteria">
            <span class="selection"><c:choose><c:when test="${empty items.columnForSorting}"><spring:message
              code="report.buttonSortBy.jsp"/></c:when><c:otherwise><c:out value="${items.columnForSorting}"/></c:otherwise></c:choose></span>
            <span class="caret"></span></button>
          <ul class="dropdown-menu report-dropdown" data-button="#dropdown-criteria"
              data-text-input="<%=ReportUtil.COLUMNTOBESORTED%>" data-key-input="<%=ReportUtil.COLUMNFORSORTINGFIELD%>">
            <c:forEach items="${items.columnMetaData}" var="column">
              <li><a href="#" data-key="${fn:escapeXml(column.field)}"><spring:message code="${column.messageCodeButtonJSP}"/></a></li>
            </c:forEach>
          </ul>
        </div>
      </c:if>
      <div class="btn-group col-md-2 col-sm-6">
        <button type="button" class="btn btn-default dropdown-toggle" data-toggle="dropdown" id="dropdown-direction">
          <span class="selection"><c:choose><c:when test="${empty items.sortingDirectionKey}"><spring:message
            code="report.buttonOrder.jsp"/></c:when><c:otherwise><c:out value="${items.sortingDirection}"/></c:otherwise></c:choose></span>
          <span class="caret"></span></button>
        <ul class="dropdown-menu report-dropdown" data-button="#dropdown-direction"
            data-text-input="<%=ReportUtil.SORTINGORDER%>" data-key-input="<%=ReportUtil.SORTINGDIRECTIONKEY%>">
          <c:forEach items="${items.sortingDirections}" var="direction">
            <li><a href="#" data-key="${fn:escapeXml(direction.key)}"><c:out value="${direction.value}"/></a></li>
          </c:forEach>
        </ul>
      </div>
      <input type="hidden" name="<%=ReportUtil.COLUMNTOBESORTED%>" value="${fn:escapeXml(items.columnForSorting)}"/>
      <input type="hidden" name="<%=ReportUtil.COLUMNFORSORTINGFIELD%>" value="${fn:escapeXml(items.columnForSortingField)}"/>
      <input type="hidden" name="<%=ReportUtil.SORTINGORDER%>" value="${fn:escapeXml(items.sortingDirection)}"/>
      <input type="hidden" name="<%=ReportUtil.SORTINGDIRECTIONKEY%>" value="${fn:escapeXml(items.sortingDirectionKey)}"/>
      <div class='col-sm-12 col-md-2'>
        <button type="submit" class="btn btn-default btn-lg btn-block" name="<%=ReportUtil.PAGENUMBER%>" value="1">
          <spring:message code="report.buttonRefresh.jsp"/></button>
      </div>
    </div>
    <div class="row text-center datarooms-monthly-report-row">
      <div class='col-md-2 col-sm-3 hidden' id="downloadButtons">
        <div class="btn-group open tooltipInsert center-block"
             title="<spring:message code="reports.hint.csvdownload"/>">
          <a class="btn" id="download-csv" href="#">
            <em class="fa fa-file-csv fa-2x datarooms-monthly-download-csv-font"></em> </a>
        </div>
      </div>
      <c:if test="${items.totalPages > 1}">
        <div class='col-md-10 col-sm-9 hidden' id="pager">
          <button type="submit" class="btn btn-default" name="<%=ReportUtil.PAGENUMBER%>"
                  value="${items.currentPage - 1}" ${items.currentPage <= 1 ? 'disabled' : ''}>&lsaquo;</button>
          <span class="pageLabel"><spring:message code="fileActivityReport.pager.page"
                                                  arguments="${items.currentPage},${items.totalPages}"/></span>
          <button type="submit" class="btn btn-default" name="<%=ReportUtil.PAGENUMBER%>"
                  value="${items.currentPage + 1}" ${items.currentPage >= items.totalPages ? 'disabled' : ''}>&rsaquo;</button>
        </div>
      </c:if>
    </div>
  </form>
</div>

<div class="row hidden datarooms-monthly-landingJumbo" id="landingJumbo">
  <div class="col-sm-12">
    <div class="jumbotron datarooms-monthly-landingJumbo-padding">
      <h1>
        <spring:message code="fileActivityReport.jumbotron.title"/>
      </h1>
      <p class="datarooms-monthly-landingJumbo-padding-t25">
        <spring:message code="fileActivityReport.jumbotron.text"/>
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
      $("#pager").removeClass('hidden');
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

    <%-- a chosen entry becomes the text of its drop-down; its text and key go into the hidden fields --%>
    $(".report-dropdown a").on("click", function (event) {
      event.preventDefault();
      var menu = $(this).closest(".report-dropdown");
      var text = $(this).text().trim();
      $(menu.attr("data-button")).find(".selection").text(text);
      $('[name=' + menu.attr("data-text-input") + ']').val(text);
      $('[name=' + menu.attr("data-key-input") + ']').val($(this).attr("data-key"));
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
        + "&<%=ReportUtil.SORTINGDIRECTIONKEY%>=" + encodeURIComponent($('[name=<%=ReportUtil.SORTINGDIRECTIONKEY%>]').val())
        + "&<%=ReportUtil.COLUMNFORSORTINGFIELD%>=" + encodeURIComponent($('[name=<%=ReportUtil.COLUMNFORSORTINGFIELD%>]').val());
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
