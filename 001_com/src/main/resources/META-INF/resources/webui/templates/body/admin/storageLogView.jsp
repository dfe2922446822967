<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%--
  The storage of the server and the end of the latest storage log (StorageLogViewController): the system quota
  (MODEL_QUOTA_STRING, MODEL_PERCENTAGE, ...), STORAGE_QUOTA_DIRTY while the used storage is still being counted
  again, "log" and "logName". download=true on the same URL gives the whole log file as ZIP.
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>

<h2><strong><spring:message code="admin.storage.title"/></strong></h2>
<table class="table">
  <tbody>
  <tr>
    <td class="main-fw-bold"><spring:message code="admin.user.storage"/></td>
    <td><c:out value="${MODEL_QUOTA_STRING}"/> (<c:out value="${MODEL_PERCENTAGE}"/>)</td>
  </tr>
  </tbody>
</table>
<c:if test="${STORAGE_QUOTA_DIRTY}">
  <p class="alert alert-warning"><spring:message code="admin.storage.dirty"/></p>
</c:if>

<h3><spring:message code="admin.log.title"/> <c:out value="${logName}"/></h3>
<p><a class="btn btn-default" href="?download=true"><spring:message code="admin.log.download"/></a></p>
<pre id="log" class="log-view"><c:out value="${log}"/></pre>
