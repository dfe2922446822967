/*
 * Serves the admin page for creating or editing a user group. The GET handler, setupController,
 * fills the model with the group, an optional member list, the selectable permissions split by
 * feature group, and the group's current config property values. The POST handler, saveForm,
 * validates the posted form, then saves name, description and roles, then config values, then
 * member changes, and redirects to the group list. getPermissions builds the permission list from
 * licensed and enabled modules plus customizable roles. When the POST has errors, saveForm calls
 * setupController to rebuild the same model and then puts the posted form and its errors on top.
 */
package com.dravanix.webui.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.type.IConfigType;
import com.dravanix.config.type.StringArrayConfigType;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.license.Module;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.util.RoleUtil;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IConfigService;
import com.dravanix.service.ILicenseService;
import com.dravanix.service.IModuleConfigService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.user.IUserService;
import com.dravanix.service.usergroup.IUserGroupService;
import com.dravanix.util.SecurityUtil;
import com.dravanix.webui.config.provider.ListItemProviderRegistry;
import com.dravanix.webui.form.UserGroupFormBean;
import com.dravanix.webui.util.NotificationBarUtil;
import com.dravanix.webui.validation.UserGroupValidator;

import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.WebRequest;

/**
 * Both handlers share this one path and differ only by HTTP method.
 */
@Controller
@RequestMapping("webui/admin/editUserGroup.html")
@Log4j2
public class EditUserGroupController {

    /**
     * Request parameter holding the group uuid; the value NEW_USER_GROUP ("new") means a group is
     * created instead of looked up.
     */
    public static final String PARAM_USER_GROUP_UUID = "userGroupUuid";
    public static final String FORM = "form";
    public static final String USER_GROUP = "userGroup";
    public static final String NEW_USER_GROUP = "new";
    public static final String PERMISSIONS = "permissions";
    public static final String SECUROOMS_PERMISSIONS = "secuRoomsPermissions";
    private static final String ADMINISTRATION_PERMISSIONS = "administrationPermissions";
    private static final String REPORTS_PERMISSIONS = "reportsPermissions";
    private static final String SECUMAILS_PERMISSIONS = "secuMailsPermissions";
    private static final String SECUFORMS_PERMISSIONS = "secuFormsPermissions";
    private static final String SECUFLOWS_PERMISSIONS = "secuFlowsPermissions";
    public static final String PROPERTY_DEFINITION = "propertyDefinition";
    public static final String ITEM_PROVIDER_REGISTRY = "itemProviderRegistry";
    public static final String SORTED_GROUPS = "sortedGroups";
    public static final String DELIVERY_AUTO_SIGNUP_GROUPS = "deliveryAutoSignupGroups";
    /**
     * The member list is only fetched when this parameter parses as true.
     */
    private static final String PARAMETER_LOAD_USERS = "loadUsers";
    /**
     * Role names offered as permissions after the module entries in getPermissions.
     */
    private static final String[] ROLES = IRole.CUSTOMIZABLE_ROLES;
    /**
     * For these module keys the three share roles in STATIC_MODULE_DEPENDENTS are added to the
     * module's dependents.
     */
    private static final String[] MODULE_DEPENDENTS_EXCEPTIONS = {"config.group.datarooms", "config.group.remoting"};
    private static final String[] STATIC_MODULE_DEPENDENTS = {"ROLE_SHARES_CAN_CREATE", "ROLE_SHARES_CAN_INVITE", "ROLE_SHARES_CAN_WRITE"};
    private static final String USERS = "users";
    /**
     * Serves both as the order handed to the view and as the only groups whose values
     * setupController loads into the form; a group not listed here is never prefilled.
     */
    private static final String[] CONFIG_GROUPS_ORDER = {"config.group.web.upload.max",
            "config.group.upload.segmentSize.max",
            "config.group.recipient.whitelist",
            "config.group.recipient.blacklist",
            "config.group.allow.access",
            "config.group.wildcard.blacklist",
            "config.group.storage.quota",
            "config.group.autocomplete",
            "config.group.userAdmin",
            "config.group.email.modifiable",
            "config.group.submitbox.allowchange",
            "config.group.delivery.share.deletable",
            "config.group.account.verification.initial.password",
            "config.group.account.cleanup",
            "config.group.delivery.cleanup",
            "config.group.secumails",
            "config.group.submitbox",
            "config.group.obligation.tfa.sms",
            "config.group.obligation.tfa.app",
            "config.group.account.verification.email.on.login",
            "config.group.obligation.tfa.registration"
    };

    @Autowired
    private IModuleConfigService moduleConfigService;

    @Autowired
    private ISecurityService securityService;

    @Autowired
    private ListItemProviderRegistry itemProviderRegistry;

    @Autowired
    private IConfigService configService;

    @Autowired
    private UserGroupValidator validator;

    @Autowired
    private IAccountService accountService;

    @Autowired
    private ILicenseService licenseService;

    @Autowired
    private IConfigManager configManager;

    /**
     * Injected through the qualified setter further down, like userGroupService.
     */
    private IUserService userService;

    private IUserGroupService userGroupService;

    /**
     * Sets the enabled flag of the three SecuRooms roles in getPermissions; when false they are
     * still listed, only disabled.
     */
    @Value("${dravanix.dataroom.api.enabled}")
    @Setter
    private boolean secuRoomFeatureEnabled;

    /**
     * Same role for ROLE_SECUFLOWS_ACCESS as secuRoomFeatureEnabled has for the SecuRooms roles.
     */
    @Value("${dravanix.secuFlows.unifiedLogin.enabled}")
    @Setter
    private boolean secuFlowsUnifiedLoginEnabled;

    /**
     * Builds the permission list in two passes: first one bean per customizable module, then one
     * bean per customizable role, skipping roles the first pass ruled out.
     */
    protected List<PermissionBean> getPermissions() {

        // Insertion order is kept, so module beans come first and role beans follow in ROLES
        // order.
        List<PermissionBean> allPermissions = new LinkedList<>();

        // Collects the dependents of every module that is not both licensed and enabled. Example:
        // if a module lacks a license and its dependents include ROLE_A, ROLE_A is later left out
        // even though it is in ROLES.
        Set<String> disabledDependentsFromNonSelectableDependencies = new HashSet<>();

        Module.CUSTOMIZABLE_MODULES.forEach(key -> {
            IRole role = RoleUtil.createRoleWithName(key);
            String configKey = moduleConfigService.getModuleEnabledPropertyName(key);
            boolean moduleAllowed = licenseService.isModuleEnabledInLicense(key);
            boolean moduleEnabled = configService.findValueBoolean(configKey);

            if (moduleAllowed && moduleEnabled) {
                // secuForms is never offered as a selectable permission
                if ("config.group.secuforms".equals(key)) {
                    // This return leaves only the current lambda call, so the loop goes on with
                    // the next module key.
                    return;
                }
                Set<String> dependencies = moduleConfigService.getAllModuleDependencies(key);
                Set<String> dependents = moduleConfigService.getAllModuleDependents(key);
                if (Arrays.asList(MODULE_DEPENDENTS_EXCEPTIONS).contains(key)) {
                    // The static share roles are added to the set returned by the dependents
                    // lookup.
                    dependents.addAll(Arrays.asList(STATIC_MODULE_DEPENDENTS));
                }
                // Module beans are always enabled; requiresLicense is true when the role is
                // licensed or licensed for SecuRooms.
                PermissionBean permissionBean = new PermissionBean(key, dependents, dependencies, role.isLicensed() || role.isSecuRoomLicensed(), true);
                allPermissions.add(permissionBean);
            } else {
                disabledDependentsFromNonSelectableDependencies.addAll(moduleConfigService.getAllModuleDependents(key));
            }
        });

        // Roles the logged-in user may not access are never offered here, and saveForm drops them
        // from a POST as well.
        Set<String> disabledRolesForLoggedInUser = SecurityUtil.calculateRolesUserIsNotAllowedToAccess(accountService.findLoggedInUser());
        Arrays.asList(ROLES).forEach(roleName -> {
            if (!disabledRolesForLoggedInUser.contains(roleName)) {
                IRole role = RoleUtil.createRoleWithName(roleName);
                List<String> dependencies = RoleUtil.getRoleDependencies(roleName);
                List<String> dependents = RoleUtil.getRoleDependents(roleName);
                // A role that depends on a module which cannot be selected is not listed at all.
                if (!disabledDependentsFromNonSelectableDependencies.contains(roleName)) {
                    boolean permissionEnabled = true;
                    // For these roles a false feature flag keeps the bean in the list with enabled
                    // set to false.
                    if (List.of("ROLE_SECUROOMS_USER", "ROLE_SECUROOMS_CREATOR", "ROLE_SECUROOMS_SHARER").contains(roleName)) {
                        permissionEnabled = secuRoomFeatureEnabled;
                    }
                    if (roleName.equals("ROLE_SECUFLOWS_ACCESS")) {
                        permissionEnabled = secuFlowsUnifiedLoginEnabled;
                    }
                    PermissionBean permissionBean = new PermissionBean(roleName, dependents, dependencies, role.isLicensed() || role.isSecuRoomLicensed(), permissionEnabled);
                    allPermissions.add(permissionBean);
                    log.debug("Added permission bean {}", permissionBean);
                }
            }
        });

        return allPermissions;

    }

    /**
     * Fails early when validation or the role save reports errors; later steps only run while the
     * binding result is clean.
     */
    @PostMapping
    @PreAuthorize("checkParam(2, 'accessUserGroupPermissionChecker')")
    public String saveForm(@ModelAttribute(FORM) UserGroupFormBean form,
                         BindingResult result,
                         @RequestParam String userGroupUuid,
                         @RequestParam(value = "roles", required = false) Set<String> newRoles,
                         @RequestParam(value = "members", required = false) List<String> newMembers,
                         @RequestParam(value = "membersDeleted", required = false) List<String> deletedMembers,
                         ModelMap model, HttpSession session, WebRequest springRequest) {
        // The bound group carries the posted name and description.
        IUserGroup userGroup = form.getUserGroup();

        IUserGroup userGroupToSave;
        // For "new" the bound object itself is saved; otherwise the stored group is loaded and
        // only name and description are copied onto it below.
        if (userGroupUuid.equals(NEW_USER_GROUP)) {
            userGroupToSave = userGroup;
        } else {
            userGroupToSave = userGroupService.findUserGroupByUuid(userGroupUuid);
        }

        // This set is the complete role set passed to saveUserGroup.
        Set<IRole> roles = new HashSet<>();
        // The secuforms module role is added whenever it is licensed, whatever was posted;
        // getPermissions never offers it as a choice.
        if (licenseService.isModuleEnabledInLicense("config.group.secuforms")) {
            roles.add(securityService.findRoleByName("config.group.secuforms"));
        }
        // newRoles is null when no role was posted, and then the set holds at most the secuforms
        // role. Posted names the logged-in user may not access are dropped silently rather than
        // rejected.
        if (newRoles != null) {
            Set<String> disabledRolesForLoggedInUser = SecurityUtil.calculateRolesUserIsNotAllowedToAccess(accountService.findLoggedInUser());
            newRoles.stream()
                    .filter(roleName -> !disabledRolesForLoggedInUser.contains(roleName))
                    .map(roleName -> securityService.findRoleByName(roleName))
                    .forEach(roles::add);
        }

        userGroupToSave.setName(userGroup.getName());
        userGroupToSave.setDescription(userGroup.getDescription());

        // Validation runs after name and description are copied, so it checks the values about to
        // be saved.
        validator.validate(new UserGroupValidator.UserGroupValidationDTO(form.getProperties(), userGroupToSave), result);

        if (!result.hasErrors()) {


            // Failures are reported through the binding result rather than thrown, and the steps
            // below then do not run.
            try {
                // The returned group replaces the local one, so config values and members below
                // are attached to what saveUserGroup returned.
                userGroupToSave = securityService.saveUserGroup(userGroupToSave, roles);
            } catch (Exception ex) {
                log.warn("Saving user group failed", ex);
                // The exception message becomes the error code on the "roles" field.
                result.rejectValue("roles", ex.getMessage());
            }
            // Config values and members are only handled when the group itself was saved.
            if (!result.hasErrors()) {
            // here we save the properties of a config group
            Map<String, Serializable> propertyValues = form.getProperties();
            try {
                this.configService.saveValues(propertyValues, userGroupToSave);
            } catch (ConfigException ex) {
                log.warn("Saving values for Usergroup {} failed", userGroupToSave.toString(), ex);
                // The error is bound to the failing property's form field; the group is already
                // saved at this point and the member changes below still run.
                result.rejectValue("properties[" + ex.getConfigKey() + "]", ex.getMessage(), ex.getArguments(), ex.getMessage());
            }

            // here we add users to a user group
            if (newMembers != null) {
                // Each uuid is resolved on its own, in posted order.
                List<IUser> newUserMembers = newMembers.stream()
                        .map(uuid -> userService.findUserByUuid(uuid))
                        .collect(Collectors.toList());
                userService.addUsersToUserGroup(userGroupToSave, newUserMembers);
            }

            if (deletedMembers != null) {
                List<IUser> deletedUserMembers = deletedMembers.stream()
                        .map(uuid -> userService.findUserByUuid(uuid))
                        .collect(Collectors.toList());
                securityService.removeUsersFromUserGroup(userGroupToSave, deletedUserMembers);
            }
            }
        } else {
            // The not-saved hint is set only for validation errors, not for failures during
            // saving.
            NotificationBarUtil.setMessage(session, 1, 3, "hint.changes.not.saved", true);
        }

        // Redirects only when no step added an error.
        if (!result.hasErrors()) {
            return "redirect:/webui/admin/listUserGroups.html";
        }
        // The page is shown again with the model of the GET, and with the posted form and its errors.
        // A null view name lets Spring derive it from the request.
        setupController(model, springRequest);
        // These lines must follow setupController, since it puts a freshly loaded form under FORM
        // that would otherwise replace the posted one.
        model.addAttribute(FORM, form);
        // Spring's form tags read errors under the BindingResult prefix plus the form name; the
        // same result is also exposed as "errors".
        model.addAttribute(BindingResult.MODEL_KEY_PREFIX + FORM, result);
        model.addAttribute("errors", result);
        return null;
    }

    @Autowired
    public void setUserGroupService(@Qualifier("userGroupService") IUserGroupService userGroupService) {
        this.userGroupService = userGroupService;
    }

    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService) {
        this.userService = userService;
    }

    /**
     * Besides the GET, saveForm calls this to rebuild the model. The returned bean is also the
     * FORM attribute.
     */
    @GetMapping
    public UserGroupFormBean setupController(ModelMap model, WebRequest springRequest) {
        String loadUsersRequestParameter = springRequest.getParameter(PARAMETER_LOAD_USERS);
        String searchRequestParameter = springRequest.getParameter("search");
        // Stays false unless the parameter is present and parses as true.
        boolean loadUsers = false;
        if (loadUsersRequestParameter != null) {
            loadUsers = Boolean.parseBoolean(loadUsersRequestParameter);
        }

        String userGroupUuid = springRequest.getParameter(PARAM_USER_GROUP_UUID);
        List<IUser> users = null;
        UserGroupDTO userGroup = null;
        // An empty or missing uuid leaves userGroup null; the model then gets a null group and
        // property values are looked up with a null provider.
        if (StringUtils.isNotEmpty(userGroupUuid)) {
            if (userGroupUuid.equals(NEW_USER_GROUP)) {
                userGroup = (UserGroupDTO) userGroupService.createNewUserGroup();
            } else {
                userGroup = (UserGroupDTO) userGroupService.findUserGroupByUuid(userGroupUuid);
                if (loadUsers) {
                    // A missing search parameter becomes an empty pattern.
                    users = securityService.findUsersByUserGroupSearchByPattern(userGroup, Objects.toString(searchRequestParameter, ""));
                }
            }
        }
        // Keeps only property groups in which at least one definition has all its conditions
        // enabled.
        final Map<String, List<IPropertyDefinition>> groupedPropertyDefinitions = filterPropertyGroupDefinitions(configService.findGroupedPropertyDefinitionsForUserGroups());

        model.addAttribute(USER_GROUP, userGroup);
        model.addAttribute(USERS, users);

        List<String> permissionBlacklist = permissionBlacklist();
        // Removes the datarooms module bean when datarooms are not enabled in config.
        List<PermissionBean> allowedPermissions = getPermissions().stream().filter(k -> !permissionBlacklist.contains(k.permission)).toList();

        // Beans without a feature group go to PERMISSIONS; each of the six feature groups from
        // determineFeatureGroup gets its own attribute below, so every allowed bean ends up in
        // exactly one list.
        model.addAttribute(PERMISSIONS, allowedPermissions.stream().filter(pb -> pb.getFeatureGroup().isEmpty()).toList());

        setPermissionsInModel(model, SECUROOMS_PERMISSIONS, allowedPermissions, PermissionBean.PERMISSION_FEATURE_GROUP_SECUROOMS);
        setPermissionsInModel(model, ADMINISTRATION_PERMISSIONS, allowedPermissions, PermissionBean.PERMISSION_FEATURE_GROUP_ADMINISTRATION);
        setPermissionsInModel(model, REPORTS_PERMISSIONS, allowedPermissions, PermissionBean.PERMISSION_FEATURE_GROUP_REPORTS);
        setPermissionsInModel(model, SECUFORMS_PERMISSIONS, allowedPermissions, PermissionBean.PERMISSION_FEATURE_GROUP_SECUFORMS);
        setPermissionsInModel(model, SECUMAILS_PERMISSIONS, allowedPermissions, PermissionBean.PERMISSION_FEATURE_GROUP_SECUMAILS);
        setPermissionsInModel(model, SECUFLOWS_PERMISSIONS, allowedPermissions, PermissionBean.PERMISSION_FEATURE_GROUP_SECUFLOWS);

        model.addAttribute(PROPERTY_DEFINITION, groupedPropertyDefinitions);
        model.addAttribute(ITEM_PROVIDER_REGISTRY, itemProviderRegistry);
        model.addAttribute(SORTED_GROUPS, CONFIG_GROUPS_ORDER);

        // Handed to the view as a JSON array string.
        model.addAttribute(DELIVERY_AUTO_SIGNUP_GROUPS, getDeliveryAutoSignupGroupsAsJson());

        // String array properties keep their raw value; all others are read as strings.
        Map<String, Serializable> propertyMap = new HashMap<>();
        for (final String propertyGroup : CONFIG_GROUPS_ORDER) {
            List<IPropertyDefinition> propertyGroupDefinitions = groupedPropertyDefinitions.get(propertyGroup);
            // Groups in CONFIG_GROUPS_ORDER that were filtered out or do not exist are skipped.
            if (propertyGroupDefinitions == null) {
                continue;
            }
            for (IPropertyDefinition pd : propertyGroupDefinitions) {
                String propertyName = pd.getName();
                IConfigType configType = pd.getConfigType();

                if (StringArrayConfigType.class.isAssignableFrom(configType.getClass())) {
                    Serializable propertyValue = configService.findValueOnPropertyProvider(propertyName, userGroup);
                    propertyMap.put(propertyName, propertyValue);
                } else {
                    String propertyValue = configService.findValueStringOnPropertyProvider(propertyName, userGroup);
                    propertyMap.put(propertyName, propertyValue);
                }
            }
        }

        UserGroupFormBean userGroupForm = new UserGroupFormBean(userGroup, propertyMap);
        model.addAttribute(FORM, userGroupForm);

        return userGroupForm;
    }

    /**
     * Feature group names are compared ignoring case.
     */
    private static void setPermissionsInModel(ModelMap model, String permissionsAttributeName, List<PermissionBean> allPermissions, String featureGroupName) {
        model.addAttribute(permissionsAttributeName,
                allPermissions.stream()
                        .filter(p -> p.getFeatureGroup().isPresent() && featureGroupName.equalsIgnoreCase(p.getFeatureGroup().get()))
                        .toList());
    }

    private Map<String, List<IPropertyDefinition>> filterPropertyGroupDefinitions(
            Map<String, List<IPropertyDefinition>> propertyGroupDefinitions) {
        // The collected map has no defined order; the view gets the order from SORTED_GROUPS
        // instead.
        return propertyGroupDefinitions.entrySet().stream()
                .filter(propertyEntry -> filterPropertyGroupDefinitionsForGroup(propertyEntry.getValue()))
                .collect(Collectors
                        .toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * A property group is displayed if the conditions of at least one of its definitions are fulfilled.
     */
    private boolean filterPropertyGroupDefinitionsForGroup(List<IPropertyDefinition> propertyGroupDefinition) {
        return !propertyGroupDefinition.stream()
                .filter(this::conditionIsFulfilled)
                .collect(Collectors.toList())
                .isEmpty();
    }

    private boolean conditionIsFulfilled(IPropertyDefinition pd) {
        return !configManager.isAnyConditionDisabled(pd.getConditionalOn());
    }

    private List<String> permissionBlacklist() {
        ArrayList<String> blacklist = new ArrayList<>();

        // A null value fails the Boolean.TRUE check, so datarooms then count as disabled and are
        // blacklisted.
        Boolean secuRoomsEnabled = configService.findValueBoolean("config.group.datarooms.enabled");
        if (!Boolean.TRUE.equals(secuRoomsEnabled)) {
            blacklist.add("config.group.datarooms");
        }

        return blacklist;
    }

    /**
     * Returns, as JSON, the user groups that users are assigned automatically when signing up via the recipient
     * portal (signup = creating a new account).
     */
    @SneakyThrows
    protected String getDeliveryAutoSignupGroupsAsJson() {
        // The value must be a String array; a null value is written as the JSON text null.
        // @SneakyThrows rethrows serialization errors unchecked.
        String[] groups = (String[]) configService.findValue("dravanix.signUp.default.group.recipient.delivery");
        return new ObjectMapper().writeValueAsString(groups);
    }

    /**
     * One selectable permission for the view; the getters expose every field, including the JSON
     * strings of its dependents and dependencies.
     */
    @Getter
    @ToString
    @Log4j2
    public static class PermissionBean {

        private static final String PERMISSION_FEATURE_GROUP_SECUROOMS = "permission.feature.group.securooms";
        private static final String PERMISSION_FEATURE_GROUP_ADMINISTRATION = "permission.feature.group.administration";
        private static final String PERMISSION_FEATURE_GROUP_REPORTS = "permission.feature.group.reports";
        private static final String PERMISSION_FEATURE_GROUP_SECUMAILS = "permission.feature.group.secumails";
        private static final String PERMISSION_FEATURE_GROUP_SECUFORMS = "permission.feature.group.secuforms";
        private static final String PERMISSION_FEATURE_GROUP_SECUFLOWS = "permission.feature.group.secuflows";

        private final String permission;

        private final Collection<String> dependents;

        private final Collection<String> dependencies;

        /**
         * Stays null if JSON serialization fails, since the constructor only logs that error.
         */
        private String dependentsString;

        private String dependenciesString;

        private final boolean enabled;

        private final boolean requiresLicense;

        /**
         * Derived from the permission name alone; empty means the general permissions list.
         */
        private final Optional<String> featureGroup;

        public PermissionBean(String permission, Collection<String> dependents, Collection<String> dependencies, boolean requiresLicense, boolean enabled) {
            this.permission = permission;
            this.dependents = dependents;
            this.dependencies = dependencies;
            this.enabled = enabled;
            this.requiresLicense = requiresLicense;
            this.featureGroup = determineFeatureGroup(permission);

            ObjectMapper mapper = new ObjectMapper();
            try {
                this.dependentsString = mapper.writeValueAsString(dependents);
                this.dependenciesString = mapper.writeValueAsString(dependencies);
            } catch (Exception e) {
                log.error("Can not map dependencies objects in permission bean", e);
            }
        }

        /**
         * Names not listed here get no feature group and go to PERMISSIONS in setupController.
         */
        private static Optional<String> determineFeatureGroup(String permission) {
            return switch (permission) {
                case "config.group.reporting" -> Optional.of(PERMISSION_FEATURE_GROUP_REPORTS);
                case "ROLE_ADMIN", "ROLE_USER_ADMIN" -> Optional.of(PERMISSION_FEATURE_GROUP_ADMINISTRATION);
                case "ROLE_SENDER_EXTERNAL", "ROLE_SUBMITBOX_OWNER", "ROLE_OUTLOOK" ->
                        Optional.of(PERMISSION_FEATURE_GROUP_SECUMAILS);
                case "ROLE_SECUFORMS" -> Optional.of(PERMISSION_FEATURE_GROUP_SECUFORMS);
                case "ROLE_SECUROOMS_USER", "ROLE_SECUROOMS_CREATOR", "ROLE_SECUROOMS_SHARER" ->
                        Optional.of(PERMISSION_FEATURE_GROUP_SECUROOMS);
                case "ROLE_SECUFLOWS_ACCESS" -> Optional.of(PERMISSION_FEATURE_GROUP_SECUFLOWS);
                default -> Optional.empty();
            };
        }
    }

}
