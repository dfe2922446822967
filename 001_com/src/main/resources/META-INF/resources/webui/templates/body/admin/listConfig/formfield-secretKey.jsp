<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%--
  Field of a "secretKey" setting in form-configForm.jsp: a key is never written to the page nor changed here; the
  field shows only whether one is stored.
--%>
<c:if test="${not empty status.actualValue}"><c:out value="${password_obfuscation}"/></c:if>
