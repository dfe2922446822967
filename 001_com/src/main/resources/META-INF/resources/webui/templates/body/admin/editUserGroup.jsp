<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  One user group (EditUserGroupController): name, description, permissions ("roles", in the lists "permissions" and
  "*Permissions" by feature group), the group-scoped settings ("properties[key]", grouped by "propertyDefinition" in
  the order of "sortedGroups", each drawn by the field page of its config type, as on the configuration form) and
  the members (the list "users" with loadUsers=true; "members" adds users, "membersDeleted" removes them).
  userGroupUuid is the group's uuid, or "new". After a failed save the posted values come back in "form" with
  "errors".
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="userGroupUuid" value="${not empty param.userGroupUuid ? param.userGroupUuid : (empty userGroup.uuid ? 'new' : userGroup.uuid)}"/>
<c:set var="existingGroup" value="${userGroupUuid != 'new'}"/>
<c:set var="postedRoles" value=",${fn:join(form.roles, ',')},"/>
<c:set var="editGroupUrl" value="${ctx}/webui/admin/editUserGroup.html"/>

<script id="EditUserGroupScriptOne" type="text/javascript">
  document.addEventListener("DOMContentLoaded", function () {
    // A permission needs its dependencies, and the permissions that depend on it need it.
    var permissions = Array.from(document.querySelectorAll("#frmUserGroup input.permission"));
    var follow = function (box) {
      var names = JSON.parse((box.checked ? box.dataset.dependencies : box.dataset.dependents) || "[]") || [];
      permissions.filter(function (other) {
        return names.indexOf(other.value) >= 0 && !other.disabled && other.checked !== box.checked;
      }).forEach(function (other) {
        other.checked = box.checked;
        follow(other);
      });
    };
    permissions.forEach(function (box) {
      box.addEventListener("change", function () {
        follow(box);
      });
    });

    // Candidates for new members come from the user list, whose rows carry data-uuid and data-label.
    var searchButton = document.getElementById("memberSearchButton");
    if (searchButton === null) {
      return;
    }
    searchButton.addEventListener("click", function () {
      var query = new URLSearchParams({loadListData: "true", suppressCount: "true", page: "0", limit: "20",
        search: document.getElementById("memberSearch").value});
      fetch("<esapi:encodeForJavaScript>${ctx}/webui/admin/listUsers.html</esapi:encodeForJavaScript>?" + query,
        {credentials: "same-origin"})
        .then(function (response) {
          return response.text();
        })
        .then(function (html) {
          var candidates = document.getElementById("memberCandidates");
          candidates.textContent = "";
          new DOMParser().parseFromString(html, "text/html").querySelectorAll("table#users tbody > tr")
            .forEach(function (row) {
              var label = document.createElement("label");
              var checkbox = document.createElement("input");
              checkbox.type = "checkbox";
              checkbox.name = "members";
              checkbox.value = row.dataset.uuid;
              label.append(checkbox, " ", row.dataset.label);
              var line = document.createElement("div");
              line.className = "checkbox";
              line.append(label);
              candidates.append(line);
            });
        });
    });
  });
</script>

<h2>
  <strong>
    <c:choose>
      <c:when test="${existingGroup}">
        <spring:message code="admin.group.edit.title"/>
        <c:choose><c:when test="${userGroup.systemGroup}"><spring:message code="groupType.${userGroup.name}" text="${userGroup.name}"/></c:when><c:otherwise><c:out value="${userGroup.name}"/></c:otherwise></c:choose>
      </c:when>
      <c:otherwise><spring:message code="admin.group.new.title"/></c:otherwise>
    </c:choose>
  </strong>
</h2>
<c:if test="${not empty userGroup.name and fn:contains(deliveryAutoSignupGroups, '\"' += userGroup.name += '\"')}">
  <p class="alert alert-info"><spring:message code="admin.group.deliveryAutoSignup"/></p>
</c:if>

<form:form id="frmUserGroup" modelAttribute="form" method="POST" action="${editGroupUrl}" cssClass="form-horizontal">
  <input type="hidden" name="userGroupUuid" value="${fn:escapeXml(userGroupUuid)}"/>
  <form:errors element="div" cssClass="alert alert-danger"/>

  <fieldset>
    <div class="form-group">
      <label class="col-md-3 control-label" for="groupName"><spring:message code="admin.groups.name"/></label>
      <div class="col-md-6">
        <form:input path="userGroup.name" id="groupName" cssClass="form-control" cssErrorClass="form-control formErrorField"
                    readonly="${userGroup.fixedGroup or userGroup.systemGroup}"/>
        <form:errors path="userGroup.name" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="groupDescription"><spring:message code="description"/></label>
      <div class="col-md-6">
        <form:textarea path="userGroup.description" id="groupDescription" rows="3" cssClass="form-control"
                       cssErrorClass="form-control formErrorField"/>
        <form:errors path="userGroup.description" cssClass="help-block"/>
      </div>
    </div>
  </fieldset>

  <fieldset>
    <legend><spring:message code="admin.group.permissions"/></legend>
    <form:errors path="roles" element="div" cssClass="alert alert-danger"/>
    <c:forEach var="permissionList" varStatus="listLoop"
               items="${[permissions, administrationPermissions, reportsPermissions, secuMailsPermissions, secuFormsPermissions, secuRoomsPermissions, secuFlowsPermissions]}">
      <c:if test="${not empty permissionList}">
        <c:if test="${not listLoop.first}">
          <h4 class="col-md-offset-3"><spring:message code="${permissionList[0].featureGroup.get()}"/></h4>
        </c:if>
        <c:forEach items="${permissionList}" var="permission">
          <c:set var="granted" value="${not empty errors ? fn:contains(postedRoles, ',' += permission.permission += ',') : userGroup.isMemberOfRole(permission.permission)}"/>
          <div class="checkbox col-md-offset-3">
            <label>
              <input type="checkbox" class="permission" name="roles" value="${fn:escapeXml(permission.permission)}"
                     data-dependencies="${fn:escapeXml(permission.dependenciesString)}"
                     data-dependents="${fn:escapeXml(permission.dependentsString)}"
                     <c:if test="${granted}">checked="checked"</c:if>
                     <c:if test="${not permission.enabled}">disabled="disabled"</c:if>/>
              <spring:message code="${permission.permission}" text="${permission.permission}"/>
              <c:if test="${permission.requiresLicense}"><small>(<spring:message code="admin.group.permission.licensed"/>)</small></c:if>
            </label>
            <%-- A permission that cannot be changed here is kept as it is. --%>
            <c:if test="${granted and not permission.enabled}">
              <input type="hidden" name="roles" value="${fn:escapeXml(permission.permission)}"/>
            </c:if>
          </div>
        </c:forEach>
      </c:if>
    </c:forEach>
  </fieldset>

  <c:forEach items="${sortedGroups}" var="propertyGroupName">
    <c:set var="propertyDefinitions" value="${propertyDefinition[propertyGroupName]}"/>
    <c:if test="${not empty propertyDefinitions}">
      <fieldset>
        <legend><spring:message code="${propertyGroupName}" text="${propertyGroupName}"/></legend>
        <c:forEach items="${propertyDefinitions}" var="groupPropertyDef">
          <c:if test="${not groupPropertyDef.hidden}">
            <%-- Request scope, as the field pages of the configuration form read them. --%>
            <c:set var="propertyDef" value="${groupPropertyDef}" scope="request"/>
            <c:set var="propertyValue" value="${form.properties[groupPropertyDef.name]}" scope="request"/>
            <c:set var="propertyItemProvider" value="${itemProviderRegistry.mappings[groupPropertyDef.name]}" scope="request"/>
            <div class="form-group">
              <label class="col-md-5 control-label">
                <spring:message code="config.property.${groupPropertyDef.name}" text="${groupPropertyDef.name}"/>
                <spring:message code="config.property.hint.${groupPropertyDef.name}" text="" var="hint"/>
                <c:if test="${not empty hint}"><br/><small><c:out value="${hint}"/></small></c:if>
              </label>
              <div class="col-md-5">
                <spring:bind path="properties[${groupPropertyDef.name}]">
                  <jsp:include page="listConfig/formfield-${groupPropertyDef.configType.typeName}.jsp">
                    <jsp:param name="formFieldDisabled" value="false"/>
                  </jsp:include>
                </spring:bind>
                <form:errors path="properties[${groupPropertyDef.name}]" cssClass="help-block"/>
              </div>
            </div>
          </c:if>
        </c:forEach>
      </fieldset>
    </c:if>
  </c:forEach>

  <c:if test="${existingGroup}">
    <fieldset>
      <legend><spring:message code="admin.group.members"/></legend>
      <c:choose>
        <c:when test="${not empty users}">
          <table class="table table-striped">
            <thead>
            <tr>
              <th><spring:message code="username"/></th>
              <th><spring:message code="admin.users.email"/></th>
              <th><spring:message code="admin.group.members.remove"/></th>
            </tr>
            </thead>
            <tbody>
            <c:forEach items="${users}" var="member">
              <tr>
                <td><c:out value="${member.username}"/></td>
                <td><c:out value="${member.email}"/></td>
                <td><input type="checkbox" name="membersDeleted" value="${fn:escapeXml(member.uuid)}"/></td>
              </tr>
            </c:forEach>
            </tbody>
          </table>
        </c:when>
        <c:when test="${param.loadUsers == 'true'}">
          <p class="col-md-offset-3"><spring:message code="basic.msg.empty_list_row"/></p>
        </c:when>
        <c:otherwise>
          <p class="col-md-offset-3">
            <a href="${editGroupUrl}?userGroupUuid=${esapi:encodeForURL(userGroupUuid)}&amp;loadUsers=true"><spring:message code="admin.group.members.show"/></a>
          </p>
        </c:otherwise>
      </c:choose>
      <div class="form-group">
        <label class="col-md-3 control-label" for="memberSearch"><spring:message code="admin.group.members.add"/></label>
        <div class="col-md-6">
          <div class="input-group">
            <input type="text" id="memberSearch" class="form-control" placeholder="<spring:message code="admin.search"/>"
                   onkeydown="if (event.key === 'Enter') { event.preventDefault(); document.getElementById('memberSearchButton').click(); }"/>
            <span class="input-group-btn">
              <button type="button" id="memberSearchButton" class="btn btn-default"><spring:message code="admin.search"/></button>
            </span>
          </div>
          <div id="memberCandidates"></div>
        </div>
      </div>
    </fieldset>
  </c:if>

  <div id="buttons" class="form-group">
    <div class="col-md-offset-3 col-md-6">
      <input type="submit" class="btn btn-primary btn-lg" name="save" value="<spring:message code="save"/>"/>
      <a class="btn btn-default btn-lg" href="${ctx}/webui/admin/listUserGroups.html"><spring:message code="cancel"/></a>
    </div>
  </div>
</form:form>
