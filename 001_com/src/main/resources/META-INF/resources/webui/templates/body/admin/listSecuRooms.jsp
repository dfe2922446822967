<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  All data rooms (ListSecuRoomsController, a BasePagingListController). Without loadListData the page gets only
  totalCount; with loadListData (and page, limit, search) a page of data rooms comes as "items"
  (DataroomAdminConsoleInfo records, read through their accessor methods), and the pager (patchwork include
  "pagerTemplate") links the pages. Deleting posts action=delete and the data room id as uuid; a new owner is chosen
  on editDataroom.html?dataroomId=.
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="listSecuRoomsUrl" value="${ctx}/webui/admin/listSecuRooms.html"/>
<spring:message code="admin.securooms.delete.confirm" javaScriptEscape="true" var="confirmDelete"/>

<h2><strong><spring:message code="admin.securooms.title"/></strong></h2>
<p><spring:message code="admin.securooms.description"/></p>

<form class="form-inline" method="get" action="${listSecuRoomsUrl}">
  <input type="hidden" name="loadListData" value="true"/>
  <input type="text" class="form-control" name="search" value="${fn:escapeXml(param.search)}"
         placeholder="<spring:message code="admin.search"/>"/>
  <button type="submit" class="btn btn-default"><spring:message code="admin.search"/></button>
</form>

<c:choose>
  <c:when test="${empty param.loadListData and totalCount > 0}">
    <p><a href="${listSecuRoomsUrl}?loadListData=true&amp;page=0<c:if test="${not empty param.search}">&amp;search=${esapi:encodeForURL(param.search)}</c:if>"><spring:message code="admin.list.show"/></a></p>
  </c:when>
  <c:when test="${(not empty totalCount and totalCount == 0) or empty items}">
    <table class="welcomeMessage pagingTable">
      <tr class="empty">
        <td><spring:message code="basic.msg.empty_list_row"/></td>
      </tr>
    </table>
  </c:when>
  <c:otherwise>
    <table id="secuRooms" class="table table-striped table-hover pagingTable">
      <thead>
      <tr>
        <th><spring:message code="report.securoom.column.1"/></th>
        <th><spring:message code="report.securoom.column.2"/></th>
        <th><spring:message code="report.securoom.column.5"/></th>
        <th><spring:message code="report.securoom.column.10"/></th>
        <th><spring:message code="report.securoom.column.11"/></th>
        <th><spring:message code="report.securoom.column.6"/></th>
        <th></th>
      </tr>
      </thead>
      <tbody>
      <c:forEach items="${items}" var="dataroom">
        <c:set var="dataroomId" value="${dataroom.dataroomId()}"/>
        <tr>
          <td><c:out value="${dataroom.dataroomName()}"/></td>
          <td><spring:message code="${dataroom.encrypted() ? 'report.securoom.encrypted.yes' : 'report.securoom.encrypted.no'}"/></td>
          <td><c:out value="${dataroom.numberOfMembers()}"/></td>
          <td><c:out value="${dataroom.numberOfFiles()}"/></td>
          <td><fmt:formatNumber value="${dataroom.totalFileSize() / 1048576}" maxFractionDigits="1"/> MB</td>
          <td>
            <c:forEach items="${dataroom.owners()}" var="owner" varStatus="ownerLoop">
              <c:out value="${owner}"/><c:if test="${not ownerLoop.last}">, </c:if>
            </c:forEach>
          </td>
          <td class="text-right">
            <a class="btn btn-default btn-xs" href="${ctx}/webui/admin/editDataroom.html?dataroomId=${esapi:encodeForURL(dataroomId)}"><spring:message code="admin.securooms.newOwner"/></a>
            <form method="post" action="${listSecuRoomsUrl}" style="display: inline;"
                  onsubmit="return confirm('${fn:escapeXml(confirmDelete)}');">
              <input type="hidden" name="action" value="delete"/>
              <input type="hidden" name="loadListData" value="true"/>
              <c:forEach items="${['page', 'limit', 'search']}" var="kept">
                <c:if test="${not empty param[kept]}"><input type="hidden" name="${kept}" value="${fn:escapeXml(param[kept])}"/></c:if>
              </c:forEach>
              <input type="hidden" name="uuid" value="${fn:escapeXml(dataroomId)}"/>
              <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
              <button type="submit" class="btn btn-danger btn-xs"><spring:message code="admin.delete"/></button>
            </form>
          </td>
        </tr>
      </c:forEach>
      </tbody>
    </table>
  </c:otherwise>
</c:choose>

<jsp:include page="${layout.includes['pagerTemplate']}"/>
