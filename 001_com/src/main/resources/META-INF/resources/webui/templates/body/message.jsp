<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Message page (MessageController, also popupMessage): model "message" = MessageView with type (0 success, 1 notice,
  2 warning, 3 error), the message codes title and text, the arguments messageVars of the text, and the OK button's
  target okLink, its method and its parameters.
--%>
<c:set var="messageTypes" value="${['success', 'info', 'warning', 'danger']}"/>
<div class="alert alert-${messageTypes[message.type]} message-page">
  <h2><spring:message code="${message.title}" htmlEscape="true"/></h2>
  <p><spring:message code="${message.text}" arguments="${message.messageVars}" htmlEscape="true"/></p>
</div>
<c:if test="${not empty message.okLink}">
  <form class="message-confirmation" action="<c:out value='${message.okLink}'/>" method="${message.method eq 'POST' ? 'post' : 'get'}">
    <c:forEach items="${message.parameters}" var="parameter">
      <input type="hidden" name="<c:out value='${parameter.key}'/>" value="<c:out value='${parameter.value}'/>"/>
    </c:forEach>
    <c:if test="${message.method eq 'POST'}">
      <input type="hidden" name="anticsrfparam" value="${anticsrfparam.token}"/>
    </c:if>
    <button type="submit" class="btn btn-primary"><spring:message code="ok"/></button>
  </form>
</c:if>
