<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%-- Access denied (AccessDeniedController, the accessDeniedUrl of the security chain): no model of its own. --%>
<div class="alert alert-danger access-denied">
  <h2><spring:message code="accessDenied"/></h2>
  <p><spring:message code="accessDenied.description"/></p>
</div>
<p><a class="btn btn-default" href="${baseUrl}/secumails/inbox"><spring:message code="back"/></a></p>
