package com.dravanix.server.cron;

import com.dravanix.server.ldap.LdapConnection;
import com.dravanix.server.manager.ldap.LdapManager;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.List;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Cron job that deletes or disables inactive LDAP users.
 */
@DisallowConcurrentExecution
@Component
public class DeleteLdapUserCronBean extends AbstractExecuteInOneTransactionCronBean {

	@Generated
	private static final Logger log = LogManager.getLogger(DeleteLdapUserCronBean.class);

	private LdapManager ldapManager;
	private SearchAndProcessInactiveLdapUsers searchAndProcessInactiveLdapUsers;
	private IUserRepository userRepository;

	@Value("${dravanix.ldap.attr.userAccountControl}")
	private String userAccountControlAttributeName;

	@Value("${dravanix.ldap.cleanup.delete}")
	private boolean deleteUser;

	@Override
	public void doExecuteInOneTransaction() {
		long startTime = System.currentTimeMillis();
		List<IUser> ldapUsers = userRepository.findAllByIsLdapUserTrue();

		List<LdapConnection> ldapConnections = ldapManager.getLdapConnections().stream()
				.filter(connection -> ((LdapConnection) connection).isEnabled()).map(LdapConnection.class::cast)
				.toList();

		log.info("LDAP user cleanup started. Found #{} LDAP users", CollectionUtils.size(ldapUsers));

		int responsibleUsers = searchAndProcessInactiveLdapUsers.process(ldapUsers, ldapConnections, deleteUser,
				userAccountControlAttributeName);

		long endTime = System.currentTimeMillis();
		log.info("LDAP user cleanup finished in {} ms. Number of affected users: {}/ Deleted: {}, Disabled {}",
				endTime - startTime, responsibleUsers, deleteUser, !deleteUser);
	}

	/**
	 * @param deleteUser the deleteUser to set
	 */
	public void setDeleteUser(boolean deleteUser) {
		this.deleteUser = deleteUser;
	}

	@Override
	@Autowired
	public void setEnabled(@Value("${dravanix.ldap.cleanup.enabled}") boolean enabled) {
		super.setEnabled(enabled);
	}

	@Autowired
	public void setLdapManager(@Qualifier("ldapManager") LdapManager ldapManager) {
		this.ldapManager = ldapManager;
	}

	@Autowired
	public void setSearchAndProcessInactiveLdapUsers(
			@Qualifier("searchAndProcessInactiveLdapUsers") SearchAndProcessInactiveLdapUsers searchAndProcessInactiveLdapUsers) {
		this.searchAndProcessInactiveLdapUsers = searchAndProcessInactiveLdapUsers;
	}

	/**
	 * @param userAccountControlAttributeName the userAccountControlAttributeName to
	 *                                        set
	 */
	public void setUserAccountControlAttributeName(String userAccountControlAttributeName) {
		this.userAccountControlAttributeName = userAccountControlAttributeName;
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}

}
