<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%--
  Field of a "select" setting in form-configForm.jsp: a select of the values that the item provider of the setting
  (ListItemProviderRegistry) lists, their labels being message codes. That is the field of
  formfield-userTimestampField.jsp, which gets the same request and parameters.
--%>
<jsp:include page="formfield-userTimestampField.jsp"/>
