<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%-- Field of a "text" setting in form-configForm.jsp: a text area. --%>
<c:choose>
  <c:when test="${propertyDef.readOnly}">
    <esapi:encodeForHTML>${propertyDef.defaultValue}</esapi:encodeForHTML>
  </c:when>
  <c:otherwise>
    <form:textarea path="${status.expression}" class="form-control" rows="5" readonly="${param.readOnly}" disabled="${param.formFieldDisabled}"/>
  </c:otherwise>
</c:choose>
