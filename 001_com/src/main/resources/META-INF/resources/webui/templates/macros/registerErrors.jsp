<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Lists the errors of the form with the id given as parameter formId: the model attribute "errors" (the
  BindingResult the controllers put there when a submit was refused). Each field error names its field in
  data-field, so a script of the page can mark the input.
--%>
<c:if test="${not empty errors and errors.errorCount > 0}">
  <ul class="form-errors alert alert-danger" id="<c:out value='${param.formId}'/>-errors" data-form="<c:out value='${param.formId}'/>">
    <c:forEach items="${errors.globalErrors}" var="error">
      <li class="error"><spring:message message="${error}" htmlEscape="true"/></li>
    </c:forEach>
    <c:forEach items="${errors.fieldErrors}" var="error">
      <li class="error" data-field="<c:out value='${error.field}'/>"><spring:message message="${error}" htmlEscape="true"/></li>
    </c:forEach>
  </ul>
</c:if>
