<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  Notification bar of the frames: the messages that NotificationBarUtil keeps in the session, lowest weight first.
  The close button hides a message for the session (/webui/hideNotificationBar.html?hide=<id>).
--%>
<c:set var="notifications" value="${webui:getNotificationBarMessage(pageContext.request)}"/>
<c:if test="${not empty notifications}">
  <div id="notificationBar">
    <c:forEach items="${notifications}" var="notification">
      <div class="notification notification-type-${notification.value.type}" id="notification-${notification.key}">
        <c:choose>
          <c:when test="${not empty notification.value.link}">
            <a href="<c:out value='${notification.value.link}'/>"><spring:message code="${notification.value.messageKey}" arguments="${notification.value.arguments}" htmlEscape="true"/></a>
          </c:when>
          <c:otherwise>
            <spring:message code="${notification.value.messageKey}" arguments="${notification.value.arguments}" htmlEscape="true"/>
          </c:otherwise>
        </c:choose>
        <button type="button" class="close notification-hide" title="<spring:message code='close'/>"
                data-url="${link['hideNotificationBar']}?hide=${notification.key}"
                onclick="fetch(this.dataset.url, {credentials: 'same-origin'}); this.parentNode.remove();">&times;</button>
      </div>
    </c:forEach>
  </div>
</c:if>
