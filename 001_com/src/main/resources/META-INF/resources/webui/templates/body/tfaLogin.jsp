<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Second login step by SMS (TfaLoginController): SEND_TFACODE sends a code to the phone anonymizedPhone,
  SUBMIT_TFA_FORM checks the code tfaCodeInput (without the SMS obligation it lets the user go on).
  Model: tfaUser, anonymizedPhone, prohibitAuthentication (no phone number), tfaFailed (wrong code),
  stopSMS (no more codes), sentCodesCount.
--%>
<h2><spring:message code="tfa.headline"/></h2>
<c:if test="${tfaFailed}"><p class="alert alert-danger"><spring:message code="tfa.failed"/></p></c:if>
<c:if test="${stopSMS}"><p class="alert alert-warning"><spring:message code="tfa.stopSMS"/></p></c:if>
<c:if test="${not empty sentCodesCount}"><p class="alert alert-info"><spring:message code="tfa.codeSent" arguments="${anonymizedPhone}" htmlEscape="true"/></p></c:if>
<c:choose>
  <c:when test="${prohibitAuthentication}">
    <p class="alert alert-danger"><spring:message code="tfa.noPhone"/></p>
  </c:when>
  <c:otherwise>
    <form id="tfaLoginForm" method="post">
      <input type="hidden" name="anticsrfparam" value="${anticsrfparam.token}"/>
      <c:if test="${tfaUser}">
        <p><spring:message code="tfa.text" arguments="${anonymizedPhone}" htmlEscape="true"/></p>
        <c:if test="${not stopSMS}">
          <button type="submit" class="btn btn-default" name="SEND_TFACODE" value="true"><spring:message code="tfa.sendCode"/></button>
        </c:if>
        <div class="form-group">
          <label class="control-label" for="tfaCodeInput"><spring:message code="tfa.code"/></label>
          <input type="text" name="tfaCodeInput" id="tfaCodeInput" class="form-control" autocomplete="one-time-code"/>
        </div>
      </c:if>
      <button type="submit" class="btn btn-primary" name="SUBMIT_TFA_FORM" value="true"><spring:message code="tfa.submit"/></button>
    </form>
  </c:otherwise>
</c:choose>
