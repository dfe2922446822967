/*
 * Shows the customizable user groups as a paged list and lets the page reorder them. A request
 * carrying both a target and a moved group identifier updates the ranks before the base class
 * builds the list. All groups are served as page one, and search yields nothing. The result is
 * extended with a flag telling the view whether the logged-in user may create groups.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.IUserGroup;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.usergroup.IUserGroupService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/admin/listUserGroups.html")
public class ListUserGroupsController extends BasePagingListController<IUserGroup> {

    /**
     * Request parameter names; both must be present for a rank update.
     */
    private static final String OLD_GROUP_UUID = "targetUuid";
    private static final String NEW_GROUP_UUID = "movedUuid";
    private ISecurityService securityService;
    private IUserGroupService userGroupService;

    @Override
    protected long countAllEntities() {
        // Counts the same list that findPageOfEntities returns, so the total matches the single
        // page.
        return userGroupService.findAllCustomizableGroups().size();
    }

    @Override
    protected long countAllEntitiesBySearchPattern(String searchPattern) {
        // Searching finds nothing: the count is 0 here and the search list below is null.
        return 0;
    }

    @Override
    protected void deleteEntity(String uuid) {
        securityService.deleteUserGroup(uuid);
    }

    @Override
    protected List<IUserGroup> findPageOfEntities(Integer page, Integer resultsPerPage, String sortColumn, String sortDirection) {
        List<IUserGroup> paginatedUserGroups = null;
        // A null or first page returns every customizable group, ignoring the size and sort
        // arguments; any other page, for example 2, returns null.
        if(page == null || page.equals(1)) {
            paginatedUserGroups = userGroupService.findAllCustomizableGroups();
        }
        return paginatedUserGroups;
    }

    @Override
    protected List<IUserGroup> findPageOfEntitiesBySearchPattern(Integer page, Integer resultsPerPage, String sortColumn, String sortDirection, String searchPattern) {
        return null;
    }

    @Override
    @RequestMapping
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
        final String newGroupUuid = request.getParameter(NEW_GROUP_UUID);
        final String oldGroupUuid = request.getParameter(OLD_GROUP_UUID);

        if(newGroupUuid != null && oldGroupUuid != null) {
            // Runs before super so the list rendered in this response already shows the new ranks;
            // the target identifier is passed first, the moved one second.
            securityService.updateUserGroupRanks(oldGroupUuid, newGroupUuid);
        }

        var modelAndView = super.handleRequestInternal(request, response);
        // If the base call returns null, a fresh ModelAndView lets the flag below still be added.
        if(modelAndView == null) {
            modelAndView = new ModelAndView();
        }

        // Provide to UI if "Add new group"-button should be shown
        final var loggedInUser = AuthenticationHelper.getLoggedInUser();
        // True unless the security service restricts this user's access to user groups.
        modelAndView.getModel().put("loggedInUserIsAllowedToCreateGroups",  !securityService.hasRestrictedAccessOnUserGroups(loggedInUser));

        return modelAndView;
    }

    @Override
    protected Map<String, Object> loadProperties() {
        return null;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setSecurityService(@Qualifier("securityService") ISecurityService securityService) {
        this.securityService = securityService;
    }

    @SuppressWarnings("unused")
    @Autowired
    public void setUserGroupService(@Qualifier("userGroupService") IUserGroupService userGroupService) {
        this.userGroupService = userGroupService;
    }
}
