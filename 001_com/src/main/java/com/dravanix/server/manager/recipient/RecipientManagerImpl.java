/*
 * Resolves delivery recipients to users, creating a user when none exists for an address. It also
 * serves address and group searches for recipient autocompletion. Address resolution goes through
 * the security and user managers. Substring searches go straight to the user and group
 * repositories and return a single page of results. Dependencies arrive through setter injection,
 * and the config manager decides whether pattern search is allowed.
 */
package com.dravanix.server.manager.recipient;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.persistence.user.IUserGroupRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.Assert;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("recipientManager")
@Log4j2
public class RecipientManagerImpl implements IRecipientManager {
	
	private ISecurityManager securityManager;
	private IConfigManager configManager;
	private IUserGroupRepository userGroupRepository;
	private IUserRepository userRepository;
	private IUserManager userManager;

	@Override
	@Transactional
	public IRecipient createOrGetRecipient(String address) {
		Assert.notNullOrEmpty(address, "Address may not be null or empty!");
		IUser user;
		try {
			user = this.securityManager.resolveUserFromDatabase(address);
		} catch (final RecipientNotFoundException e) {
			// A miss is not an error here: it is logged, and a user for delivery is created from
			// the address so the caller still gets a user.
			log.info("User with address {} not found. Create user for delivery.", address, e);
			user = this.userManager.createUserForDelivery(address);
		}
		return user;
	}
	
	@Override
	public List<String> findRecipientAddressesBySearchPattern(String searchPattern, int maxResults) {
		// Only a value equal to false blocks the search; any other result, including null, lets it
		// proceed.
		if (Boolean.FALSE.equals(this.configManager.findValueBoolean("dravanix.recipient.autocompletion.enabled"))) {
			throw new UnsupportedOperationException("Recipient autocompletion is switched off by administrator.");
		}
		// Matching users are reduced to their addresses, and the list that toList() returns is
		// unmodifiable.
		return this.userManager.findUserBySearchPattern(searchPattern, maxResults).stream()
				.map(IShareMember::getAddress).toList();	}

	@Override
	public List<String> getRecipientsContainingSubstring(String query, int maxResult) {
		// Returns only the first page, sized maxResult; PageRequest.of rejects a maxResult below 1
		// with IllegalArgumentException. Unlike findRecipientAddressesBySearchPattern, this path
		// ignores the autocompletion setting.
		return userRepository.findAllUserAddressesBySearchPattern(query, PageRequest.of(0, maxResult));
	}

	@Override
	public List<IUserGroup> getUserGroupsContainingSubstring(String query, int maxResult) {
		// Same single-page limit as the address search, applied to user groups.
		return userGroupRepository.findAllDistinctByNameContainsOrderByName(query, PageRequest.of(0, maxResult));
	}

	@Autowired
	public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}
	
	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}
	
	@Autowired
	public void setUserGroupRepository(IUserGroupRepository userGroupRepository) {
		this.userGroupRepository = userGroupRepository;
	}

	@Autowired
	public void setUserManager(IUserManager userManager) {
		this.userManager = userManager;
	}
	
	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}
}
