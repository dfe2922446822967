<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  The signed-in user's settings (MySettingsController, command "user" = UserDTO of the logged-in user, checked by
  UserManagementValidator): name, contact data, language, the e-mail address (only where dravanix.email.modifiable;
  a new one is confirmed by e-mail) and a new password with the current one. The user name is shown, not posted.
  Model: items (modifiable, disableChange, the quota entries), passwordRegex, passwordPolicyHint, disclaimer, errors;
  ?saved=true after a save.
--%>
<h2><spring:message code="mySettings.headline"/></h2>
<c:if test="${param.saved eq 'true'}"><p class="alert alert-success"><spring:message code="mySettings.saved"/></p></c:if>
<jsp:include page="/webui/templates/macros/registerErrors.jsp">
  <jsp:param name="formId" value="mySettingsForm"/>
</jsp:include>
<form:form id="mySettingsForm" modelAttribute="user" method="post">
  <p class="form-control-static"><spring:message code="username"/>: <c:out value="${user.username}"/></p>
  <div class="form-group">
    <label class="control-label" for="email"><spring:message code="label.email"/></label>
    <form:input path="email" id="email" type="email" class="form-control" disabled="${not items.modifiable}"/>
  </div>
  <c:forEach items="${['firstName', 'lastName', 'company', 'position', 'phone']}" var="field">
    <div class="form-group">
      <label class="control-label" for="${field}"><spring:message code="label.user.${field}"/></label>
      <form:input path="${field}" id="${field}" class="form-control" disabled="${user.samlUser}"/>
    </div>
  </c:forEach>
  <div class="form-group">
    <label class="control-label" for="signature"><spring:message code="label.user.signature"/></label>
    <form:textarea path="signature" id="signature" rows="3" class="form-control"/>
  </div>
  <div class="form-group">
    <label class="control-label" for="language"><spring:message code="label.user.language"/></label>
    <form:select path="language" id="language" class="form-control">
      <c:forEach items="${['en', 'de', 'fr']}" var="language">
        <form:option value="${language}"><spring:message code="dravanix.i18n.${language}"/></form:option>
      </c:forEach>
    </form:select>
  </div>
  <c:if test="${not user.samlUser and not user.ldapUser}">
    <fieldset class="password-change">
      <legend><spring:message code="mySettings.password"/></legend>
      <div class="form-group">
        <label class="control-label" for="currentPassword"><spring:message code="label.currentPassword"/></label>
        <form:password path="currentPassword" id="currentPassword" class="form-control" autocomplete="current-password"/>
      </div>
      <div class="form-group">
        <label class="control-label" for="newPassword"><spring:message code="label.newPassword"/></label>
        <form:password path="newPassword" id="newPassword" class="form-control" autocomplete="new-password"/>
        <c:if test="${not empty passwordPolicyHint}"><p class="help-block"><c:out value="${passwordPolicyHint}"/></p></c:if>
      </div>
      <div class="form-group">
        <label class="control-label" for="newPasswordRetyped"><spring:message code="label.newPasswordRetyped"/></label>
        <form:password path="newPasswordRetyped" id="newPasswordRetyped" class="form-control" autocomplete="new-password"/>
      </div>
    </fieldset>
  </c:if>
  <c:if test="${not empty disclaimer}">
    <div class="disclaimer" style="white-space: pre-wrap"><c:out value="${disclaimer}"/></div>
  </c:if>
  <button type="submit" class="btn btn-primary"><spring:message code="save"/></button>
</form:form>
