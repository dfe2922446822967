<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%-- Setup wizard, page 1 (WelcomeWizardPageController): no form of its own, "next" goes on to the admin page. --%>
<h2><spring:message code="wizard.headline.welcome"/></h2>
<p><spring:message code="wizard.text.welcome"/></p>
