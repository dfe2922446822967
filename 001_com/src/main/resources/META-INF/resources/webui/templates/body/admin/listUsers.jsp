<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  User list (ListUsersController, a BasePagingListController). Without loadListData the page gets only totalCount;
  with loadListData (and page, limit, search) a page of users comes as "items", and the pager (patchwork include
  "pagerTemplate") links the pages. Deleting posts action=delete and uuid back to this URL.
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="listUsersUrl" value="${ctx}/webui/admin/listUsers.html"/>
<spring:message code="admin.users.delete.confirm" javaScriptEscape="true" var="confirmDelete"/>

<h2><strong><spring:message code="admin.users.title"/></strong></h2>
<p><spring:message code="admin.users.description"/></p>

<div class="row">
  <form class="form-inline col-md-8" method="get" action="${listUsersUrl}">
    <input type="hidden" name="loadListData" value="true"/>
    <input type="text" class="form-control" name="search" value="${fn:escapeXml(param.search)}"
           placeholder="<spring:message code="admin.search"/>"/>
    <button type="submit" class="btn btn-default"><spring:message code="admin.search"/></button>
  </form>
  <div class="col-md-4 text-right">
    <a class="btn btn-primary" href="${ctx}/webui/admin/createOrEditUser.html?action=new"><spring:message code="admin.users.new"/></a>
  </div>
</div>

<c:choose>
  <c:when test="${empty param.loadListData and totalCount > 0}">
    <p><a href="${listUsersUrl}?loadListData=true&amp;page=0<c:if test="${not empty param.search}">&amp;search=${esapi:encodeForURL(param.search)}</c:if>"><spring:message code="admin.list.show"/></a></p>
  </c:when>
  <c:when test="${(not empty totalCount and totalCount == 0) or empty items}">
    <table class="welcomeMessage pagingTable">
      <tr class="empty">
        <td><spring:message code="basic.msg.empty_list_row"/></td>
      </tr>
    </table>
  </c:when>
  <c:otherwise>
    <table id="users" class="table table-striped table-hover pagingTable">
      <thead>
      <tr>
        <th id="username"><spring:message code="username"/></th>
        <th id="email"><spring:message code="admin.users.email"/></th>
        <th id="name"><spring:message code="admin.users.name"/></th>
        <th id="groups"><spring:message code="admin.users.groups"/></th>
        <th id="enabled"><spring:message code="active"/></th>
        <th id="lastLogin"><spring:message code="admin.users.lastLogin"/></th>
        <th></th>
      </tr>
      </thead>
      <tbody>
      <c:forEach items="${items}" var="user">
        <c:set var="editUserUrl" value="${ctx}/webui/admin/createOrEditUser.html?userUuid=${esapi:encodeForURL(user.uuid)}"/>
        <tr data-uuid="${fn:escapeXml(user.uuid)}" data-label="${fn:escapeXml(user.email)}">
          <td><a href="${fn:escapeXml(editUserUrl)}"><c:out value="${user.username}"/></a></td>
          <td><c:out value="${user.email}"/></td>
          <td><c:out value="${user.firstName} ${user.lastName}"/></td>
          <td>
            <c:forEach items="${user.groups}" var="group" varStatus="groupLoop">
              <c:choose><c:when test="${group.systemGroup}"><spring:message code="groupType.${group.name}" text="${group.name}"/></c:when><c:otherwise><c:out value="${group.name}"/></c:otherwise></c:choose><c:if test="${not groupLoop.last}">, </c:if>
            </c:forEach>
          </td>
          <td><spring:message code="${user.enabled ? 'admin.yes' : 'admin.no'}"/></td>
          <td><c:if test="${not empty user.lastLogin}"><c:out value="${webui:formatDate(user.lastLogin)}"/></c:if></td>
          <td class="text-right">
            <a class="btn btn-default btn-xs" href="${fn:escapeXml(editUserUrl)}"><spring:message code="admin.edit"/></a>
            <c:if test="${not user.systemUser and user.uuid != loggedInUser.uuid}">
              <form method="post" action="${listUsersUrl}" style="display: inline;"
                    onsubmit="return confirm('${fn:escapeXml(confirmDelete)}');">
                <input type="hidden" name="action" value="delete"/>
                <input type="hidden" name="loadListData" value="true"/>
                <c:forEach items="${['page', 'limit', 'search']}" var="kept">
                  <c:if test="${not empty param[kept]}"><input type="hidden" name="${kept}" value="${fn:escapeXml(param[kept])}"/></c:if>
                </c:forEach>
                <input type="hidden" name="uuid" value="${fn:escapeXml(user.uuid)}"/>
                <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
                <button type="submit" class="btn btn-danger btn-xs"><spring:message code="admin.delete"/></button>
              </form>
            </c:if>
          </td>
        </tr>
      </c:forEach>
      </tbody>
    </table>
  </c:otherwise>
</c:choose>

<jsp:include page="${layout.includes['pagerTemplate']}"/>
