<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Opening a share link (ShareRedirectController, command recipientBean = RecipientFormBean, checked by
  ShareRedirectValidator; shown again when the address is refused): the recipient's e-mail address. The share
  (mail), its level and owner stay in the form's action and in hidden fields.
--%>
<h2><spring:message code="shareRedirect.headline"/></h2>
<p><spring:message code="shareRedirect.text"/></p>
<jsp:include page="/webui/templates/macros/registerErrors.jsp">
  <jsp:param name="formId" value="shareRedirectForm"/>
</jsp:include>
<form:form id="shareRedirectForm" modelAttribute="recipientBean" method="post">
  <div class="form-group">
    <label class="control-label" for="address"><spring:message code="label.email"/></label>
    <form:input path="address" id="address" type="email" class="form-control" autocomplete="email"/>
  </div>
  <form:hidden path="deliveryShareUuid"/>
  <form:hidden path="ownerDeliveryUuid"/>
  <form:hidden path="securityLevel"/>
  <button type="submit" class="btn btn-primary"><spring:message code="shareRedirect.submit"/></button>
</form:form>
