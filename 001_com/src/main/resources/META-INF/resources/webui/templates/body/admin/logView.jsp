<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%--
  The end of the latest system, security or persistence log (SystemLogViewController and its subclasses, one page
  for the three): "log" holds the last lines, "logName" the file name. download=true on the same URL gives the
  whole file as ZIP.
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>

<h2><strong><spring:message code="admin.log.title"/> <c:out value="${logName}"/></strong></h2>
<p>
  <a href="${ctx}/webui/admin/systemLogView.html"><spring:message code="admin.log.system"/></a> |
  <a href="${ctx}/webui/admin/securityLogView.html"><spring:message code="admin.log.security"/></a> |
  <a href="${ctx}/webui/admin/persistenceLogView.html"><spring:message code="admin.log.persistence"/></a> |
  <a href="${ctx}/webui/admin/storageLogView.html"><spring:message code="admin.log.storage"/></a>
</p>
<p><a class="btn btn-default" href="?download=true"><spring:message code="admin.log.download"/></a></p>
<pre id="log" class="log-view"><c:out value="${log}"/></pre>
