<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Sign-up (SignUpController, command "user" = SelfSignupFormBean, checked by SelfSignUpValidator): user name, e-mail
  address, password twice, the captcha (/kaptcha.jpg) and the additional fields that dravanix.signUp.additional.fields
  allows. With ?anonymous=true (kept in the form's action) the account gets the random address randomMail.
  Model: passwordRegex, passwordPolicyHint, randomMail, isSignUpPage, errors.
--%>
<h2><spring:message code="signUp.headline"/></h2>
<jsp:include page="/webui/templates/macros/registerErrors.jsp">
  <jsp:param name="formId" value="signUpForm"/>
</jsp:include>
<c:set var="additionalFields" value="${configManager.findValueString('dravanix.signUp.additional.fields')}"/>
<form:form id="signUpForm" modelAttribute="user" method="post">
  <c:choose>
    <c:when test="${param.anonymous eq 'true'}">
      <input type="hidden" name="user.email" value="<c:out value='${randomMail}'/>"/>
      <input type="hidden" name="user.username" value="<c:out value='${randomMail}'/>"/>
    </c:when>
    <c:otherwise>
      <div class="form-group">
        <label class="control-label" for="username"><spring:message code="username"/></label>
        <form:input path="user.username" id="username" class="form-control" autocomplete="username"/>
      </div>
      <div class="form-group">
        <label class="control-label" for="email"><spring:message code="label.email"/></label>
        <form:input path="user.email" id="email" type="email" class="form-control" autocomplete="email"/>
      </div>
    </c:otherwise>
  </c:choose>
  <c:forEach items="${['firstName', 'lastName', 'company', 'position', 'phone', 'description']}" var="field">
    <c:if test="${fn:contains(additionalFields, field)}">
      <div class="form-group">
        <label class="control-label" for="${field}"><spring:message code="label.user.${field}"/></label>
        <form:input path="user.${field}" id="${field}" class="form-control"/>
      </div>
    </c:if>
  </c:forEach>
  <div class="form-group">
    <label class="control-label" for="newPassword"><spring:message code="label.password"/></label>
    <form:password path="user.newPassword" id="newPassword" class="form-control" autocomplete="new-password"/>
    <c:if test="${not empty passwordPolicyHint}"><p class="help-block"><c:out value="${passwordPolicyHint}"/></p></c:if>
  </div>
  <div class="form-group">
    <label class="control-label" for="newPasswordRetyped"><spring:message code="label.newPasswordRetyped"/></label>
    <form:password path="user.newPasswordRetyped" id="newPasswordRetyped" class="form-control" autocomplete="new-password"/>
  </div>
  <div class="form-group">
    <img class="kaptcha" src="${baseUrl}/kaptcha.jpg" alt="<spring:message code='label.kaptcha'/>"/>
    <label class="control-label" for="kaptcha"><spring:message code="label.kaptcha"/></label>
    <form:input path="kaptcha" id="kaptcha" class="form-control" autocomplete="off"/>
  </div>
  <button type="submit" class="btn btn-primary"><spring:message code="signUp.submit"/></button>
</form:form>
