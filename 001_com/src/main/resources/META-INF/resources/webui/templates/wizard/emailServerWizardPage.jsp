<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Setup wizard, page 4 (EmailServerWizardPageController, command WIZARD_emailServerForm = EmailServerForm): the SMTP
  server, prefilled from dravanix.email.smtp.*, checked by EmailServerFormValidator and saved on finish. The password is
  shown again, so that the form kept in the session does not lose it when the page is posted once more.
--%>
<h2><spring:message code="wizard.headline.emailServer"/></h2>
<p><spring:message code="wizard.text.emailServer"/></p>

<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="host"><spring:message code="label.smtp.host"/></label></div>
  <div class="col-md-6">
    <form:input path="host" id="host" class="form-control" autocomplete="off"/>
  </div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="port"><spring:message code="port"/></label></div>
  <div class="col-md-2">
    <form:input path="port" id="port" class="form-control" autocomplete="off"/>
  </div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="username"><spring:message code="username"/></label></div>
  <div class="col-md-6">
    <form:input path="username" id="username" class="form-control" autocomplete="off"/>
  </div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="password"><spring:message code="label.password"/></label></div>
  <div class="col-md-6">
    <form:password path="password" id="password" class="form-control" showPassword="true" autocomplete="off"/>
  </div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="useSsl"><spring:message code="label.smtp.useSsl"/></label></div>
  <div class="col-md-6"><form:checkbox path="useSsl" id="useSsl"/></div>
</div>
<div class="row form-group">
  <div class="col-md-3"><label class="control-label" for="useTls"><spring:message code="label.smtp.useTls"/></label></div>
  <div class="col-md-6"><form:checkbox path="useTls" id="useTls"/></div>
</div>
