<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Details of a delivery to download (default controller: /webui/download/downloadDetails.html after the download
  disclaimer, /authorized-download/downloadDetails.html when the delivery needs a login), parameter deliveryUuid.
  The files are downloaded in SecuMails (/download/<uuid>).
--%>
<h2><spring:message code="downloadDetails.headline"/></h2>
<c:set var="loginMessage" value="${sessionScope['com.dravanix.server.webui.LOGIN_MESSAGE']}"/>
<c:if test="${navi.selectedEntryId eq 'authorizedDownloadDetails' and not empty loginMessage}">
  <p class="alert alert-info"><spring:message code="${loginMessage}" htmlEscape="true"/></p>
</c:if>
<c:choose>
  <c:when test="${not empty param.deliveryUuid}">
    <c:url var="downloadUrl" value="/download/${param.deliveryUuid}"/>
    <p><a class="btn btn-primary" href="<c:out value='${downloadUrl}'/>"><spring:message code="downloadDetails.download"/></a></p>
  </c:when>
  <c:otherwise>
    <p><spring:message code="delivery.notFound.body"/></p>
  </c:otherwise>
</c:choose>
