<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%--
  Sign-up inside a process started from an e-mail link (BaseProcessSignUpController and its download, share and data
  room subclasses; command "user" = UserDTO, checked by ProcessSignUpValidator): user name (prefilled with the
  recipient's address email), password twice, posted with SUBMIT_SIGNUP. When the user must register for two-factor
  authentication (tfaUser), SEND_TFACODE sends a code to anonymizedPhone and the code goes in tfaCodeInput.
  Model: email, passwordRegex, passwordPolicyHint, tfaUser, anonymizedPhone, prohibitAuthentication, tfaFailed,
  stopSMS, sentCodesCount, errors.
--%>
<h2><spring:message code="processSignUp.headline"/></h2>
<p><spring:message code="processSignUp.text"/></p>
<jsp:include page="/webui/templates/macros/registerErrors.jsp">
  <jsp:param name="formId" value="processSignUpForm"/>
</jsp:include>
<form:form id="processSignUpForm" modelAttribute="user" method="post">
  <c:if test="${not empty email}">
    <p class="form-control-static"><spring:message code="label.email"/>: <c:out value="${email}"/></p>
  </c:if>
  <div class="form-group">
    <label class="control-label" for="username"><spring:message code="username"/></label>
    <input type="text" name="username" id="username" class="form-control" autocomplete="username"
           value="<c:out value='${empty user.username ? email : user.username}'/>"/>
  </div>
  <div class="form-group">
    <label class="control-label" for="newPassword"><spring:message code="label.password"/></label>
    <form:password path="newPassword" id="newPassword" class="form-control" autocomplete="new-password"/>
    <c:if test="${not empty passwordPolicyHint}"><p class="help-block"><c:out value="${passwordPolicyHint}"/></p></c:if>
  </div>
  <div class="form-group">
    <label class="control-label" for="newPasswordRetyped"><spring:message code="label.newPasswordRetyped"/></label>
    <form:password path="newPasswordRetyped" id="newPasswordRetyped" class="form-control" autocomplete="new-password"/>
  </div>
  <c:if test="${tfaUser}">
    <fieldset class="tfa-registration">
      <c:choose>
        <c:when test="${prohibitAuthentication}">
          <p class="alert alert-danger"><spring:message code="tfa.noPhone"/></p>
        </c:when>
        <c:otherwise>
          <c:if test="${tfaFailed}"><p class="alert alert-danger"><spring:message code="tfa.failed"/></p></c:if>
          <c:if test="${stopSMS}"><p class="alert alert-warning"><spring:message code="tfa.stopSMS"/></p></c:if>
          <c:if test="${not empty sentCodesCount}"><p class="alert alert-info"><spring:message code="tfa.codeSent" arguments="${anonymizedPhone}" htmlEscape="true"/></p></c:if>
          <p><spring:message code="tfa.text" arguments="${anonymizedPhone}" htmlEscape="true"/></p>
          <c:if test="${not stopSMS}">
            <button type="submit" class="btn btn-default" name="SEND_TFACODE" value="true"><spring:message code="tfa.sendCode"/></button>
          </c:if>
          <div class="form-group">
            <label class="control-label" for="tfaCodeInput"><spring:message code="tfa.code"/></label>
            <input type="text" name="tfaCodeInput" id="tfaCodeInput" class="form-control" autocomplete="one-time-code"/>
          </div>
        </c:otherwise>
      </c:choose>
    </fieldset>
  </c:if>
  <button type="submit" class="btn btn-primary" name="SUBMIT_SIGNUP" value="true"><spring:message code="processSignUp.submit"/></button>
</form:form>
