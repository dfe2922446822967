<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%-- Setup wizard, page 6 (FinalWizardPageController): "finish" saves what the pages collected and ends the wizard. --%>
<h2><spring:message code="wizard.headline.final"/></h2>
<p><spring:message code="wizard.text.final"/></p>
