<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Setup wizard, page 2 (AdminWizardPageController, command WIZARD_adminPasswordForm = WizardCredentialFormBean):
  the e-mail address and password of the administrator, checked by WizardCredentialValidator and saved on finish.
--%>
<h2><spring:message code="wizard.headline.admin"/></h2>
<p><spring:message code="wizard.text.admin"/></p>

<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="emailAddress"><spring:message code="label.email"/></label></div>
  <div class="col-md-6">
    <form:input path="emailAddress" id="emailAddress" type="email" class="form-control" autocomplete="off"/>
  </div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="newPassword"><spring:message code="label.newPassword"/></label></div>
  <div class="col-md-6">
    <form:password path="newPassword" id="newPassword" class="form-control" autocomplete="new-password"/>
  </div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="newPasswordRetyped"><spring:message code="label.newPasswordRetyped"/></label></div>
  <div class="col-md-6">
    <form:password path="newPasswordRetyped" id="newPasswordRetyped" class="form-control" autocomplete="new-password"/>
  </div>
</div>
