<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  The web client (/webui/client.html, default controller "client"), reached from links in e-mails with the
  parameters activeTab (datarooms with nodeUUID, changePassword). Its applications are the Vue apps; this page leads
  to the one the link means.
--%>
<h2><spring:message code="client.headline"/></h2>
<ul class="client-links">
  <c:choose>
    <c:when test="${param.activeTab eq 'datarooms'}">
      <li><a href="${baseUrl}/securooms"><spring:message code="client.link.datarooms"/></a></li>
    </c:when>
    <c:when test="${param.activeTab eq 'changePassword'}">
      <li><a href="${link['mySettings']}"><spring:message code="client.link.changePassword"/></a></li>
    </c:when>
  </c:choose>
  <li><a href="${baseUrl}/secumails/inbox"><spring:message code="index.link.secumails"/></a></li>
</ul>
