<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%--
  Pending encrypted deliveries and shares (ReleasePendingController, model pendingAccessDescriptorCount). They are
  released with the SecuPass in the browser, in the app under /release-deliveries.
--%>
<h2><spring:message code="releasePending.headline"/></h2>
<p><spring:message code="releasePending.text" arguments="${pendingAccessDescriptorCount}"/></p>
<p><a class="btn btn-primary" href="${baseUrl}/release-deliveries"><spring:message code="releasePending.release"/></a></p>
