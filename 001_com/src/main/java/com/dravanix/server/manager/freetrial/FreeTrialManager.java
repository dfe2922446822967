/*
 * Creates a free-trial user account in one transaction. It initializes a user from the email and
 * the locale's language, adds the configured default groups and sets the password. It then copies
 * the first and last name, stores an expiration timestamp as a user property and saves the user.
 * It can also send a welcome notification. Collaborators arrive through setters, and the group
 * list and notification flag come from configuration properties.
 */
package com.dravanix.server.manager.freetrial;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutFreeTrialWelcomeService;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.User;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
@Component
public class FreeTrialManager implements IFreeTrialManager {

	public static final String FREETRIAL_EXPIRATION_TIMESTAMP_PROPERTY 	= "freetrial.expiration.timestamp";
	public static final String FIRST_NAME_ATTRIBUTE 					= "firstName";
	public static final String LAST_NAME_ATTRIBUTE 						= "lastName";

    /**
     * The property is bound as an array of group uuids. Uuids that resolve to no group are
     * filtered out rather than failing.
     */
    @Value("${dravanix.freetrial.default.group}")
	private String[] freeTrialDefaultGroups;

	@Value("${dravanix.freetrial.send.welcome.notification}")
	private boolean freeTrialSendWelcomeNotification;

	private ISecurityManager securityManager;
    private IUserGroupManager userGroupManager;
	private IProcessManager processManager;
	private IUserManager userManager;
	private NotifyAboutFreeTrialWelcomeService notifyAboutFreeTrialWelcomeService;

	@Override
	@Transactional
	public IUser createFreeTrialUser(String email, String password, Locale locale, Map<String, String> additionalAttributes) {
		User user = createFreeTrialUser(email, password, locale);
		setAdditionalAttributes(user, additionalAttributes);
		// The timestamp is set as a property before saveUser, so it is saved with the user. The
		// same value is then handed to the welcome notification.
		long expirationTimestamp = calculateAndSetExpirationTimestamp(user);
		user = (User) userManager.saveUser(user);
		// The notification runs only after saveUser returns, still inside the transaction, and
		// receives the user object returned by the save.
		if (freeTrialSendWelcomeNotification) {
			notifyAboutFreeTrialWelcomeService.notifyAboutFreeTrialWelcome(user, expirationTimestamp);
		}
		log.info("New free trial user '{}' successfully created!", user.getEmail());
		return user;
	}

	private User createFreeTrialUser(String email, String password, Locale locale) {
		// The locale's language code is stored as the user's language, for example "de" for
		// Locale.GERMANY. A null locale throws NullPointerException.
		User user = (User) userManager.initializeUserObject(email, email, locale.getLanguage());
		Arrays.stream(freeTrialDefaultGroups)
				.map(groupUuid -> userGroupManager.findUserGroupByUuid(groupUuid))
				.filter(Objects::nonNull)
				.forEach(user::addGroup);
		// The password is set after the groups are added and before the user is saved, so it goes
		// in with the first save.
		securityManager.setPasswordOnUserObject(user, password);
		return user;
	}

	private void setAdditionalAttributes(User user, Map<String, String> additionalAttributes) {
		// Missing keys leave the names null. A null map throws NullPointerException.
		user.setFirstName(additionalAttributes.get(FIRST_NAME_ATTRIBUTE));
		user.setLastName(additionalAttributes.get(LAST_NAME_ATTRIBUTE));
	}

	private long calculateAndSetExpirationTimestamp(IUser user) {
		long expirationTimestamp = calculateExpirationTimestamp();
		// The timestamp is stored as a decimal string of epoch milliseconds under the free-trial
		// property key.
		user.addProperty(FREETRIAL_EXPIRATION_TIMESTAMP_PROPERTY, String.valueOf(expirationTimestamp));
		return expirationTimestamp;
	}

	private long calculateExpirationTimestamp() {
		// The default validity is 30 days in milliseconds: 30 * 86400000 = 2,592,000,000. The long
		// literal matters, because as an int product this would overflow past 2,147,483,647. The
		// current time, the validity property key and this default all go to the process manager.
		return processManager.calculateExpirationTimestamp(System.currentTimeMillis(), "dravanix.freetrial.user.validity", 30 * 86400000L);
	}

	/**
	 * These setters override the values injected from configuration.
	 */
	public void setFreeTrialDefaultGroups(String[] freeTrialDefaultGroups) {
		this.freeTrialDefaultGroups = freeTrialDefaultGroups;
	}

	public void setFreeTrialSendWelcomeNotification(boolean freeTrialSendWelcomeNotification) {
		this.freeTrialSendWelcomeNotification = freeTrialSendWelcomeNotification;
	}

	@Autowired
	public void setNotifyAboutFreeTrialWelcomeService(NotifyAboutFreeTrialWelcomeService notifyAboutFreeTrialWelcomeService) {
		this.notifyAboutFreeTrialWelcomeService = notifyAboutFreeTrialWelcomeService;
	}

	@Autowired
	public void setProcessManager(@Qualifier("processManager") IProcessManager processManager) {
		this.processManager = processManager;
	}

	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) {
		this.userGroupManager = userGroupManager;
	}

	@Autowired
	public void setUserManager(IUserManager userManager) {
		this.userManager = userManager;
	}
}
