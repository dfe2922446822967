<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%-- Field of a "color" setting in form-configForm.jsp: the browser's colour picker, the value a "#rrggbb" string. --%>
<c:choose>
  <c:when test="${propertyDef.readOnly}">
    <esapi:encodeForHTML>${propertyDef.defaultValue}</esapi:encodeForHTML>
  </c:when>
  <c:otherwise>
    <form:input path="${status.expression}" type="color" class="form-control" readonly="${param.readOnly}" disabled="${param.formFieldDisabled}"/>
  </c:otherwise>
</c:choose>
