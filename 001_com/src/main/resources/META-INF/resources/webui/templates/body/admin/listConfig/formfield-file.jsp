<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  Field of a "file" setting in form-configForm.jsp (multipart form): the name of the stored file and an upload; an
  empty upload keeps the stored file (ConfigFormController drops it).
--%>
<c:if test="${not empty status.actualValue.filename}">
  <p class="form-control-static"><c:out value="${status.actualValue.filename}"/></p>
</c:if>
<c:if test="${not propertyDef.readOnly}">
  <input type="file" class="form-control"
         name="<esapi:encodeForHTMLAttribute>${status.expression}</esapi:encodeForHTMLAttribute>"
         ${param.readOnly eq 'true' or param.formFieldDisabled eq 'true' ? 'disabled' : ''}/>
</c:if>
