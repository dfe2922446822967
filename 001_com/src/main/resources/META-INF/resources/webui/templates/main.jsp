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
  <link rel="stylesheet" type="text/css" href="${baseUrl}/webjars/bootstrap/3.4.1/css/bootstrap.min.css">
  <link rel="stylesheet" type="text/css" href="${baseUrl}/webjars/Eonasdan-bootstrap-datetimepicker/4.17.47/css/bootstrap-datetimepicker.min.css">
  <%-- the icons of the pages (fa fa-file-csv, fa-file-pdf, ...) are Font Awesome 5 --%>
  <link rel="stylesheet" type="text/css" href="${baseUrl}/webjars/font-awesome/5.15.4/css/all.min.css">
  <link rel="stylesheet" type="text/css" href="${themeUrl['/resources/css/administration.css']}">
  <%-- The inline scripts of the body pages run where they stand and use jQuery, moment, bootstrap (tooltip, collapse)
       and the bootstrap date-time picker, so these come first, from their webjars; their $(function) callbacks also
       use DRAVANIX of dravanix-basic-js at the end of the body. --%>
  <script src="${baseUrl}/webjars/jquery/3.7.1/jquery.min.js"></script>
  <script src="${baseUrl}/webjars/momentjs/2.29.4/min/moment-with-locales.min.js"></script>
  <script src="${baseUrl}/webjars/bootstrap/3.4.1/js/bootstrap.min.js"></script>
  <script src="${baseUrl}/webjars/Eonasdan-bootstrap-datetimepicker/4.17.47/js/bootstrap-datetimepicker.min.js"></script>
</head>
<body id="page-${navi.selectedEntryId}">
<header>
  <a href="${baseUrl}/"><img src="${baseUrl}/webui/static/logo.png" alt="DRAVANIX"></a>
  <%-- The menu of a logged-in user: the groups below "index" (navigation.xml), each with those of its entries that are
       not hidden and that his roles may open (their visibleFor comes from the authorization table,
       RolesToNavigationMappingInitializer); a group without such entries is left out. Anonymous visitors only follow
       links and flows. --%>
  <c:set var="naviMenu" value="${navi.entries['index']}"/>
  <c:if test="${webui:hasPermission(loggedInUser, 'ROLE_UI_USER')}">
    <nav id="navigation" class="navbar navbar-default">
      <ul class="nav navbar-nav">
        <c:forEach items="${naviMenu.children}" var="group">
          <c:set var="groupShown" value="${false}"/>
          <c:forEach items="${group.children}" var="entry">
            <c:if test="${not entry.hidden and webui:hasPermissionToViewEntry(loggedInUser, entry, config, releaseFlags)}">
              <c:set var="groupShown" value="${true}"/>
            </c:if>
          </c:forEach>
          <c:if test="${groupShown}">
            <li class="dropdown ${webui:isPartOfBreadCrumb(group, navi) ? 'active' : ''}">
              <a href="#" class="dropdown-toggle" data-toggle="dropdown"><spring:message code="navigation.${group.id}" text="${group.title}"/> <span class="caret"></span></a>
              <ul class="dropdown-menu">
                <c:forEach items="${group.children}" var="entry">
                  <c:if test="${not entry.hidden and webui:hasPermissionToViewEntry(loggedInUser, entry, config, releaseFlags)}">
                    <li class="${webui:isPartOfBreadCrumb(entry, navi) ? 'active' : ''}">
                      <a href="${link[entry.id]}"><spring:message code="navigation.${entry.id}" text="${entry.title}"/></a>
                    </li>
                  </c:if>
                </c:forEach>
              </ul>
            </li>
          </c:if>
        </c:forEach>
        <li><a href="${link['mySettings']}"><c:out value="${loggedInUser.username}"/></a></li>
        <li><a href="${baseUrl}/j_spring_security_logout"><spring:message code="logout"/></a></li>
      </ul>
    </nav>
  </c:if>
  <%-- a menu group has no page of its own, so its crumb is no link --%>
  <ol class="breadcrumb">
    <c:forEach items="${navi.breadCrumb}" var="crumb">
      <c:choose>
        <c:when test="${crumb.parent eq naviMenu}">
          <li><spring:message code="navigation.${crumb.id}" text="${crumb.title}"/></li>
        </c:when>
        <c:otherwise>
          <li><a href="${link[crumb.id]}"><spring:message code="navigation.${crumb.id}" text="${crumb.title}"/></a></li>
        </c:otherwise>
      </c:choose>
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
<jsp:include page="/webui/templates/scripts/dravanix-basic-js.jsp"/>
</body>
</html>
