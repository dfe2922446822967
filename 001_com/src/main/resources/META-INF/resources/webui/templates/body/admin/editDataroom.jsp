<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%--
  A data room and its owners (EditDataroomController): "dataroomInfo" holds its id, name, the owners' addresses and
  the members that are no owners (DataroomUserDto records). The form posts dataroomId and newOwner (a member's user
  id, empty for no change); the controller then goes back to the list of data rooms.
--%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>

<h2><strong><spring:message code="admin.dataroom.title"/> <c:out value="${dataroomInfo.dataroomName}"/></strong></h2>

<form:form id="frmDataroom" modelAttribute="dataroomInfo" method="POST" action="${ctx}/webui/admin/editDataroom.html"
           cssClass="form-horizontal">
  <input type="hidden" name="dataroomId" value="${fn:escapeXml(dataroomInfo.dataroomId)}"/>
  <div class="form-group">
    <label class="col-md-3 control-label"><spring:message code="report.securoom.column.6"/></label>
    <div class="col-md-6">
      <ul class="form-control-static list-unstyled">
        <c:forEach items="${dataroomInfo.owners}" var="owner">
          <li><c:out value="${owner}"/></li>
        </c:forEach>
      </ul>
    </div>
  </div>
  <div class="form-group">
    <label class="col-md-3 control-label" for="newOwner"><spring:message code="admin.securooms.newOwner"/></label>
    <div class="col-md-6">
      <c:choose>
        <c:when test="${empty dataroomInfo.notOwners}">
          <p class="form-control-static"><spring:message code="admin.dataroom.noCandidates"/></p>
        </c:when>
        <c:otherwise>
          <select id="newOwner" name="newOwner" class="form-control">
            <option value=""></option>
            <c:forEach items="${dataroomInfo.notOwners}" var="member">
              <option value="${fn:escapeXml(member.userId())}"><c:out value="${member.address()}"/></option>
            </c:forEach>
          </select>
        </c:otherwise>
      </c:choose>
    </div>
  </div>
  <div id="buttons" class="form-group">
    <div class="col-md-offset-3 col-md-6">
      <input type="submit" class="btn btn-primary btn-lg" name="save" value="<spring:message code="save"/>"/>
      <a class="btn btn-default btn-lg" href="${ctx}/webui/admin/listSecuRooms.html"><spring:message code="cancel"/></a>
    </div>
  </div>
</form:form>
