<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  User groups in the order of their rank (ListUserGroupsController). The page itself gets only totalCount and
  loggedInUserIsAllowedToCreateGroups; all groups come as "items" with loadListData (without a page parameter the
  controller returns every group), which a script of the page fetches. "Move up" gives a group the rank of the
  group above it (targetUuid, movedUuid); deleting posts action=delete and uuid.
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="listUserGroupsUrl" value="${ctx}/webui/admin/listUserGroups.html"/>
<spring:message code="admin.groups.delete.confirm" javaScriptEscape="true" var="confirmDelete"/>

<c:if test="${empty param.loadListData}">
  <script id="ListUserGroupsScriptOne" type="text/javascript">
    // The page itself holds no groups: they are taken from this page with loadListData.
    document.addEventListener("DOMContentLoaded", function () {
      var rows = document.querySelector("table#userGroups tbody");
      if (rows === null || rows.children.length > 0) {
        return;
      }
      fetch("<esapi:encodeForJavaScript>${listUserGroupsUrl}</esapi:encodeForJavaScript>?loadListData=true&suppressCount=true",
        {credentials: "same-origin"})
        .then(function (response) {
          return response.text();
        })
        .then(function (html) {
          new DOMParser().parseFromString(html, "text/html").querySelectorAll("table#userGroups tbody > tr")
            .forEach(function (row) {
              rows.appendChild(document.importNode(row, true));
            });
        });
    });
  </script>
</c:if>

<h2><strong><spring:message code="admin.groups.title"/></strong></h2>
<p><spring:message code="admin.groups.description"/></p>

<c:if test="${loggedInUserIsAllowedToCreateGroups}">
  <div class="text-right">
    <a class="btn btn-primary" href="${ctx}/webui/admin/editUserGroup.html?userGroupUuid=new"><spring:message code="admin.groups.new"/></a>
  </div>
</c:if>

<c:choose>
  <c:when test="${(not empty totalCount and totalCount == 0) or (not empty param.loadListData and empty items)}">
    <table class="welcomeMessage pagingTable">
      <tr class="empty">
        <td><spring:message code="basic.msg.empty_list_row"/></td>
      </tr>
    </table>
  </c:when>
  <c:otherwise>
    <table id="userGroups" class="table table-striped table-hover">
      <thead>
      <tr>
        <th><spring:message code="admin.groups.name"/></th>
        <th><spring:message code="description"/></th>
        <th></th>
      </tr>
      </thead>
      <tbody>
      <c:forEach items="${items}" var="group" varStatus="groupLoop">
        <c:set var="editGroupUrl" value="${ctx}/webui/admin/editUserGroup.html?userGroupUuid=${esapi:encodeForURL(group.uuid)}"/>
        <tr data-uuid="${fn:escapeXml(group.uuid)}">
          <td><a href="${fn:escapeXml(editGroupUrl)}"><c:choose><c:when test="${group.systemGroup}"><spring:message code="groupType.${group.name}" text="${group.name}"/></c:when><c:otherwise><c:out value="${group.name}"/></c:otherwise></c:choose></a></td>
          <td><c:out value="${group.description}"/></td>
          <td class="text-right">
            <c:if test="${not groupLoop.first}">
              <a class="btn btn-default btn-xs"
                 href="${listUserGroupsUrl}?loadListData=true&amp;targetUuid=${esapi:encodeForURL(previousGroup.uuid)}&amp;movedUuid=${esapi:encodeForURL(group.uuid)}"><spring:message code="admin.groups.moveUp"/></a>
            </c:if>
            <a class="btn btn-default btn-xs" href="${fn:escapeXml(editGroupUrl)}"><spring:message code="admin.edit"/></a>
            <c:if test="${not group.fixedGroup and not group.systemGroup}">
              <form method="post" action="${listUserGroupsUrl}" style="display: inline;"
                    onsubmit="return confirm('${fn:escapeXml(confirmDelete)}');">
                <input type="hidden" name="action" value="delete"/>
                <input type="hidden" name="uuid" value="${fn:escapeXml(group.uuid)}"/>
                <input type="hidden" name="loadListData" value="true"/>
                <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
                <button type="submit" class="btn btn-danger btn-xs"><spring:message code="admin.delete"/></button>
              </form>
            </c:if>
          </td>
        </tr>
        <c:set var="previousGroup" value="${group}"/>
      </c:forEach>
      </tbody>
    </table>
  </c:otherwise>
</c:choose>
