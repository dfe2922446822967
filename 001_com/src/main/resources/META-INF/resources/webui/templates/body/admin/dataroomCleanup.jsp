<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%--
  Result of the end-of-life clean-up of the data rooms (DataroomsCleanUpController), which runs on opening this page
  while the release flag dravanix.releaseFlags.dataroom.dataroomEolCleanUp.enabled is set. The controller puts
  nothing into the model; the flag is read from releaseFlags.
--%>
<h2><strong><spring:message code="admin.dataroomCleanup.title"/></strong></h2>
<c:choose>
  <c:when test="${releaseFlags['dravanix.releaseFlags.dataroom.dataroomEolCleanUp.enabled']}">
    <p class="alert alert-success"><spring:message code="admin.dataroomCleanup.done"/></p>
  </c:when>
  <c:otherwise>
    <p class="alert alert-info"><spring:message code="admin.dataroomCleanup.disabled"/></p>
  </c:otherwise>
</c:choose>
<p><a href="${pageContext.request.contextPath}/webui/admin/listSecuRooms.html"><spring:message code="admin.securooms.title"/></a></p>
