<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%-- Field of a "boolean" setting in form-configForm.jsp: yes or no, always posted, so "no" is saved as false. --%>
<c:choose>
  <c:when test="${propertyDef.readOnly}">
    <esapi:encodeForHTML>${propertyDef.defaultValue}</esapi:encodeForHTML>
  </c:when>
  <c:otherwise>
    <form:select path="${status.expression}" class="form-control" readonly="${param.readOnly}" disabled="${param.formFieldDisabled}">
      <form:option value="true"><spring:message code="yes"/></form:option>
      <form:option value="false"><spring:message code="no"/></form:option>
    </form:select>
  </c:otherwise>
</c:choose>
