<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Pager of the list pages (patchwork include "pagerTemplate" of the layout "pagingList"). BasePagingListController
  counts the entries into totalCount and loads one page of items when loadListData is given: page (zero-based) and
  limit (15 unless given), with the search, orderBy and order of the current request kept. The links reload the
  current page with the chosen page of items.
--%>
<c:set var="pagerLimit" value="${empty param.limit ? 15 : param.limit}"/>
<c:set var="pagerPage" value="${empty param.page ? 0 : param.page}"/>
<c:set var="pagerLastPage" value="${(totalCount - 1 - (totalCount - 1) % pagerLimit) div pagerLimit}"/>
<c:if test="${totalCount > 0}">
  <nav class="pager">
    <span class="pageLabel"><c:out value="${totalCount}"/></span>
    <ul class="pagination">
      <c:forEach begin="0" end="${pagerLastPage}" var="pageNumber">
        <c:url var="pageUrl" value="">
          <c:param name="loadListData" value="true"/>
          <c:param name="page" value="${pageNumber}"/>
          <c:param name="limit" value="${pagerLimit}"/>
          <c:if test="${not empty param.search}"><c:param name="search" value="${param.search}"/></c:if>
          <c:if test="${not empty param.orderBy}"><c:param name="orderBy" value="${param.orderBy}"/></c:if>
          <c:if test="${not empty param.order}"><c:param name="order" value="${param.order}"/></c:if>
        </c:url>
        <li class="${pageNumber == pagerPage ? 'active' : ''}"><a href="<c:out value='${pageUrl}'/>">${pageNumber + 1}</a></li>
      </c:forEach>
    </ul>
  </nav>
</c:if>
