<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%-- Start page "/" (view controller "index"): the way into the applications of the server. --%>
<h2><spring:message code="index.headline"/></h2>
<ul class="index-links">
  <li><a href="${baseUrl}/secumails/inbox"><spring:message code="index.link.secumails"/></a></li>
  <li><a href="${baseUrl}/login"><spring:message code="index.link.login"/></a></li>
</ul>
