package com.dravanix.server.cron;

import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.List;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Cron job for disabling freetrial users once their trial duration has expired.
 */
@ConditionalOnProperty(prefix = "dravanix.freetrial", name = "enabled", havingValue = "true")
@Component
@DisallowConcurrentExecution
public class FreeTrialExpirationCronBean extends AbstractExecuteInOneTransactionCronBean {

	@Generated
	private static final Logger log = LogManager.getLogger(FreeTrialExpirationCronBean.class);

	private IUserRepository userRepository;

	@Override
	public void doExecuteInOneTransaction() {
		List<User> possibleExpiredUsers = userRepository
				.findAllStillEnabledExpiredFreeTrialUsers(System.currentTimeMillis());
		if (!possibleExpiredUsers.isEmpty()) {

			// we prepare entities for the update, including the desired update param
			List<User> updatedUsers = possibleExpiredUsers.stream().map(u -> {
				u.setEnabled(false);
				return u;
			}).toList();

			// save the updated users
			userRepository.saveAll(updatedUsers);

			log.info("Detected #{} expired free trial users and disabled them.", possibleExpiredUsers.size());
		}
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}

}
