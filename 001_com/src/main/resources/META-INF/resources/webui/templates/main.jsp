<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="webui" uri="urn:dravanix:webui" %>
<%--
  Page frame of the web UI (patchwork layout "main", patchwork.xml), the template of every layout.
  Navigation2PatchworkView forwards here with the callable layout of the selected navigation entry in ${layout}; the
  body of the page is ${layout.includes['body']}. A layout with a "frame" include (the wizard) gets that frame
  instead, which then includes the body itself.

  What a body page may rely on (it is included with jsp:include, so it is a fragment without html/head/body and
  declares the taglibs it uses itself: c = jakarta.tags.core, fn = jakarta.tags.functions,
  spring = http://www.springframework.org/tags, form = http://www.springframework.org/tags/form,
  esapi = http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API, webui = urn:dravanix:webui):
  - the model of its controller, plus what the interceptors add to every page: navi (NavigationInstance),
    link (entry id -> absolute URL), themeUrl (resource path -> URL), config, releaseFlags, loggedInUser (UserDTO),
    baseUrl, dravanixVersion, dravanixBuild, anonymoususerName, configManager, isEnterpriseUiEnabled, layout;
  - errors (a BindingResult, when the controller put one in the model) listed by
    <jsp:include page="/webui/templates/macros/registerErrors.jsp"><jsp:param name="formId" value="..."/></jsp:include>;
  - an element with class "action-bar" above the body, where a page may put its buttons;
  - a page with its own POST form sends the anti-CSRF token: form:form adds it by itself, a plain form needs
    <input type="hidden" name="anticsrfparam" value="${anticsrfparam.token}"/>.
--%>
<!DOCTYPE html>
<html lang="<webui:selectedLanguage/>">
<head>
  <meta charset="UTF-8">
  <meta name="viewport" content="width=device-width, initial-scale=1">
  <title><spring:message code="navigation.${navi.selectedEntryId}" text="${navi.selectedEntryId}"/> - DRAVANIX</title>
  <link rel="icon" href="${baseUrl}/favicon.ico">
  <link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/administration.css']}">
</head>
<body id="page-${navi.selectedEntryId}">
<header>
  <a href="${baseUrl}/"><img src="${baseUrl}/webui/static/logo.png" alt="DRAVANIX"></a>
  <%-- The menu of a logged-in user: the top-level entries that his roles may open (their visibleFor comes from the
       authorization table, RolesToNavigationMappingInitializer). Anonymous visitors only follow links and flows. --%>
  <c:if test="${webui:hasPermission(loggedInUser, 'ROLE_UI_USER')}">
    <nav id="navigation">
      <ul>
        <c:forEach items="${navi.entries}" var="naviEntry">
          <c:set var="entry" value="${naviEntry.value}"/>
          <c:if test="${empty entry.parent and not entry.hidden and webui:hasPermissionToViewEntry(loggedInUser, entry, config, releaseFlags)}">
            <li class="${webui:isPartOfBreadCrumb(entry, navi) ? 'active' : ''}">
              <a href="${link[entry.id]}"><spring:message code="navigation.${entry.id}" text="${entry.title}"/></a>
            </li>
          </c:if>
        </c:forEach>
        <li><a href="${link['mySettings']}"><c:out value="${loggedInUser.username}"/></a></li>
        <li><a href="${baseUrl}/j_spring_security_logout"><spring:message code="logout"/></a></li>
      </ul>
    </nav>
  </c:if>
  <ol class="breadcrumb">
    <c:forEach items="${navi.breadCrumb}" var="crumb">
      <li><a href="${link[crumb.id]}"><spring:message code="navigation.${crumb.id}" text="${crumb.title}"/></a></li>
    </c:forEach>
  </ol>
</header>
<jsp:include page="/webui/templates/macros/notificationBar.jsp"/>
<div class="action-bar"></div>
<main id="content" class="tab-content">
  <c:choose>
    <c:when test="${not empty layout.includes['frame']}">
      <jsp:include page="${layout.includes['frame']}"/>
    </c:when>
    <c:otherwise>
      <jsp:include page="${layout.includes['body']}"/>
    </c:otherwise>
  </c:choose>
</main>
<footer>
  <small>DRAVANIX <c:out value="${dravanixVersion}"/></small>
</footer>
<%-- The page scripts (dravanix-basic-js and the compiled pages) use jQuery, served from its webjar. --%>
<script src="${baseUrl}/webjars/jquery/3.7.1/jquery.min.js"></script>
<jsp:include page="/webui/templates/scripts/dravanix-basic-js.jsp"/>
</body>
</html>
