<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  The configuration groups the logged-in administrator may change (ListConfigController): "groups" holds their
  definitions, sorted by their translated names. Each opens the configuration form of the group
  (configForm.html?editGroup=<group name>).
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>

<h2><strong><spring:message code="admin.config.title"/></strong></h2>
<p><spring:message code="admin.config.description"/></p>

<c:choose>
  <c:when test="${empty groups}">
    <table class="welcomeMessage">
      <tr class="empty">
        <td><spring:message code="basic.msg.empty_list_row"/></td>
      </tr>
    </table>
  </c:when>
  <c:otherwise>
    <ul id="configGroups" class="list-group">
      <c:forEach items="${groups}" var="group">
        <li class="list-group-item">
          <a href="${ctx}/webui/admin/configForm.html?editGroup=${esapi:encodeForURL(group.name)}"><spring:message code="${group.name}" text="${group.name}" htmlEscape="true"/></a>
        </li>
      </c:forEach>
    </ul>
  </c:otherwise>
</c:choose>
