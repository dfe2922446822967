<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  Setup wizard, page 5 (LicenseWizardPageController, command WIZARD_licenseFormBean = LicenseFormBean, posted as
  multipart): the data the licence is issued for (installationId, installationDomain, installationIp,
  activationDate), the installed licence (license) and the field for a licence key. On the temporary licence the
  controller refuses to go on without a key.
--%>
<h2><spring:message code="wizard.headline.license"/></h2>
<p><spring:message code="wizard.text.license"/></p>

<table class="table license-data">
  <tr><th><spring:message code="wizard.license.installationId"/></th><td><c:out value="${installationId}"/></td></tr>
  <tr><th><spring:message code="wizard.license.installationDomain"/></th><td><c:out value="${installationDomain}"/></td></tr>
  <tr><th><spring:message code="wizard.license.installationIp"/></th><td><c:out value="${installationIp}"/></td></tr>
  <tr><th><spring:message code="wizard.license.activationDate"/></th><td><c:out value="${webui:formatTimestamp(activationDate)}"/></td></tr>
</table>

<c:if test="${not empty license}">
  <h3><spring:message code="wizard.license.current"/></h3>
  <table class="table license-current">
    <tr><th><spring:message code="licenseInfo.license.type"/></th><td><c:out value="${license.edition}"/></td></tr>
    <tr><th><spring:message code="licenseInfo.license.licensedFor"/></th><td><c:out value="${license.customerName}"/></td></tr>
    <tr><th><spring:message code="licenseInfo.license.maxAccounts"/></th><td><c:out value="${license.maxAccounts}"/></td></tr>
    <c:if test="${not empty license.evaluationEndDate}">
      <tr><th><spring:message code="licenseInfo.license.validUntil"/></th><td><c:out value="${webui:formatDate(license.evaluationEndDate)}"/></td></tr>
    </c:if>
  </table>
</c:if>

<div class="row form-group">
  <div class="col-md-12">
    <label class="control-label" for="licenseKey"><spring:message code="licenseKey"/></label>
    <form:textarea path="licenseKey" id="licenseKey" rows="8" class="form-control"/>
  </div>
</div>
