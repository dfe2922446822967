<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  Trusted certificates of the server's trust store (ListCertificatesController, a BaseListController): "items" holds
  every certificate (alias, subject, type, algorithm, expiry), "totalCount" their number. Deleting posts
  action=delete and the alias as uuid; a certificate is added on the certificate page (certificateInfo).
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<spring:message code="admin.certificates.delete.confirm" javaScriptEscape="true" var="confirmDelete"/>

<h2><strong><spring:message code="admin.certificates.title"/></strong></h2>
<p><spring:message code="admin.certificates.description"/></p>

<div class="text-right">
  <a class="btn btn-primary" href="${ctx}/webui/certificateInfo.html"><spring:message code="certificate.info.load.title"/></a>
</div>

<c:choose>
  <c:when test="${empty items}">
    <table class="welcomeMessage">
      <tr class="empty">
        <td><spring:message code="basic.msg.empty_list_row"/></td>
      </tr>
    </table>
  </c:when>
  <c:otherwise>
    <table id="certificates" class="table table-striped table-hover">
      <thead>
      <tr>
        <th><spring:message code="admin.certificates.alias"/></th>
        <th><spring:message code="admin.certificates.subject"/></th>
        <th><spring:message code="admin.certificates.type"/></th>
        <th><spring:message code="admin.certificates.algorithm"/></th>
        <th><spring:message code="admin.certificates.expiry"/></th>
        <th></th>
      </tr>
      </thead>
      <tbody>
      <c:forEach items="${items}" var="certificate">
        <tr>
          <td><c:out value="${certificate.alias}"/></td>
          <td><c:out value="${certificate.subject}"/></td>
          <td><c:out value="${certificate.type}"/></td>
          <td><c:out value="${certificate.algorithm}"/></td>
          <td><c:out value="${webui:formatDate(certificate.expiry)}"/></td>
          <td class="text-right">
            <form method="post" action="${ctx}/webui/admin/listCertificates.html" style="display: inline;"
                  onsubmit="return confirm('${fn:escapeXml(confirmDelete)}');">
              <input type="hidden" name="action" value="delete"/>
              <input type="hidden" name="uuid" value="${fn:escapeXml(certificate.alias)}"/>
              <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
              <button type="submit" class="btn btn-danger btn-xs"><spring:message code="admin.delete"/></button>
            </form>
          </td>
        </tr>
      </c:forEach>
      </tbody>
    </table>
  </c:otherwise>
</c:choose>
