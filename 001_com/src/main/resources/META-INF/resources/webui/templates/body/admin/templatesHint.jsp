<%--
  Editor of the hint templates (TemplatesHintController): the page of the disclaimer templates, whose model differs
  only in the template type.
--%>
<%@ include file="templatesDisclaimer.jsp" %>
