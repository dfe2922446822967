/*
 * Spring MVC controller for creating and editing users in the admin UI. formBackingObject runs
 * before each handler and either loads the user named by userUuid or builds a new one with a
 * default submit box and group. It caches the loaded user as the "user" request attribute, and
 * initBinder reads that attribute to block fields for system and SAML users. The GET handler fills
 * the view model with TFA, quota, group and password-policy data. onSubmit saves the user, then
 * applies password, notification, forced password change and TFA obligation before redirecting to
 * the user list.
 */
package com.dravanix.webui.controller;

import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.e2ee.domain.secupass.application.HasSecuPassForUserWithEmailService;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.event.NewUserAccountCreatedByAdminEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.twofactorauthentication.PhoneFormatEditor;
import com.dravanix.server.util.LanguageCodeExtractor;
import com.dravanix.server.util.QuotaUtil;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IQuotaService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.ITemplateService;
import com.dravanix.service.user.IUserService;
import com.dravanix.service.usergroup.IUserGroupService;
import com.dravanix.tfa.domain.app.application.CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.TfaAuthAppUserConfigurationDTO;
import com.dravanix.util.Assert;
import com.dravanix.webui.util.NotificationBarUtil;
import com.dravanix.webui.validation.UserManagementValidator;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.propertyeditors.CustomCollectionEditor;
import org.springframework.beans.propertyeditors.CustomNumberEditor;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.util.NumberUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/admin/createOrEditUser.html")
public class CreateOrEditUserController
{

    /**
     * Model key telling the view whether the user owns a submit box; the name is used as it stands
     * by views and both handlers.
     */
    public static final String SUBMITBOX_ENBALED = "SUBMITBOX_ENBALED";
    /**
     * The key in the model where the form object is exposed.
     */
    public static final String COMMAND_NAME = "user";
    private static final String REQ_PARAM_VALUE_ACTION_NEW = "new";
    private static final String TFA_OBLIGATED = "tfaObligated";
    private static final String TFA_AUTH_APP_ENABLED_FOR_USER = "tfaAuthAppEnabledForUser";
    private static final String USER_STATE = "userState";
    private static final String REQ_PARAM_ACTION = "action";
    private static final String REQ_PARAM_USER_ID = "userUuid";
    private static final String PROP_NAME_GROUPS = "groups";
    private static final String PROP_NAME_TRANSFER_QUOTA = "transferQuota";
    private static final String PROP_NAME_STORAGE_QUOTA = "storageQuota";
    private static final String PROP_NAME_SUBMIT_QUOTA = "defaultSubmitBox.submitBoxQuota";
    private static final String PROP_NAME_PHONE = "phone";
    private static final String GROUP_PROVIDER = "groupProvider";
    private static final String CONFIG_GROUP_NAME = "groupName";
    /**
     * Fields that initBinder refuses to bind for SAML users, so submitted values for them are
     * ignored.
     */
    private static final List<String> DISABLED_PROP_NAMES_SAMLUSER = List.of(PROP_NAME_PHONE, "username", "email", "firstName",
            "lastName", "company", "position");

    @Autowired
    private ISecurityService securityService;
    @Autowired
    private IUserGroupService userGroupService;
    @Autowired
    private IAccountService accountService;
    @Autowired
    private ITemplateService templateService;

    @Autowired
    private UserManagementValidator userManagementValidator;
    @Autowired
    private IQuotaService quotaService;

    @Autowired
    private CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa tfaAuthAppUserConfiguration;

    @Autowired
    @Qualifier("messageSource")
    private MessageSource messageSource;
    @Autowired
    @Qualifier("releaseFlags")
    private ReleaseFlags releaseFlags;

    private IUserService userService;
    private LanguageCodeExtractor languageCodeExtractor;
    private IServerEventPublisher serverEventPublisher;
    /**
     * Injected from configuration; decides whether a new user's default submit box starts enabled.
     */
    @Value("${dravanix.submitBox.default.enabled}")
    private boolean submitBoxDefaultEnabled;
    /**
     * Empty or absent when no SecuPass service is available; hasSecuPassV3 then reports false.
     */
    private Optional<HasSecuPassForUserWithEmailService> hasSecuPassForUserWithEmailServiceOptional;

    /**
     * Picks the password policy hint in the language the request prefers, using the ISO 639-1 code
     * from languageCodeExtractor.
     */
    private void addPasswordPolicyHintByPreferredLanguageToModel(ITemplateService templateService, HttpServletRequest request, ModelAndView modelAndView)
    {
        modelAndView.addObject("passwordPolicyHint",
                templateService.findPasswordPolicyHintByIso6391LanguageCode(
                        languageCodeExtractor.getPreferredIso6391LanguageCode(request)));
    }

    /**
     * Returns the user to edit, or a new user with the default submit box and group if none is given.
     *
     * @param request the current HttpServletRequest
     * @return UserDTO - the user's corresponding DTO object
     */
    @ModelAttribute(COMMAND_NAME)
    public UserDTO formBackingObject(HttpServletRequest request)
    {
        String userId = request.getParameter(REQ_PARAM_USER_ID);
        String action = request.getParameter(REQ_PARAM_ACTION);

        UserDTO backingObject = null;

        if (REQ_PARAM_VALUE_ACTION_NEW.equalsIgnoreCase(action))
        {
            // action=new clears any cached user, so initBinder later sees no user and blocks no
            // fields.
            request.removeAttribute(COMMAND_NAME);
        }
        else
        {
            backingObject = (UserDTO) request.getAttribute(COMMAND_NAME);

            // if we have a user id, grab the UserDTO
            if (StringUtils.isNotEmpty(userId))
            {
                // A userUuid parameter always wins over a cached attribute, and the result is
                // cached for initBinder in the same request.
                backingObject = (UserDTO) userService.findUserByUuid(userId);
                request.setAttribute(COMMAND_NAME, backingObject);
            }
        }

        // otherwise, it's a new UserDTO
        if (backingObject == null)
        {
            backingObject = (UserDTO) userService.initializeUserObject(null, null);
            SubmitBoxDTO defaultSubmitBoxDTO = new SubmitBoxDTO(backingObject, null);
            defaultSubmitBoxDTO.setEnabled(submitBoxDefaultEnabled);
            backingObject.setDefaultSubmitBox(defaultSubmitBoxDTO);

            Set<IUserGroup> set = new HashSet<>(1);
            // Takes the first entry of getAllCustomizableGroups, which is the last group the
            // service returned, because that list is reversed.
            String groupName = getAllCustomizableGroups().get(0).getName();
            set.add(userGroupService.findUserGroupByName(groupName));
            backingObject.setGroups(set);
        }
        else
        {
            // The checkbox state is derived from the stored date: any positive timestamp means a
            // new password is forced. onSubmit writes it back as now or 0.
            backingObject.setForceNewPassword(backingObject.getForceNewPasswordDate() > 0L);
        }

        return backingObject;
    }

    @GetMapping
    public ModelAndView handleRequest(@ModelAttribute(COMMAND_NAME) UserDTO userDTO, HttpServletRequest request, Locale locale)
    {
        boolean isTfaAppUserConfigured = false;

        Assert.notNull(userDTO, "UserDTO must not be null");

        // If the TFA lookup fails, the flag stays false rather than aborting the page.
        Either<?, TfaAuthAppUserConfigurationDTO> result = tfaAuthAppUserConfiguration.checkForUser(userDTO.getUuid());
        if (Result.hasSucceeded(result))
        {
            isTfaAppUserConfigured = Result.getSuccess(result).getIsUserRegistered();
        }

        Map<String, Object> modelObjects = new HashMap<>();
        modelObjects.put(SUBMITBOX_ENBALED, false);
        modelObjects.put(TFA_OBLIGATED, false);
        // True only when the user holds ROLE_SUBMITBOX_OWNER.
        modelObjects.put(SUBMITBOX_ENBALED, userDTO.isMemberOfRole("ROLE_SUBMITBOX_OWNER"));
        modelObjects.put(TFA_OBLIGATED, securityService.checkTfaObligationForUser(userDTO));
        modelObjects.put(USER_STATE, userService.checkUserState(userDTO));
        modelObjects.put(TFA_AUTH_APP_ENABLED_FOR_USER, isTfaAppUserConfigured);

        // Quota info is added only for existing users, since a new user has no uuid yet.
        if (StringUtils.isNotEmpty(userDTO.getUuid()))
            QuotaUtil.addQuotaInfoToModel(modelObjects, quotaService, null, messageSource, locale, "MODEL_USERID", userDTO.getUuid());

        // pass the list of all (modifiable) user groups to the view
        List<IUserGroup> customizableGroups = getAllCustomizableGroups();

        // Group assignment data reaches the view only when this release flag is enabled.
        if (releaseFlags.isReleaseFlagEnabled("dravanix.releaseFlags.administration.editGroupsViaUserSettings.enabled"))
        {
            // inline groupsManagement is only displayed if releaseFlag is set accordingly
            modelObjects.put("releaseFlag", true);
            modelObjects.put(CONFIG_GROUP_NAME, "config.group.assignment");
            modelObjects.put(GROUP_PROVIDER, customizableGroups.toArray());
        }
        ModelAndView modelAndView = new DRAVANIXModelAndView(this, "items", modelObjects);

        modelAndView.addObject("passwordRegex", accountService.getPasswordRegex());
        addPasswordPolicyHintByPreferredLanguageToModel(templateService, request, modelAndView);

        modelAndView.addObject("hasSecuPassV3", hasSecuPassV3(userDTO));

        return modelAndView;
    }

    /**
     * Provides all groups the logged in user is allowed to select or deselect.
     *
     * @return Groups the logged in user is allowed to select or deselect.
     */
    @NotNull
    protected List<IUserGroup> getAllCustomizableGroups()
    {
        // toList returns an unmodifiable list, so it is copied into an ArrayList before reversing.
        // Fixed groups are removed first.
        var res = new ArrayList<>(userGroupService.findAllCustomizableGroups()
                .stream().filter(Predicate.not(IUserGroup::isFixedGroup)).toList());
        Collections.reverse(res);
        return res;
    }

    private boolean hasSecuPassV3(UserDTO userDTO)
    {
        // Returns false when the service is absent, the user is null or the lookup fails;
        // otherwise it returns the lookup's answer.
        if (hasSecuPassForUserWithEmailServiceOptional.isPresent() && userDTO != null)
        {
            var hasSecuPassForUserWithEmailResult = hasSecuPassForUserWithEmailServiceOptional.get().hasSecuPassForUserWithEmail(userDTO.getEmail());
            if (Result.hasFailed(hasSecuPassForUserWithEmailResult))
            {
                return false;
            }

            return hasSecuPassForUserWithEmailResult.get();
        }
        return false;
    }

    /**
     * Custom initialization for our binder.
     *
     * @param binder  the binder
     * @param request the current HttpServletRequest
     */
    @InitBinder(value = COMMAND_NAME)
    public void initBinder(WebDataBinder binder, HttpServletRequest request)
    {
        // Makes @Validated in onSubmit run UserManagementValidator.
        binder.setValidator(userManagementValidator);

        // Depends on formBackingObject having stored the user earlier in the request, which Spring
        // ensures by calling @ModelAttribute methods before binding the handler argument.
        UserDTO userDTO = (UserDTO) request.getAttribute(COMMAND_NAME);

        Set<String> disallowedFields = new HashSet<>();

        if (userDTO != null)
        {
            if (userDTO.isSystemUser())
            {
                // System users keep their loaded groups, enabled flag and username whatever the
                // form sends.
                disallowedFields.addAll(List.of(PROP_NAME_GROUPS, "enabled", "username"));
            }

            if (userDTO.isSamlUser())
            {
                disallowedFields.addAll(DISABLED_PROP_NAMES_SAMLUSER);
            }
        }

        binder.setDisallowedFields(disallowedFields.toArray(new String[] {}));

        // Submitted group names are turned into group objects by name lookup, and existing
        // UserGroupDTOs pass through. Other element types raise a ConversionException. A failing
        // lookup is rethrown as IllegalStateException carrying the name.
        binder.registerCustomEditor(Set.class, PROP_NAME_GROUPS, new CustomCollectionEditor(Set.class) {
            @Override
            protected Object convertElement(Object element)
            {
                if (element instanceof UserGroupDTO)
                {
                    return element;
                }
                else if (element instanceof String)
                {
                    try
                    {
                        return userGroupService.findUserGroupByName((String) element);
                    }
                    catch (Exception e)
                    {
                        throw new IllegalStateException("Can find group named '" + element + "'", e);
                    }
                }
                else
                {
                    throw new ConversionException("Could not convert element " + element + "!");
                }
            }
        });

        // A null type means the editor applies by property path only, whatever the property's
        // type.
        binder.registerCustomEditor(null, PROP_NAME_TRANSFER_QUOTA, new QuotaCustomNumberEditor());
        binder.registerCustomEditor(null, PROP_NAME_STORAGE_QUOTA, new QuotaCustomNumberEditor());
        binder.registerCustomEditor(null, PROP_NAME_SUBMIT_QUOTA, new QuotaCustomNumberEditor());

        binder.registerCustomEditor(String.class, PROP_NAME_PHONE, new PhoneFormatEditor());
    }

    @PostMapping
    public ModelAndView onSubmit(@Validated @ModelAttribute(COMMAND_NAME) UserDTO userDTO, BindingResult result,
                                 HttpServletRequest request, ModelAndView mav)
    {
        // On validation errors nothing is saved. The incoming ModelAndView goes back with the
        // errors and a small item map, and a "changes not saved" hint is set.
        if (result.hasErrors())
        {
            Map<String, Object> modelObjects = new HashMap<>(1);
            modelObjects.put(SUBMITBOX_ENBALED, userDTO.isMemberOfRole("ROLE_SUBMITBOX_OWNER"));
            NotificationBarUtil.setMessage(request, 1, 3,
                    "hint.changes.not.saved", true);

            mav.addObject("errors", result);
            mav.addObject("items", modelObjects);
            return mav;
        }

        // Both flags are read from the DTO before saving, so saving cannot alter which follow-up
        // steps run.
        boolean sendUserData = userDTO.isSendUserData();
        boolean forceNewPasswordOnLogin = userDTO.isForceNewPassword();
        IUser userObj;

        // With no groups submitted, the user gets an empty set and validateGroupChanges is
        // skipped.
        if (userDTO.getGroups() == null)
        {
            userDTO.setGroups(new HashSet<>(1));
        }
        else
        {
            validateGroupChanges(userDTO);
        }

        // check for newly set password
        String password = userDTO.getNewPassword();

        // An empty new-password field keeps the current password; otherwise the password-setting
        // save is used.
        if (StringUtils.isNotEmpty(password))
        {
            userObj = securityService.saveUserInitiatedByAdminWithNewPassword(userDTO, password);
        }
        else
        {
            // don't set password - only save the user
            userObj = securityService.saveUserInitiatedByAdmin(userDTO);
        }

        if (sendUserData)
        {
            securityService.sendUserDataNotification(userObj);
            // The account-created event is published only for users who have never logged in;
            // other users get only the notification.
            if (userDTO.hasNotLoggedInYet())
            {
                serverEventPublisher.publishEvent(new NewUserAccountCreatedByAdminEvent(userObj, request));
            }
        }

        if (forceNewPasswordOnLogin)
        {
            securityService.setForceNewPasswordDateOnUserAndSave(userObj, System.currentTimeMillis());
        }
        else
        {
            securityService.setForceNewPasswordDateOnUserAndSave(userObj, 0L);
        }

        final String tfaObligated = request.getParameter(TFA_OBLIGATED);
        // TFA obligation is changed only when the parameter is present and non-empty. parseBoolean
        // treats anything but "true" (in any case) as false.
        if (StringUtils.isNotEmpty(tfaObligated))
        {
            boolean obligation = Boolean.parseBoolean(tfaObligated);
            securityService.setTfaObligationOnUserAndSave(userDTO, obligation);
        }
        // When admins edit themselves, their session roles are refreshed so group changes take
        // effect at once.
        if (accountService.findLoggedInUser().getUuid().equals(userObj.getUuid()))
        {
            accountService.refreshRolesForLoggedInUser();
        }

        return new ModelAndView("redirect:/webui/admin/listUsers.html?userUuid=" + userObj.getUuid());
    }

    /**
     * Rejects groups the admin may not assign and keeps existing groups the admin may not edit.
     * Example: existing {A, X}, customizable {A, B}, submitted {B}. B is allowed, A is dropped
     * because it is editable, and X is kept, giving {B, X}. Submitting C, which is in neither set,
     * throws IllegalStateException.
     */
    private void validateGroupChanges(UserDTO userDTO)
    {
        var existingUser = userService.findUserByUuid(userDTO.getUuid());
        Set<IUserGroup> existingGroups =
                existingUser != null ? new HashSet<>(existingUser.getGroups()) : Collections.emptySet();
        var newUserGroups = new HashSet<>(userDTO.getGroups());

        // User may assign only allowed groups to user
        var customizableGroups = getAllCustomizableGroups();
        var invalidSelections = newUserGroups.stream()
                .filter(group -> !customizableGroups.contains(group) && !existingGroups.contains(group)).toList();


        if (!invalidSelections.isEmpty())
            throw new IllegalStateException("No sufficient access rights to selected groups: " + invalidSelections);

        // keep existing groups the logged in user is not allowed to edit
        var mergedGroups = new HashSet<>(userDTO.getGroups());
        existingGroups.stream().filter(group -> !isEditingOfGroupAllowed(customizableGroups, group)).forEach(mergedGroups::add);
        userDTO.setGroups(mergedGroups);
    }

    /**
     * Checks if the logged in user is allowed to select or deselect this group.
     *
     * @param allowedGroups Groups logged in user is allowed to edit
     * @param group         The group the logged in user wants to edit
     * @return TRUE when editing of group is allowed, FALSE otherwise
     */
    private static boolean isEditingOfGroupAllowed(List<IUserGroup> allowedGroups, IUserGroup group)
    {
        // Membership relies on IUserGroup equality as implemented by the group objects.
        return allowedGroups.contains(group);
    }

    /**
     * Quota editor that yields null for empty or unparsable text instead of a binding error, and
     * always stores a Long. Example: "1024" gives 1024L, while "" and "abc" give null.
     */
    private static class QuotaCustomNumberEditor extends CustomNumberEditor
    {
        public QuotaCustomNumberEditor() throws IllegalArgumentException
        {
            super(Long.class, true);
        }

        @Override
        public void setAsText(String text)
        {
            if (StringUtils.isEmpty(text))
            {
                setValue(null);
                return;
            }

            try
            {
                setValue(NumberUtils.parseNumber(text, Long.class));
            }
            catch (IllegalArgumentException e)
            {
                // Non-numeric or overflowing text throws IllegalArgumentException, which includes
                // NumberFormatException, so bad input silently clears the quota.
                setValue(null);
            }
        }

        @Override
        public void setValue(Object value)
        {
            if (value instanceof Number)
            {
                super.setValue(NumberUtils.convertNumberToTargetClass((Number) value, Long.class));
            }
            else
            {
                // Any non-Number value, including null, is stored as null.
                super.setValue(null);
            }
        }
    }

    /**
     * Not required, so the controller starts even when no SecuPass service is available.
     */
    @Autowired(
            required = false)
    public void setHasSecuPassForUserWithEmailServiceOptional(Optional<HasSecuPassForUserWithEmailService> hasSecuPassForUserWithEmailServiceOptional)
    {
        this.hasSecuPassForUserWithEmailServiceOptional = hasSecuPassForUserWithEmailServiceOptional;
    }

    @Autowired
    public void setLanguageCodeExtractor(LanguageCodeExtractor languageCodeExtractor)
    {
        this.languageCodeExtractor = languageCodeExtractor;
    }

    @Autowired
    public void setServerEventPublisher(IServerEventPublisher serverEventPublisher)
    {
        this.serverEventPublisher = serverEventPublisher;
    }

    public void setSubmitBoxDefaultEnabled(boolean submitBoxDefaultEnabled)
    {
        this.submitBoxDefaultEnabled = submitBoxDefaultEnabled;
    }

    /**
     * The qualifier picks the bean named userService when several IUserService beans exist.
     */
    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService)
    {
        this.userService = userService;
    }
}
