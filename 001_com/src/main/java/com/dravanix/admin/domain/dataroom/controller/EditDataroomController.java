/*
 * Handles the admin page for editing a dataroom, where the only change supported is naming a new
 * owner. Before each request, formBackingObject builds the form object from the stored dataroom
 * when no "action" parameter is sent, and returns null when one is. On POST, an empty new owner
 * simply redirects back to the dataroom list. Otherwise the promotion is delegated to
 * AddNewOwnerDataroomAdminConsoleService, and any error it returns becomes a
 * DataroomAdminConsoleRuntimeException.
 */
package com.dravanix.admin.domain.dataroom.controller;

import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.admin.domain.dataroom.application.AddNewOwnerDataroomAdminConsoleService;
import com.dravanix.admin.domain.dataroom.application.DataroomAdminConsoleService;
import com.dravanix.admin.domain.dataroom.infrastructure.DataroomAdminConsoleRuntimeException;
import com.dravanix.admin.domain.dataroom.model.EditDataroomInfo;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import jakarta.servlet.http.HttpServletRequest;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(path = "webui/admin/editDataroom.html")
@Log4j2
@AllArgsConstructor
@Component
public class EditDataroomController {

    public static final String MODEL_ATTRIBUTE_NAME = "dataroomInfo";

    private final static String REQUEST_PARAMETER_ACTION = "action";
    private final static String REQUEST_PARAMETER_UUID = "dataroomId";

    private final DataroomAdminConsoleService dataroomAdminConsoleService;

    private final AddNewOwnerDataroomAdminConsoleService addNewOwnerDataroomAdminConsoleService;

    @ModelAttribute(value = MODEL_ATTRIBUTE_NAME)
    public EditDataroomInfo formBackingObject(HttpServletRequest request) {
        // Without an action parameter, dataroomId must be present and a valid UUID.
        // UUID.fromString throws on a malformed value and on null.
        if (StringUtils.isEmpty(request.getParameter(REQUEST_PARAMETER_ACTION))) {
            final var dataroomId =
                request.getParameter(REQUEST_PARAMETER_UUID);
            var dataroomOrError =
                this.dataroomAdminConsoleService
                    .findDataroomInfoFor(DataroomId.from(UUID.fromString(dataroomId)));
            // A missing dataroom is not shown as a form error but aborts the request with the
            // lookup's error code.
            if (hasFailed(dataroomOrError)) {
                throw new DataroomAdminConsoleRuntimeException(
                    dataroomOrError.getLeft().getReason().getErrorCode());
            }
            return EditDataroomInfo.from(dataroomOrError.get());
        } else {
            return null;
        }
    }

    @GetMapping
    public void handleRequest() {}

    @PostMapping
    public ModelAndView onSubmit(
        @ModelAttribute(value = MODEL_ATTRIBUTE_NAME) EditDataroomInfo dataroomInfo) {
        // An empty owner field means nothing to change, so the request redirects without calling
        // the promotion service.
        if (StringUtils.isEmpty(dataroomInfo.getNewOwner())) {
            return new ModelAndView("redirect:/webui/admin/listSecuRooms.html");
        }
        log.info("Saving dataroom info: {}", dataroomInfo);

        var assignedAccessRoleErrorOptional =
            addNewOwnerDataroomAdminConsoleService.promoteToOwner(dataroomInfo);

        // A returned error aborts the request with its code, so a failed promotion never reaches
        // the redirect.
        if (assignedAccessRoleErrorOptional.isPresent()) {
            throw new DataroomAdminConsoleRuntimeException(
                assignedAccessRoleErrorOptional.get().getReason().getErrorCode());
        }

        return new ModelAndView("redirect:/webui/admin/listSecuRooms.html");
    }

}
