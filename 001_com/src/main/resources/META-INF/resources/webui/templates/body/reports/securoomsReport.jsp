<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.dravanix.server.util.ReportUtil" %>
<%@ page import="com.dravanix.server.util.RequestUtil" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  SecuRooms report (SecuroomsReportController via DefaultReportController, /webui/reports/securoomsReport.html).
  Model "items": firstLoad, columnMetaData (the columns to sort by), sortingDirections (ASCENDING/DESCENDING -> text),
  sortingDirection and sortingDirectionKey (the chosen order), columnForSorting and columnForSortingField (the chosen
  column), startDate and endDate (unused: the report holds every data room); after a post also reportInHtml (one page
  of the report of SecuroomReportManager), currentPage, totalPages and totalItems.
  Posts PAGENUMBER (from 1; the button that was pressed), SORTING-ORDER, SORTING-DIRECTION-KEY, COLUMN-TO-BE-SORTED and
  COLUMN-FOR-SORTING-FIELD; the download is GET ?download=csv&SORTING-DIRECTION-KEY=...&COLUMN-FOR-SORTING-FIELD=...
  (no PDF).
--%>
<link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/reports.css']}">

<div class="row datarooms-monthly-report-filter-row" id="filter-row">
  <form class="form-inline" role="form" id="report-form" action="<c:url value=''/>" method="post"
        name="anticsrfparam">
    <input type="hidden" name="anticsrfparam"
           value="<%=RequestUtil.getCsrfToken(request)%>"/>
    <div class="row">
      <c:if test="${not empty items.columnMetaData}">
        <div class="btn-group col-md-4 col-sm-6">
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
      <div class="btn-group col-md-4 col-sm-6">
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
      <div class='col-sm-12 col-md-4'>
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
          <span class="pageLabel"><spring:message code="securoomsReport.pager.page"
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
        <spring:message code="securoomsReport.jumbotron.title"/>
      </h1>
      <p class="datarooms-monthly-landingJumbo-padding-t25">
        <spring:message code="securoomsReport.jumbotron.text"/>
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
      return "?download=" + encodeURIComponent(download)
        + "&<%=ReportUtil.SORTINGDIRECTIONKEY%>=" + encodeURIComponent($('[name=<%=ReportUtil.SORTINGDIRECTIONKEY%>]').val())
        + "&<%=ReportUtil.COLUMNFORSORTINGFIELD%>=" + encodeURIComponent($('[name=<%=ReportUtil.COLUMNFORSORTINGFIELD%>]').val());
    }

    $(".tooltipInsert").tooltip({
      html: true,
      placement: "auto",
      animation: false
    });
  });
</script>
