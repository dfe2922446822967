<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%--
  Field of a "long" setting in form-configForm.jsp (inside spring:bind of values[<name>], request attributes propertyDef
  and propertyItemProvider, parameter formFieldDisabled): a one-line text input, or a select where an item provider
  lists the values. That is the field of formfield-path.jsp, which gets the same request and parameters.
--%>
<jsp:include page="formfield-path.jsp"/>
