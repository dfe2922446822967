<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  Field of a "password" setting in form-configForm.jsp: a stored password is never written to the page; the field holds
  the mask password_obfuscation instead, which ConfigFormController reads as "unchanged".
--%>
<c:choose>
  <c:when test="${propertyDef.readOnly}">
    <c:out value="${password_obfuscation}"/>
  </c:when>
  <c:otherwise>
    <input type="password" class="form-control" autocomplete="new-password"
           name="<esapi:encodeForHTMLAttribute>${status.expression}</esapi:encodeForHTMLAttribute>"
           value="<c:out value='${empty status.value ? "" : password_obfuscation}'/>"
           ${param.readOnly eq 'true' ? 'readonly' : ''} ${param.formFieldDisabled eq 'true' ? 'disabled' : ''}/>
  </c:otherwise>
</c:choose>
