<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%--
  Editor of the disclaimer templates (TemplatesDisclaimerController); templatesHint.jsp includes this page for the
  hint templates (TemplatesHintController), the two differ only in the template type. "templatesList" holds one
  entry with the type name ("disclaimer" or "hint"), the names of the writable templates and the languages of the
  chosen one; "selectedTemplate" is the template named by templateName, templateTypeName and language (language "en"
  when none is given). The choice is a GET of this page; saving posts the same parameters with templateContent and
  updateTemplate, discarding posts resetAllTemplates. Both answer with a redirect to the page.
--%>
<c:set var="templates" value="${templatesList[0]}"/>
<c:set var="templateType" value="${templates.templateTypeName}"/>
<c:set var="templatePage" value="${pageContext.request.contextPath}/webui/${templateType == 'hint' ? 'templatesHint' : 'templatesDisclaimer'}.html"/>
<c:set var="chosenLanguage" value="${empty param.language ? 'en' : param.language}"/>

<h2><strong><spring:message code="admin.templates.${templateType}.title"/></strong></h2>
<p><spring:message code="admin.templates.description"/></p>

<form class="form-inline" method="get" action="${templatePage}">
  <input type="hidden" name="templateTypeName" value="${fn:escapeXml(templateType)}"/>
  <label for="templateName"><spring:message code="admin.templates.template"/></label>
  <select id="templateName" name="templateName" class="form-control">
    <c:forEach items="${templates.templateNamesList}" var="templateName">
      <option value="${fn:escapeXml(templateName)}" <c:if test="${templateName == param.templateName}">selected="selected"</c:if>>
        <c:out value="${templateName}"/>
      </option>
    </c:forEach>
  </select>
  <c:if test="${not empty param.templateName and not empty templates.languageList}">
    <label for="language"><spring:message code="admin.templates.language"/></label>
    <select id="language" name="language" class="form-control">
      <c:forEach items="${templates.languageList}" var="language">
        <option value="${fn:escapeXml(language)}" <c:if test="${language == chosenLanguage}">selected="selected"</c:if>>
          <spring:message code="dravanix.i18n.${language}" text="${language}" htmlEscape="true"/>
        </option>
      </c:forEach>
    </select>
  </c:if>
  <button type="submit" class="btn btn-default"><spring:message code="admin.templates.show"/></button>
</form>

<c:if test="${not empty param.templateName and not empty selectedTemplate.templateName}">
  <c:set var="templateLanguage" value="${empty selectedTemplate.language ? chosenLanguage : selectedTemplate.language}"/>
  <form:form id="frmTemplate" modelAttribute="selectedTemplate" method="POST" action="${templatePage}">
    <input type="hidden" name="templateName" value="${fn:escapeXml(selectedTemplate.templateName)}"/>
    <input type="hidden" name="templateTypeName" value="${fn:escapeXml(templateType)}"/>
    <input type="hidden" name="language" value="${fn:escapeXml(templateLanguage)}"/>
    <h3><c:out value="${selectedTemplate.templateName}"/> (<c:out value="${templateLanguage}"/>)</h3>
    <textarea id="templateContent" name="templateContent" class="form-control" rows="15"><c:out value="${selectedTemplate.content}"/></textarea>
    <div id="buttons">
      <input type="submit" class="btn btn-primary btn-lg" name="updateTemplate" value="<spring:message code="save"/>"/>
      <input type="submit" class="btn btn-default btn-lg" name="resetAllTemplates" value="<spring:message code="cancel"/>"/>
    </div>
  </form:form>
</c:if>
