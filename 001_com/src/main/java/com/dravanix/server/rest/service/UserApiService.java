package com.dravanix.server.rest.service;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.dto.rest.SecuFormRecipientREST;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.UserStateREST;
import com.dravanix.dto.rest.wrapper.ChangePasswordRESTWrapper;
import com.dravanix.dto.rest.wrapper.UpdateUserPhoneNumberRESTWrapper;
import com.dravanix.dto.rest.wrapper.UserRESTListWrapper;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.dto.rest.wrapper.UserStateRESTWrapper;
import com.dravanix.exception.UserNotFoundException;
import com.dravanix.model.ITransferEndpoint;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.model.rest.DRAVANIXChangePassword;
import com.dravanix.model.rest.DRAVANIXSecuFormRecipient;
import com.dravanix.model.rest.DRAVANIXUpdateUserPhoneNumberList;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.model.rest.wrapper.DRAVANIXUserListWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXUserWrapper;
import com.dravanix.server.dto.DozerDTOAssembler;
import com.dravanix.server.manager.process.ProcessManagerImpl;
import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.User;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.validator.command.DRAVANIXPasswordChangeValidator;
import com.dravanix.server.rest.validator.command.DRAVANIXUpdateUserPhoneNumberWrapperValidator;
import com.dravanix.server.rest.validator.entity.DRAVANIXUserValidator;
import com.dravanix.server.rest.validator.entity.DRAVANIXUserWrapperValidator;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.service.IProcessService;
import com.dravanix.user.domain.user.application.UserResetPasswordProcessService;
import com.dravanix.user.domain.user.application.UserResetPasswordService;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.util.Assert;

import io.github.bucket4j.BucketConfiguration;
import io.github.bucket4j.distributed.proxy.ProxyManager;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Validator;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller("userApiService")
@RequestMapping("/api/2/user")
public class UserApiService extends ApiService {

	private static final int SEARCH_RESULT_LIMIT = 5;
	private static final String COULD_NOT_BE_FOUND = "User with %s %s could not be found";
	private static final String LINK_IS_EXPIRED = "link.is.expired";
	private static final String PROCESS_TOKEN_MISSING = "process.token.missing";
	public static final String RESET_PASSWORD_PROCESS_TYPE_IDENTIFIER = "RESET_PASSWORD_PROCESS_TYPE_IDENTIFIER";

	private DRAVANIXUserWrapperValidator dravanixUserWrapperValidator;
	private DRAVANIXUserValidator dravanixUserValidator;
	private DRAVANIXPasswordChangeValidator dravanixPasswordChangeValidator;
	private DRAVANIXUpdateUserPhoneNumberWrapperValidator dravanixUpdateUserPhoneNumberWrapperValidator;

	private IConfigManager configManager;
	private ISecurityManager securityManager;
	private IUserGroupManager userGroupManager;
	private IUserManager userManager;
	private IRecipientManager recipientManager;
	private LicensedActions licensedActions;
	private DozerDTOAssembler assembler;
	private UserResetPasswordProcessService userResetPasswordProcessService;
	private UserResetPasswordService userResetPasswordService;
	protected IProcessService processService;
	protected ProcessManagerImpl processManager;

	private ProxyManager<String> hazelcastProxyManager;
	private Supplier<BucketConfiguration> passwordResetLimitConfiguration;

	/**
	 * Adds user with given uuid to user group with given name.
	 * 
	 * @param userUuid
	 * @param groupName
	 * @return {@link DRAVANIXUserWrapper} including given user information
	 *         containing the latest version after group addition operation
	 */
	@Transactional
	@ResponseBody
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam(0, 'accessUserPermissionChecker')"
			+ " and checkParam(1, 'accessUserGroupPermissionChecker')")
	@PutMapping(value = "/uuid/{userUuid}/group/name/{groupName}", produces = "application/json")
	public DRAVANIXUserWrapper addUserToGroup(@PathVariable String userUuid, @PathVariable String groupName) {
		IUser user = loadUserByUuid(userUuid);
		IUserGroup userGroup = this.userGroupManager.findUserGroupByName(groupName);
		Assert.notNull(userGroup, "Could not find user group for name [" + groupName + "]");
		this.userManager.addUserToUserGroup(userGroup, user);
		return convertAndWrapUser(user);
	}

	/**
	 * Converts given internal {@link IUser} to {@link DRAVANIXUser} and wraps it
	 * to {@link DRAVANIXUserWrapper}
	 * 
	 * @param user
	 *            internal {@link IUser} to be converted and wrapped
	 * @return {@link DRAVANIXUserWrapper} containing given internal {@link IUser}
	 *         information
	 */
	private DRAVANIXUserWrapper convertAndWrapUser(IUser user) {
		DRAVANIXUser dravanixUser = getAssembler().map(user, UserREST.class);
		Boolean required = this.configManager.findValueBoolean("dravanix.obligation.tfa");
		if (required != null) {
			((UserREST) dravanixUser).setTfaRequiredForNewUsers(required);
		}
		((UserREST) dravanixUser).setSecuroomLicensed(
				this.licensedActions.findLicensedActionsForUser(SecutransferUserId.from(user.getUuid()).get()).isUserAllowedToUseAnyLicensedSecuroomsFeature());
		((UserREST) dravanixUser).setTfaObligated(TfaUtil.isTfaSmsActivatedForLoggedinUser(this.configManager));
		((UserREST) dravanixUser).setSecumailLicensed(1 < user.getAssignedLicenseType());
		return new UserRESTWrapper((UserREST) dravanixUser);
	}

	/**
	 * Creates {@link IUser} with given user information wrapped with given
	 * {@link DRAVANIXUserWrapper} to database
	 * 
	 * @param dravanixUserWrapper
	 *            {@link DRAVANIXUserWrapper} including given user information
	 * @return {@link DRAVANIXUserWrapper} including given user information
	 */
	@ResponseBody
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')")
	@PostMapping(value = "", produces = "application/json")
	public DRAVANIXUserWrapper createUser(@RequestBody @Validated UserRESTWrapper dravanixUserWrapper) {
		DRAVANIXUser dravanixUser = dravanixUserWrapper.getUser();
		Assert.notNull(dravanixUser, "No user object was given in request");
		IUser createdUser = this.userManager.createUser(dravanixUser.getEmail(), false, false);
		IUser user = updateAndSaveUser(createdUser, dravanixUser, true);
		return convertAndWrapUser(user);
	}

	/**
	 * Deletes {@link IUser} with given uuid from the persistence context. Fails
	 * when {@link IUser} could not be found
	 * 
	 * @param userUuid
	 * @return {@link DRAVANIXUserWrapper} including deleted user information
	 */
	@Transactional
	@ResponseBody
	@DeleteMapping(value = "/uuid/{uuid}", produces = "application/json")
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserPermissionChecker')")
	public DRAVANIXUserWrapper deleteUserByUuid(@PathVariable("uuid") String userUuid) {
		IUser deletedUser = loadUserByUuid(userUuid);
		userManager.deleteUser(deletedUser);
		return convertAndWrapUser(deletedUser);
	}

	/**
	 * Returns the list of all {@link DRAVANIXUser}
	 * 
	 * @return {@link DRAVANIXUserListWrapper} including all {@link DRAVANIXUser}
	 */
	@ResponseBody
	@GetMapping(value = "/list", produces = "application/json")
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')")
	public DRAVANIXUserListWrapper findAllUsers() {
		List<UserREST> userList = this.userManager.findPageOfUsers(0, 99999, null, null).stream()
				.map(u -> getAssembler().map(u, UserREST.class)).collect(Collectors.toList());
		return new UserRESTListWrapper(userList);
	}

	/**
	 * For a given search term will return a (limited) list of recipient
	 * addresses
	 * 
	 * @param query search term
	 * @return {@link List<DRAVANIXUser>} of users
	 */
	@ResponseBody
	@GetMapping("/autocomplete")
	@PreAuthorize("hasRole('ROLE_SENDER')")
	public List<DRAVANIXUser> findAutocompleteSuggestions(@RequestParam String query) {
		return recipientManager.findRecipientAddressesBySearchPattern(query, SEARCH_RESULT_LIMIT).stream()
				.map(recipient -> {
					var user = new UserREST();
					user.setEmail(recipient);
					return user;
				}).collect(Collectors.toList());
	}

	/**
	 * For a given search term will return a (limited) list of existing users
	 * 
	 * @param query search term
	 * @return {@link List<DRAVANIXUser>} of users
	 */
	@ResponseBody
	@GetMapping("/autocomplete/{query}")
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public List<DRAVANIXUser> findUserAutocompleteSuggestions(@PathVariable String query) {
		if (!configManager.findValueBoolean("dravanix.recipient.autocompletion.enabled")) {
			return Collections.emptyList();
		}
		return userManager.findUserBySearchPattern(query, SEARCH_RESULT_LIMIT).stream().map(entry -> {
			UserREST user = new UserREST();
			user.setEmail(entry.getEmail());
			user.setName(entry.getDisplayLabel());
			return user;
		}).collect(Collectors.toList());
	}

	/**
	 * Returns the {@link DRAVANIXUserWrapper} for the currently logged-in user
	 * 
	 * @return {@link DRAVANIXUserWrapper} including logged-in user information
	 */
	@ResponseBody
	@GetMapping(produces = "application/json")
	@PreAuthorize("hasRole('ROLE_UI_USER')")
	public DRAVANIXUserWrapper findLoggedInUser() {
		IUser user = securityManager.findLoggedInUser();
		return convertAndWrapUser(user);
	}

	/**
	 * Returns the user with given email address.
	 * 
	 * @param email
	 * @return {@link DRAVANIXUserWrapper} of the user with given email address.
	 *         Fails with {@link UserNotFoundException} when {@link IUser} could
	 *         not be found
	 */
	@ResponseBody
	@GetMapping(value = "/email/{email}", produces = "application/json")
	@PreAuthorize("hasAnyRole('ROLE_ROOT', 'ROLE_USER_ADMIN')"
			+ " and checkParam('accessUserPermissionChecker')")
	public DRAVANIXUserWrapper findUserByAddress(@PathVariable String email) throws UserNotFoundException {
		IUser user = userManager.findUserByEmail(email);
		if (user == null) {
			throw new UserNotFoundException(email, COULD_NOT_BE_FOUND.formatted("email address", email));
		}
		return convertAndWrapUser(user);
	}

	/**
	 * Returns the user with given uuid or email or username. The lookup tries
	 * uuid first, then username, then email.
	 * 
	 * @param userIdentifier
	 *            uuid or email or username
	 * @return found {@link DRAVANIXUser} or null if no user found
	 */
	@Deprecated
	@ResponseBody
	@GetMapping(value = "/{userIdentifier}", produces = "application/json")
	@PreAuthorize("hasAnyRole('ROLE_ROOT', 'ROLE_USER_ADMIN')"
			+ " and checkParam('accessUserPermissionChecker')")
	public DRAVANIXUser findUserByBestGuess(@PathVariable String userIdentifier) {
		DRAVANIXUser dravanixUser = null;
		if (StringUtils.isNotEmpty(userIdentifier)) {
			IUser user = userManager.findUserByUuid(userIdentifier);
			if (user == null) {
				user = userManager.findUserByUsername(userIdentifier);
			}
			if (user == null) {
				user = userManager.findUserByEmail(userIdentifier);
			}
			if (user != null) {
				dravanixUser = (DRAVANIXUser) getAssembler().map(user, UserREST.class);
			}
		}
		return dravanixUser;
	}

	/**
	 * Returns the user with given username.
	 * 
	 * @param username
	 * @return {@link DRAVANIXUserWrapper} of the user with given username. Fails
	 *         with {@link UserNotFoundException} when {@link IUser} could not
	 *         be found
	 */
	@ResponseBody
	@GetMapping(value = "/username/{username}", produces = "application/json")
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserPermissionChecker')")
	public DRAVANIXUserWrapper findUserByUsername(@PathVariable String username) throws UserNotFoundException {
		IUser user = userManager.findUserByUsername(username);
		if (user == null) {
			throw new UserNotFoundException(username, COULD_NOT_BE_FOUND.formatted("username", username));
		}
		return convertAndWrapUser(user);
	}

	/**
	 * Returns the user with given identifier.
	 * 
	 * @param userUuid
	 * @return {@link DRAVANIXUserWrapper} of the user with given uuid. Fails when
	 *         {@link IUser} could not be found
	 */
	@ResponseBody
	@GetMapping(value = "/uuid/{uuid}", produces = "application/json")
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserPermissionChecker')")
	public DRAVANIXUserWrapper findUserByUuid(@PathVariable("uuid") String userUuid) throws UserNotFoundException {
		IUser user = loadUserByUuid(userUuid);
		if (user == null) {
			throw new UserNotFoundException(userUuid, COULD_NOT_BE_FOUND.formatted("uuid", userUuid));
		}
		return convertAndWrapUser(user);
	}

	/**
	 * Forces user's password change.
	 * 
	 * @param userUuid
	 *            identifies the related {@link IUser}
	 */
	@ResponseStatus(HttpStatus.OK)
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserPermissionChecker')")
	@PostMapping("/uuid/{uuid}/forcepasswordchange")
	public void forceUserPasswordChange(@PathVariable("uuid") String userUuid) {
		IUser user = loadUserByUuid(userUuid);
		securityManager.setForceNewPasswordDateOnUserAndSave(user, System.currentTimeMillis());
	}

	/**
	 * Sends a user data notification to the given user.
	 *
	 * @param userUuid
	 *            identifies the related {@link IUser}
	 */
	@ResponseStatus(HttpStatus.OK)
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
	+ " and checkParam('accessUserPermissionChecker')")
	@PostMapping("/uuid/{uuid}/handleunknownpassword")
	public void startSelfRegistrationForUser(@PathVariable("uuid") String userUuid) {
		IUser user = loadUserByUuid(userUuid);
		securityManager.sendUserDataNotification(user);
	}

	/**
	 * Possible recipients sender provision for SecuForms process. Maximum 5
	 * recipients can be returned. Every recipient can be E2E encryptable or
	 * not.
	 * 
	 * @param query
	 *            it can be part of user email which will be checked against
	 *            existing users
	 * @return the list of {@link DRAVANIXSecuFormRecipient} who are authorized
	 *         SecuForm sender candidate
	 */
	@ResponseBody
	@PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_SENDER')")
	@GetMapping("/secuform/autocomplete/sender/{query}")
	public List<DRAVANIXSecuFormRecipient> getPossibleSecuFormSender(@PathVariable String query) {
		int limit = 5;
		String lowerCaseQuery = query.toLowerCase();
		List<String> recipients = recipientManager.getRecipientsContainingSubstring(lowerCaseQuery, limit);

		List<DRAVANIXSecuFormRecipient> secuFormsRecipients = new ArrayList<>(limit);
		for (int i = 0; i < limit; i++) {
			if (recipients.size() == i) {
				break;
			}

			String user = recipients.get(i);

			IUser foundUser = userManager.findUserByEmail(user);

			SecuFormRecipientREST recipient = new SecuFormRecipientREST();

			UserREST userREST = getAssembler().map(foundUser, UserREST.class);
			recipient.setUser(userREST);
			recipient.setE2eEnabled(userREST.isE2eEnabled());
			secuFormsRecipients.add(recipient);
		}

		return secuFormsRecipients;
	}

	/**
	 * Possible recipients for SecuForms process. Maximum 5 recipients can be
	 * returned. Every recipient can be E2E encryptable or not.
	 * 
	 * @param query
	 *            it can be part of either email, or user group name which will
	 *            be checked against existing users and existing user groups
	 * @return the list of {@link DRAVANIXSecuFormRecipient} who are authorized
	 *         SecuForm recipient candidate
	 */
	@ResponseBody
	@PreAuthorize("hasRole('ROLE_SECUFORMS')")
	@GetMapping("/secuform/autocomplete/{query}")
	public List<DRAVANIXSecuFormRecipient> getPossibleSecuFormsRecipients(@PathVariable String query) {
		String lowerCaseQuery = query.toLowerCase();

		int usersListMaxLength = 5;
		List<String> recipients = recipientManager.getRecipientsContainingSubstring(lowerCaseQuery,
				usersListMaxLength);

		int groupsListMaxLength = 2;
		List<IUserGroup> userGroups =
				recipientManager.getUserGroupsContainingSubstring(lowerCaseQuery, groupsListMaxLength);

		List<DRAVANIXSecuFormRecipient> secuFormsRecipients = new ArrayList<>(usersListMaxLength);

		userGroups.forEach(group -> {
			SecuFormRecipientREST recipient = new SecuFormRecipientREST();
			recipient.setGroup(getAssembler().map(group, UserGroupDTO.class));
			recipient.setE2eEnabled(securityManager.isGroupE2eCompatible(group));
			secuFormsRecipients.add(recipient);
		});

		// users fill the list up to usersListMaxLength, after the groups
		int usersBound = usersListMaxLength - secuFormsRecipients.size();
		for (int i = 0; i < usersBound; i++) {
			if (recipients.size() > i) {
				String userMail = recipients.get(i);

				User user = (User) userManager.findUserByEmail(userMail);

				SecuFormRecipientREST recipient = new SecuFormRecipientREST();

				UserREST userDravanix = getAssembler().map(user, UserREST.class);
				recipient.setUser(userDravanix);
				recipient.setE2eEnabled(userDravanix.isE2eEnabled());
				secuFormsRecipients.add(recipient);
			}
		}

		return secuFormsRecipients;
	}

	@ResponseBody
	@GetMapping(value = "/tfarecipients", produces = "application/json")
	@PreAuthorize("hasRole('ROLE_SENDER')")
	public DRAVANIXUserListWrapper getRecipientsWhoRequireTfaForLoggedInUser() {
		List<UserREST> userList = securityManager.findRecipientsWhoRequireTfaForLoggedInUser().stream()
		.map(u -> getAssembler().map(u, UserREST.class)).collect(Collectors.toList());
		return new UserRESTListWrapper(userList);
	}

	@InitBinder("changePasswordRESTWrapper")
	protected void initBinderDravanixCommandWrapper(WebDataBinder binder) {
		binder.addValidators(new Validator[] {dravanixPasswordChangeValidator});
	}

	@InitBinder("userREST")
	protected void initBinderDravanixUser(WebDataBinder binder) {
		binder.addValidators(new Validator[] {dravanixUserValidator});
	}

	@InitBinder("userRESTWrapper")
	protected void initBinderDravanixUserWrapper(WebDataBinder binder) {
		binder.addValidators(new Validator[] {dravanixUserWrapperValidator});
	}

	@InitBinder("updateUserPhoneNumberRESTWrapper")
	protected void initBinderDravanixUpdateUserPhoneNumberWrapper(WebDataBinder binder) {
		binder.addValidators(new Validator[] {dravanixUpdateUserPhoneNumberWrapperValidator});
	}

	/**
	 * Returns {@link IUser} with given uuid. Fails when the {@link IUser}
	 * could not be found.
	 * 
	 * @param userUuid
	 * @return {@link IUser} with given uuid
	 */
	private IUser loadUserByUuid(String userUuid) {
		IUser user = this.userManager.findUserByUuid(userUuid);
		Assert.notNull(user, "Could not find user for uuid [" + userUuid + "]");
		return user;
	}

	/**
	 * Removes user with given uuid from group with given name.
	 * 
	 * @param userUuid
	 * @param groupName
	 * @return {@link DRAVANIXUserWrapper} including given user information in the
	 *         latest version after group removal operation
	 */
	@ResponseBody
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam(0, 'accessUserPermissionChecker')"
			+ " and checkParam(1, 'accessUserGroupPermissionChecker')"
			+ " and checkParam('canRemoveUserByUuidFromUserGroupPermissionChecker')")
	@DeleteMapping(value = "/uuid/{userUuid}/group/name/{groupName}", produces = "application/json")
	public DRAVANIXUserWrapper removeUserFromGroup(@PathVariable String userUuid, @PathVariable String groupName) {
		IUser user = loadUserByUuid(userUuid);
		IUserGroup userGroup = this.userGroupManager.findUserGroupByName(groupName);
		Assert.notNull(userGroup, "Could not find user group for name [" + groupName + "]");
		this.securityManager.removeUserFromUserGroup(userGroup, user);
		return convertAndWrapUser(user);
	}

	/**
	 * Sets given {@link DozerDTOAssembler}.
	 * 
	 * @param assembler
	 *            given {@link DozerDTOAssembler}
	 */
	@Autowired
	@Override
	public void setAssembler(DozerDTOAssembler assembler) {
		this.assembler = assembler;
	}

	/**
	 * Sets given {@link IConfigManager}.
	 * 
	 * @param configManager
	 *            given {@link IConfigManager}
	 */
	@Autowired
	public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Sets given {@link DRAVANIXPasswordChangeValidator}.
	 * 
	 * @param dravanixPasswordChangeValidator
	 *            given {@link DRAVANIXPasswordChangeValidator}
	 */
	@Autowired
	public void setDravanixPasswordChangeValidator(DRAVANIXPasswordChangeValidator dravanixPasswordChangeValidator) {
		this.dravanixPasswordChangeValidator = dravanixPasswordChangeValidator;
	}

	/**
	 * Sets given {@link DRAVANIXUpdateUserPhoneNumberWrapperValidator}.
	 * 
	 * @param dravanixUpdateUserPhoneNumberWrapperValidator
	 *            given {@link DRAVANIXUpdateUserPhoneNumberWrapperValidator}
	 */
	@Autowired
	public void setDravanixUpdateUserPhoneNumberWrapperValidator(DRAVANIXUpdateUserPhoneNumberWrapperValidator dravanixUpdateUserPhoneNumberWrapperValidator) {
		this.dravanixUpdateUserPhoneNumberWrapperValidator = dravanixUpdateUserPhoneNumberWrapperValidator;
	}

	/**
	 * Sets given {@link DRAVANIXUserValidator}.
	 * 
	 * @param dravanixUserValidator
	 *            given {@link DRAVANIXUserValidator}
	 */
	@Autowired
	public void setDravanixUserValidator(DRAVANIXUserValidator dravanixUserValidator) {
		this.dravanixUserValidator = dravanixUserValidator;
	}

	/**
	 * Sets given {@link DRAVANIXUserWrapperValidator}.
	 * 
	 * @param dravanixUserWrapperValidator
	 *            given {@link DRAVANIXUserWrapperValidator}
	 */
	@Autowired
	public void setDravanixUserWrapperValidator(DRAVANIXUserWrapperValidator dravanixUserWrapperValidator) {
		this.dravanixUserWrapperValidator = dravanixUserWrapperValidator;
	}

	@Autowired
	public void setHazelcastProxyManager(
			@Qualifier("stringManager") final ProxyManager<String> hazelcastProxyManager) {
		this.hazelcastProxyManager = hazelcastProxyManager;
	}

	@Autowired
	public void setLicensedActions(LicensedActions licensedActions) {
		this.licensedActions = licensedActions;
	}

	@Autowired
	public void setPasswordResetLimitConfiguration(
			@Qualifier("passwordRequestLimitConfiguration") final Supplier<BucketConfiguration> passwordResetLimitConfiguration) {
		this.passwordResetLimitConfiguration = passwordResetLimitConfiguration;
	}

	@Autowired
	public void setProcessManager(ProcessManagerImpl processManager) {
		this.processManager = processManager;
	}

	@Autowired
	public void setProcessService(@Qualifier("processManager") IProcessService processService) {
		this.processService = processService;
	}

	@Autowired
	public void setRecipientManager(@Qualifier("recipientManager") IRecipientManager recipientManager) {
		this.recipientManager = recipientManager;
	}

	/**
	 * Sets given {@link ISecurityManager}.
	 * 
	 * @param securityManager
	 *            given {@link ISecurityManager}
	 */
	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}
	

	/**
	 * Sets given {@link IUserGroupManager}.
	 * 
	 * @param userGroupManager
	 *            given {@link IUserGroupManager}
	 */
	@Autowired
	public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
		this.userGroupManager = userGroupManager;
	}

	/**
	 * Sets given {@link IUserManager}.
	 * 
	 * @param userManager
	 *            given {@link IUserManager}
	 */
	@Autowired
	public void setUserManager(@Qualifier("userManager") IUserManager userManager) {
		this.userManager = userManager;
	}

	@Autowired
	public void setUserResetPasswordProcessService(UserResetPasswordProcessService userResetPasswordProcessService) {
		this.userResetPasswordProcessService = userResetPasswordProcessService;
	}

	@Autowired
	public void setUserResetPasswordService(UserResetPasswordService userResetPasswordService) {
		this.userResetPasswordService = userResetPasswordService;
	}

	/**
	 * Saves user with newly given {@link DRAVANIXUser} information wrapped with
	 * {@link DRAVANIXUserWrapper}
	 * 
	 * @param dravanixUserWrapper
	 *            {@link DRAVANIXUserWrapper} including given user information
	 * @return {@link DRAVANIXUserWrapper} including given user information with
	 *         update status of given user information
	 */
	@ResponseBody
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserPermissionChecker')")
	@PutMapping(value = "/uuid/{uuid}", produces = "application/json")
	public DRAVANIXUserWrapper updateUserByUuid(@PathVariable("uuid") String userUuid,
			@RequestBody @Validated UserRESTWrapper dravanixUserWrapper) {
		DRAVANIXUser dravanixUser = dravanixUserWrapper.getUser();
		Assert.notNull(dravanixUser, "No user object was found in request body");
		IUser user = updateAndSaveUser(loadUserByUuid(userUuid), dravanixUser, false);
		return convertAndWrapUser(user);
	}

	/**
	 * Saves logged-in user with newly given {@link DRAVANIXUser} information.
	 * Fails when there is no user object or logged-in user.
	 * 
	 * @param dravanixUserWrapper
	 *            {@link DRAVANIXUserWrapper} including given user information
	 * @return {@link DRAVANIXUserWrapper} including given user information with
	 *         update status of given user information
	 */
	@ResponseBody
	@PostMapping("/updateLoggedInUser")
	public DRAVANIXUserWrapper updateLoggedInUser(@RequestBody UserRESTWrapper dravanixUserWrapper) {
		DRAVANIXUser dravanixUser = dravanixUserWrapper.getUser();
		IUser loggedInUser = securityManager.findLoggedInUser();
		Assert.notNull(dravanixUser, "No user object was found in request body");
		Assert.notNull(loggedInUser, "No logged in user was found");
		assembler.merge(dravanixUser, loggedInUser);
		updateUserLanguage(loggedInUser, dravanixUser);
		this.userManager.saveUser(loggedInUser, false);
		return convertAndWrapUser(loggedInUser);
	}

	private void updateUserLanguage(IUser loggedInUser, DRAVANIXUser updateUserData) {
		if (updateUserData.getLanguage() != null) {
			this.userManager.updateLanguageOfUser(loggedInUser, updateUserData.getLanguage());
		}
	}

	/**
	 * Updates user's password with given {@link DRAVANIXChangePassword}
	 * information.
	 * 
	 * @param dravanixPasswordChangeWrapper
	 *            {@link ChangePasswordRESTWrapper} including new password
	 *            information
	 */
	@ResponseStatus(HttpStatus.OK)
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserForPasswordChangePermissionChecker')")
	@PostMapping("/changepassword")
	public void updateUserPassword(@RequestBody @Validated ChangePasswordRESTWrapper dravanixPasswordChangeWrapper) {
		DRAVANIXChangePassword dravanixPasswordChange = dravanixPasswordChangeWrapper.getCommand();
		IUser user = loadUserByUuid(dravanixPasswordChange.getUserUuid());
		String password = dravanixPasswordChange.getPassword();
		Assert.notNull(password, "No password to be set was given");
		securityManager.saveUserInitiatedByAdminWithNewPassword(user, password, false);
	}

	/**
	 * Enables or disables the user with given uuid.
	 * 
	 * @param userStateRESTWrapper
	 *            {@link UserStateRESTWrapper} including user state information
	 */
	@ResponseStatus(HttpStatus.OK)
	@PreAuthorize("hasAnyRole('ROLE_USER_ADMIN', 'ROLE_ROOT')"
			+ " and checkParam('accessUserPermissionChecker')")
	@PutMapping("/uuid/{uuid}/state")
	public void updateUserState(@PathVariable("uuid") String userUuid,
			@RequestBody UserStateRESTWrapper userStateRESTWrapper) {
		UserStateREST dravanixUserState = userStateRESTWrapper.getDravanixUserState();
		Assert.notNull(dravanixUserState, "No \"dravanixUserState\" was found in request body");
		boolean enabled = dravanixUserState.isEnabled();
		IUser user = loadUserByUuid(userUuid);
		user.setEnabled(enabled);
		this.userManager.saveUser(user);
	}

	/**
	 * Updates phone numbers for users who require TFA for the logged-in user,
	 * only for users in state 10.
	 * 
	 * @param updateUserPhoneNumberRESTWrapper
	 *            {@link UpdateUserPhoneNumberRESTWrapper} including user uuid
	 *            and phone number information
	 */
	@PostMapping("/updatephonenumbersforusers")
	@PreAuthorize("hasRole('ROLE_SENDER')")
	@ResponseStatus(HttpStatus.OK)
	public void updatePhoneNumbersForUsers(
			@RequestBody @Validated UpdateUserPhoneNumberRESTWrapper updateUserPhoneNumberRESTWrapper) {

		DRAVANIXUpdateUserPhoneNumberList dravanixUpdateUserPhoneNumberCommandList = updateUserPhoneNumberRESTWrapper
				.getCommand();
		Set<String> recipientsWhoRequireTfaForLoggedInUserAddresses = new HashSet<>();

		List<? extends ITransferEndpoint> recipientsWhoRequireTfaForLoggedInUser = securityManager
				.findRecipientsWhoRequireTfaForLoggedInUser();
		recipientsWhoRequireTfaForLoggedInUser.forEach((recipient) -> {
			recipientsWhoRequireTfaForLoggedInUserAddresses.add(recipient.getAddress());
		});

		dravanixUpdateUserPhoneNumberCommandList.getUserPhoneNumberList().forEach((user) -> {

			IUser foundUser = userManager.findUserByUuid(user.getUserUuid());
			Assert.notNull(foundUser, "User could not be found by given uuid");

			if (!recipientsWhoRequireTfaForLoggedInUserAddresses.contains(foundUser.getEmail())) {
				return;
			}

			if (foundUser.getState() == 10) {
				securityManager.savePhoneForUser(foundUser, user.getPhoneNumber());
			}

		});
	}

	@PostMapping("/request-password-reset")
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public DRAVANIXUserWrapper requestPasswordReset(@RequestBody @Validated UserRESTWrapper userRESTWrapper,
			HttpServletResponse response) {

		var userEmail = userRESTWrapper.getUser().getEmail();

		if (isPasswordResetRequestLimitNotExceeded(userEmail)) {
			this.userResetPasswordProcessService.startResetPasswortProcessForUser(userRESTWrapper.getUser().getEmail())
					.ifPresent(e -> log.info("could not start reset password process for user [{}] reason: [{}]",
							userRESTWrapper.getUser().getEmail(), e.getReason().getErrorCode()));
		} else {
			log.info("Rate limit exceeded for request with e-mail [{}]", userEmail);
			response.setStatus(HttpStatus.TOO_MANY_REQUESTS.value());
		}
		return new UserRESTWrapper();
	}

	protected boolean isPasswordResetRequestLimitNotExceeded(final String userEmail) {
		return this.hazelcastProxyManager
				.builder()
				.build(userEmail, this.passwordResetLimitConfiguration).tryConsume(1);
	}

	@PostMapping("/reset-password")
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void resetPassword(@RequestBody ChangePasswordRESTWrapper changePasswordRESTWrapper) {
		var processTicket = changePasswordRESTWrapper.getCommand().getProcessTicket();

		if (StringUtils.isBlank(processTicket)) {
			throw new IllegalArgumentException(PROCESS_TOKEN_MISSING);
		}

		if (processService.isProcessExpired(processTicket)) {
			throw new IllegalArgumentException(LINK_IS_EXPIRED);
		}

		if (!processService.isPasswordResetProcess(processTicket)) {
			throw new IllegalArgumentException(LINK_IS_EXPIRED);
		}

		var result = userResetPasswordService
				.changePassword(
						changePasswordRESTWrapper.getCommand().getPassword(),
						processTicket);

		if (Result.hasFailed(result)) {
			throw new IllegalArgumentException(result.getLeft().getReason().getErrorCode());
		}

		this.processManager.finishProcessTicketsOfTypeForUser(result.get().getId().getId().toString(),
				RESET_PASSWORD_PROCESS_TYPE_IDENTIFIER);
	}

	/**
	 * Updates user with newly given {@link UserREST} information or creates a
	 * new {@link IUser} with given {@link UserREST} information.
	 * 
	 * @param user
	 *            internal {@link IUser} to be updated/created
	 * @param data
	 *            {@link DRAVANIXUser} including user information
	 * @return updated or created {@link IUser} with new information
	 */
	private IUser updateAndSaveUser(IUser user, DRAVANIXUser data, boolean isNewUser) {
		this.assembler.merge(data, user);
		if (isNewUser) {
			if (data.getPassword() != null) {
				user = this.securityManager.saveUserInitiatedByAdminWithNewPassword(user, data.getPassword(), false);
			} else {
				user = this.securityManager.saveUserInitiatedByAdmin(user, false);
			}
		} else {
			user = this.userManager.saveUser(user, false);
		}
		return user;
	}
}
