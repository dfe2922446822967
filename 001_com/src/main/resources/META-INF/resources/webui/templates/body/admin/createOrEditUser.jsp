<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="esapi" uri="http://www.owasp.org/index.php/Category:OWASP_Enterprise_Security_API" %>
<%--
  Creates a user (action=new) or edits the one named by userUuid (CreateOrEditUserController). The form posts the
  command object "user" back to this URL, with userUuid for an existing user and tfaObligated as a plain parameter.
  "items" holds the page data of the GET (submit box flag, TFA state, quota, the groups when they are edited here);
  after a failed save it holds only the submit box flag, and "errors" the binding result.
--%>
<c:set var="existingUser" value="${not empty user.uuid}"/>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>

<h2>
  <strong>
    <c:choose>
      <c:when test="${existingUser}"><spring:message code="admin.user.edit.title"/> <c:out value="${user.username}"/></c:when>
      <c:otherwise><spring:message code="admin.user.new.title"/></c:otherwise>
    </c:choose>
  </strong>
</h2>

<form:form id="frmUser" modelAttribute="user" method="POST" action="${ctx}/webui/admin/createOrEditUser.html" cssClass="form-horizontal">
  <c:if test="${existingUser}">
    <input type="hidden" name="userUuid" value="${fn:escapeXml(user.uuid)}"/>
  </c:if>
  <form:errors element="div" cssClass="alert alert-danger"/>

  <fieldset>
    <legend><spring:message code="admin.user.account"/></legend>
    <div class="form-group">
      <label class="col-md-3 control-label" for="username"><spring:message code="username"/></label>
      <div class="col-md-6">
        <form:input path="username" id="username" cssClass="form-control" cssErrorClass="form-control formErrorField"
                    readonly="${user.systemUser or user.samlUser}"/>
        <form:errors path="username" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="email"><spring:message code="admin.users.email"/></label>
      <div class="col-md-6">
        <form:input path="email" id="email" type="email" cssClass="form-control" cssErrorClass="form-control formErrorField"
                    readonly="${user.samlUser}"/>
        <form:errors path="email" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="firstName"><spring:message code="admin.user.firstName"/></label>
      <div class="col-md-6">
        <form:input path="firstName" id="firstName" cssClass="form-control" readonly="${user.samlUser}"/>
        <form:errors path="firstName" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="lastName"><spring:message code="admin.user.lastName"/></label>
      <div class="col-md-6">
        <form:input path="lastName" id="lastName" cssClass="form-control" readonly="${user.samlUser}"/>
        <form:errors path="lastName" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="company"><spring:message code="admin.user.company"/></label>
      <div class="col-md-6">
        <form:input path="company" id="company" cssClass="form-control" readonly="${user.samlUser}"/>
        <form:errors path="company" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="position"><spring:message code="admin.user.position"/></label>
      <div class="col-md-6">
        <form:input path="position" id="position" cssClass="form-control" readonly="${user.samlUser}"/>
        <form:errors path="position" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="phone"><spring:message code="admin.user.phone"/></label>
      <div class="col-md-6">
        <form:input path="phone" id="phone" type="tel" cssClass="form-control" cssErrorClass="form-control formErrorField"
                    readonly="${user.samlUser}"/>
        <form:errors path="phone" cssClass="help-block"/>
      </div>
    </div>
    <div class="form-group">
      <label class="col-md-3 control-label" for="enabled"><spring:message code="active"/></label>
      <div class="col-md-6">
        <form:checkbox path="enabled" id="enabled" disabled="${user.systemUser}"/>
      </div>
    </div>
    <c:if test="${existingUser and not empty items.userState}">
      <div class="form-group">
        <label class="col-md-3 control-label"><spring:message code="admin.user.activated"/></label>
        <div class="col-md-6">
          <p class="form-control-static"><spring:message code="${items.userState == 40 ? 'admin.yes' : 'admin.no'}"/></p>
        </div>
      </div>
    </c:if>
    <c:if test="${existingUser and not empty items.MODEL_QUOTA_STRING}">
      <div class="form-group">
        <label class="col-md-3 control-label"><spring:message code="admin.user.storage"/></label>
        <div class="col-md-6">
          <p class="form-control-static"><c:out value="${items.MODEL_QUOTA_STRING}"/> (<c:out value="${items.MODEL_PERCENTAGE}"/>)</p>
        </div>
      </div>
    </c:if>
  </fieldset>

  <fieldset>
    <legend><spring:message code="admin.users.groups"/></legend>
    <c:choose>
      <c:when test="${items.releaseFlag and not user.systemUser}">
        <input type="hidden" name="_groups" value="on"/>
        <c:forEach items="${items.groupProvider}" var="group">
          <div class="checkbox col-md-offset-3">
            <label>
              <input type="checkbox" name="groups" value="${fn:escapeXml(group.name)}"
                     <c:if test="${user.groupUuids.contains(group.uuid)}">checked="checked"</c:if>/>
              <c:choose><c:when test="${group.systemGroup}"><spring:message code="groupType.${group.name}" text="${group.name}"/></c:when><c:otherwise><c:out value="${group.name}"/></c:otherwise></c:choose>
            </label>
          </div>
        </c:forEach>
        <form:errors path="groups" cssClass="help-block col-md-offset-3"/>
      </c:when>
      <c:otherwise>
        <p class="col-md-offset-3">
          <c:forEach items="${user.groups}" var="group" varStatus="groupLoop">
            <c:choose><c:when test="${group.systemGroup}"><spring:message code="groupType.${group.name}" text="${group.name}"/></c:when><c:otherwise><c:out value="${group.name}"/></c:otherwise></c:choose><c:if test="${not groupLoop.last}">, </c:if>
          </c:forEach>
        </p>
      </c:otherwise>
    </c:choose>
  </fieldset>

  <c:if test="${not user.ldapUser and not user.samlUser}">
    <fieldset>
      <legend><spring:message code="admin.user.password"/></legend>
      <c:if test="${not empty passwordPolicyHint}">
        <p class="col-md-offset-3"><c:out value="${passwordPolicyHint}"/></p>
      </c:if>
      <div class="form-group">
        <label class="col-md-3 control-label" for="newPassword"><spring:message code="admin.user.newPassword"/></label>
        <div class="col-md-6">
          <c:choose>
            <c:when test="${not empty passwordRegex}">
              <form:password path="newPassword" id="newPassword" cssClass="form-control" cssErrorClass="form-control formErrorField"
                             autocomplete="new-password" pattern="${passwordRegex}"/>
            </c:when>
            <c:otherwise>
              <form:password path="newPassword" id="newPassword" cssClass="form-control" cssErrorClass="form-control formErrorField"
                             autocomplete="new-password"/>
            </c:otherwise>
          </c:choose>
          <form:errors path="newPassword" cssClass="help-block"/>
        </div>
      </div>
      <div class="form-group">
        <label class="col-md-3 control-label" for="newPasswordRetyped"><spring:message code="admin.user.newPasswordRetyped"/></label>
        <div class="col-md-6">
          <form:password path="newPasswordRetyped" id="newPasswordRetyped" cssClass="form-control"
                         cssErrorClass="form-control formErrorField" autocomplete="new-password"/>
          <form:errors path="newPasswordRetyped" cssClass="help-block"/>
        </div>
      </div>
      <c:if test="${existingUser}">
        <div class="form-group">
          <label class="col-md-3 control-label" for="currentPassword"><spring:message code="admin.user.adminPassword"/></label>
          <div class="col-md-6">
            <form:password path="currentPassword" id="currentPassword" cssClass="form-control"
                           cssErrorClass="form-control formErrorField" autocomplete="current-password"/>
            <form:errors path="currentPassword" cssClass="help-block"/>
          </div>
        </div>
      </c:if>
      <div class="form-group">
        <div class="col-md-offset-3 col-md-6 checkbox">
          <label><form:checkbox path="forceNewPassword"/> <spring:message code="admin.user.forceNewPassword"/></label>
        </div>
      </div>
      <div class="form-group">
        <div class="col-md-offset-3 col-md-6 checkbox">
          <label><form:checkbox path="sendUserData"/> <spring:message code="admin.user.sendUserData"/></label>
        </div>
      </div>
    </fieldset>
  </c:if>

  <fieldset>
    <legend><spring:message code="admin.user.tfa"/></legend>
    <c:set var="tfaObligated" value="${empty param.tfaObligated ? items.tfaObligated : param.tfaObligated == 'true'}"/>
    <div class="form-group">
      <label class="col-md-3 control-label" for="tfaObligated"><spring:message code="admin.user.tfaObligated"/></label>
      <div class="col-md-6">
        <select id="tfaObligated" name="tfaObligated" class="form-control">
          <option value="true" <c:if test="${tfaObligated}">selected="selected"</c:if>><spring:message code="admin.yes"/></option>
          <option value="false" <c:if test="${not tfaObligated}">selected="selected"</c:if>><spring:message code="admin.no"/></option>
        </select>
      </div>
    </div>
  </fieldset>

  <c:if test="${items.SUBMITBOX_ENBALED and not empty user.defaultSubmitBox}">
    <fieldset>
      <legend><spring:message code="config.group.submitbox"/></legend>
      <div class="form-group">
        <div class="col-md-offset-3 col-md-6 checkbox">
          <label><form:checkbox path="defaultSubmitBox.enabled"/> <spring:message code="admin.user.submitBox.enabled"/></label>
          <form:errors path="defaultSubmitBox.enabled" cssClass="help-block"/>
        </div>
      </div>
      <div class="form-group">
        <label class="col-md-3 control-label" for="submitBoxName"><spring:message code="admin.user.submitBox.name"/></label>
        <div class="col-md-6">
          <form:input path="defaultSubmitBox.name" id="submitBoxName" cssClass="form-control" cssErrorClass="form-control formErrorField"/>
          <form:errors path="defaultSubmitBox.name" cssClass="help-block"/>
        </div>
      </div>
      <div class="form-group">
        <label class="col-md-3 control-label" for="submitBoxQuota"><spring:message code="admin.user.submitBox.quota"/></label>
        <div class="col-md-6">
          <form:input path="defaultSubmitBox.submitBoxQuota" id="submitBoxQuota" type="number" min="0" cssClass="form-control"/>
        </div>
      </div>
    </fieldset>
  </c:if>

  <div id="buttons" class="form-group">
    <div class="col-md-offset-3 col-md-6">
      <input type="submit" class="btn btn-primary btn-lg" name="save" value="<spring:message code="save"/>"/>
      <a class="btn btn-default btn-lg" href="${ctx}/webui/admin/listUsers.html"><spring:message code="cancel"/></a>
    </div>
  </div>
</form:form>

<%-- Actions on the stored account, each a POST of its own (the reset controllers refuse GET). --%>
<c:if test="${existingUser}">
  <spring:message code="admin.user.action.confirm" javaScriptEscape="true" var="confirmAction"/>
  <fieldset>
    <legend><spring:message code="admin.user.actions"/></legend>
    <c:if test="${items.tfaAuthAppEnabledForUser}">
      <form method="post" action="${ctx}/webui/admin/resetTfaAuthApp.html" style="display: inline;" onsubmit="return confirm('${fn:escapeXml(confirmAction)}');">
        <input type="hidden" name="uuid" value="${fn:escapeXml(user.uuid)}"/>
        <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
        <button type="submit" class="btn btn-default"><spring:message code="admin.user.resetTfaAuthApp"/></button>
      </form>
    </c:if>
    <c:if test="${user.e2eEnabled or hasSecuPassV3}">
      <form method="post" action="${ctx}/webui/admin/resetSecupassKey.html" style="display: inline;" onsubmit="return confirm('${fn:escapeXml(confirmAction)}');">
        <input type="hidden" name="uuid" value="${fn:escapeXml(user.uuid)}"/>
        <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
        <button type="submit" class="btn btn-default"><spring:message code="admin.user.resetSecupass"/></button>
      </form>
    </c:if>
    <c:if test="${hasSecuPassV3}">
      <form method="post" action="${ctx}/webui/admin/downgradeSecupassKey.html" style="display: inline;" onsubmit="return confirm('${fn:escapeXml(confirmAction)}');">
        <input type="hidden" name="uuid" value="${fn:escapeXml(user.uuid)}"/>
        <input type="hidden" name="anticsrfparam" value="${fn:escapeXml(anticsrfparam.token)}"/>
        <button type="submit" class="btn btn-default"><spring:message code="admin.user.downgradeSecupass"/></button>
      </form>
    </c:if>
    <c:if test="${not user.ldapUser and not user.samlUser}">
      <a class="btn btn-default" href="${ctx}/webui/sendPasswordChangePrompt.html?uuid=${esapi:encodeForURL(user.uuid)}"><spring:message code="admin.user.sendPasswordChangePrompt"/></a>
    </c:if>
  </fieldset>
</c:if>
