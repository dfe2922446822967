package com.dravanix.server.cron;

import com.dravanix.server.info.AuthenticationFailureInfo;
import com.dravanix.server.manager.bruteforce.IBruteForceManager;
import com.dravanix.util.DateTimeUtil;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;

/***begin-javadoc***
 * class: com.dravanix.server.cron.AuthenticationFailureResetCronBean
 * Cron to clean up authentication failure counts.
 * The cron is using {@link IBruteForceManager} to get the current authentication failures,
 * and will iterate all of these failures. If an authentication failure has not been repeated
 * within a given timespan the authentication failure count of that identifier can be reset.
 ***end-javadoc***/
@Log4j2
@Component
public class AuthenticationFailureResetCronBean extends AbstractExecuteInOneTransactionCronBean {

	private IBruteForceManager bruteForceManager;
	private long resetAfterMilliseconds;

	@Autowired
	public void setBruteForceManager(@Qualifier("bruteForceManager") IBruteForceManager bruteForceManager) {
		this.bruteForceManager = bruteForceManager;
	}

	/**
	 * The value is parsed by DateTimeUtil.stringToMillis. If it cannot be parsed, a warning is
	 * logged and one day is used instead of failing startup.
	 */
	@Value("${dravanix.bruteforce.reset.failures.after}")
	public void setResetFailuresAfter(String resetAfter) {
		try {
			resetAfterMilliseconds = DateTimeUtil.stringToMillis(resetAfter);
		} catch (ParseException e) {
			// 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int before widening to long.
			resetAfterMilliseconds = 1000 * 60 * 60 * 24;
			log.warn("Unable to parse config value '{}' from value '{}', fallback to '{}'", resetAfter, "dravanix.bruteforce.reset.failures.after", resetAfterMilliseconds);
		}
	}

	@Override
	public void doExecuteInOneTransaction() {
		// Each entry's age is measured against the same instant captured on the next line.
		List<AuthenticationFailureInfo> currentAuthenticationFailures = bruteForceManager.getCurrentAuthenticationFailures();
		long currentTimeMillis = System.currentTimeMillis();
		// The comparison is strictly greater. With the one-day fallback, a failure 86,400,001 ms
		// old is reset; one exactly 86,400,000 ms old waits for the next run.
		List<String> resetIdentifiers = currentAuthenticationFailures.stream()
				.filter(f -> (currentTimeMillis - f.getTimeOfLatestAuthFailure()) > resetAfterMilliseconds)
				.map(AuthenticationFailureInfo::getAuthenticationIdentifier)
				.collect(Collectors.toCollection(LinkedList::new));
		// This is called even when the list is empty.
		bruteForceManager.resetAuthenticationFailures(resetIdentifiers);
	}

	@Override
	protected int getJobTransactionDefinition() {
		// SUPPORTS opens no transaction of its own. Without an active one, the reset runs
		// non-transactionally.
		return TransactionDefinition.PROPAGATION_SUPPORTS;
	}
}
