<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Creating the SecuPass (SetSecuPassController, command setSecuPassBean = SecuPassFormBean): the key pair is made in
  the browser (by the stand-in /webjars/secumails/setSecuPass.js, see the README), which posts the public key
  (pemFormattedPublicKey), the private key encrypted with the SecuPass (encryptedPrivateKey) and the salt of that
  encryption; the SecuPass itself is never posted, so its inputs have no name. Model: secuPassPolicyRegex,
  secuPassPolicyHint, errors.
--%>
<h2><spring:message code="setSecuPass.headline"/></h2>
<p><spring:message code="setSecuPass.text"/></p>
<jsp:include page="/webui/templates/macros/registerErrors.jsp">
  <jsp:param name="formId" value="setSecuPassForm"/>
</jsp:include>
<form:form id="setSecuPassForm" modelAttribute="setSecuPassBean" method="post">
  <div class="form-group">
    <label class="control-label" for="secuPass"><spring:message code="setSecuPass.secuPass"/></label>
    <input type="password" id="secuPass" class="form-control" autocomplete="new-password"/>
    <c:if test="${not empty secuPassPolicyHint}"><p class="help-block"><c:out value="${secuPassPolicyHint}"/></p></c:if>
  </div>
  <div class="form-group">
    <label class="control-label" for="secuPassRetyped"><spring:message code="setSecuPass.secuPassRetyped"/></label>
    <input type="password" id="secuPassRetyped" class="form-control" autocomplete="new-password"/>
  </div>
  <form:hidden path="pemFormattedPublicKey"/>
  <form:hidden path="encryptedPrivateKey"/>
  <form:hidden path="salt"/>
  <button type="submit" class="btn btn-primary"><spring:message code="save"/></button>
</form:form>
<script src="${baseUrl}/webjars/secumails/setSecuPass.js" data-policy-regex="<c:out value='${secuPassPolicyRegex}'/>"></script>
