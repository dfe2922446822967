<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Frame of the setup wizard (patchwork include "frame" of the layout "wizard", included by main.jsp). The page's
  body ${layout.includes['body']} is included inside the form of the page's command object: form:form with
  modelAttribute ${commandName} (empty on the pages without a form) and enctype ${enctype}, posted back to the
  page's own URL. A wizard body page therefore holds only its fields (form:input path="..." etc. bound to the
  command object) and texts; it writes no form and no buttons. The frame lists the errors (model attribute
  "errors") and writes the buttons that BaseWizardPageController reads: ${previousParam} (not on the first page),
  ${nextParam}, or ${finishParam} on the last page.
  Model of every wizard page: commandName, enctype, nextParam, previousParam, finishParam, nextView, previousView,
  pageCount, pageIndex, passwordRegex, plus what main.jsp lists for every page.
--%>
<div class="wizard">
  <h1><spring:message code="wizard.title"/></h1>
  <p class="wizard-step"><spring:message code="wizard.step" arguments="${pageIndex},${pageCount}"/></p>
  <form:form id="wizardForm" modelAttribute="${commandName}" method="post" enctype="${enctype}">
    <jsp:include page="/webui/templates/macros/registerErrors.jsp">
      <jsp:param name="formId" value="wizardForm"/>
    </jsp:include>
    <jsp:include page="${layout.includes['body']}"/>
    <div class="wizard-buttons">
      <%-- next/finish comes first, so pressing Enter in a field goes on rather than back --%>
      <c:choose>
        <c:when test="${not empty nextView}">
          <button type="submit" class="btn btn-primary" name="${nextParam}"><spring:message code="wizard.button.next"/></button>
        </c:when>
        <c:otherwise>
          <button type="submit" class="btn btn-primary" name="${finishParam}"><spring:message code="wizard.button.finish"/></button>
        </c:otherwise>
      </c:choose>
      <c:if test="${not empty previousView}">
        <button type="submit" class="btn btn-default" name="${previousParam}" formnovalidate><spring:message code="wizard.button.previous"/></button>
      </c:if>
    </div>
  </form:form>
</div>
