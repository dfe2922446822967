<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  Field of a "stringArray" setting in form-configForm.jsp: the entries separated by commas, the string form that
  StringArrayConfigType reads back. c:forEach goes through the entries of the stored array as well as through the
  comma separated string of a posted value that is shown again.
--%>
<c:choose>
  <c:when test="${propertyDef.readOnly}">
    <esapi:encodeForHTML>${propertyDef.defaultValue}</esapi:encodeForHTML>
  </c:when>
  <c:otherwise>
    <c:set var="entries"><c:forEach items="${status.actualValue}" var="entry" varStatus="loop"><c:out value="${entry}"/>${loop.last ? '' : ','}</c:forEach></c:set>
    <input type="text" class="form-control" autocomplete="off"
           name="<esapi:encodeForHTMLAttribute>${status.expression}</esapi:encodeForHTMLAttribute>"
           value="${entries}"
           ${param.readOnly eq 'true' ? 'readonly' : ''} ${param.formFieldDisabled eq 'true' ? 'disabled' : ''}/>
  </c:otherwise>
</c:choose>
