<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Field of a "userGroup" setting in form-configForm.jsp: the user groups to choose (uuid -> name or message code of a
  system group, from the item provider of the setting); without a provider the uuids separated by commas.
--%>
<c:choose>
  <c:when test="${propertyDef.readOnly or empty propertyItemProvider}">
    <jsp:include page="formfield-stringArray.jsp"/>
  </c:when>
  <c:otherwise>
    <form:select path="${status.expression}" multiple="true" class="form-control" disabled="${param.formFieldDisabled}">
      <c:forEach items="${propertyItemProvider.items}" var="group">
        <spring:message var="groupLabel" code="${group.value}" text="${group.value}"/>
        <form:option value="${group.key}" label="${groupLabel}"/>
      </c:forEach>
    </form:select>
  </c:otherwise>
</c:choose>
