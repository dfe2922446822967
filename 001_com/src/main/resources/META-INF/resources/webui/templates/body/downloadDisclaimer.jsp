<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Download disclaimer (DownloadDisclaimerController, model downloadDisclaimerAcceptBean): the disclaimer text, which is
  posted back with the acceptance, so the controller can tell whether it changed meanwhile. The form posts to the
  page's own URL with its deliveryUuid.
--%>
<h2><spring:message code="downloadDisclaimer.headline"/></h2>
<form:form id="downloadDisclaimerForm" modelAttribute="downloadDisclaimerAcceptBean" method="post">
  <div class="disclaimer-text" style="white-space: pre-wrap"><c:out value="${downloadDisclaimerAcceptBean.disclaimerText}"/></div>
  <form:hidden path="disclaimerText"/>
  <form:hidden path="deliveryUuid"/>
  <div class="checkbox">
    <label><form:checkbox path="disclaimerAccepted"/> <spring:message code="downloadDisclaimer.accept"/></label>
  </div>
  <button type="submit" class="btn btn-primary"><spring:message code="downloadDisclaimer.continue"/></button>
</form:form>
