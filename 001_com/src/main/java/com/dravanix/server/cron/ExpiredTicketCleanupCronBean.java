package com.dravanix.server.cron;

import com.dravanix.server.persistence.custom.IExpirableTicketRepository;

import lombok.Generated;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Cron job to perform removal of expired tickets.
 */
@Component
@DisallowConcurrentExecution
public class ExpiredTicketCleanupCronBean extends AbstractExecuteInOneTransactionCronBean {

	@Generated
	private static final Logger log = LogManager.getLogger(ExpiredTicketCleanupCronBean.class);

	private IExpirableTicketRepository expirableTicketRepository;

	/**
	 * Executes the purging of expired tickets that are considered invalid.
	 */
	@Override
	public void doExecuteInOneTransaction() {
		final var currentTime = getCurrentTime();

		final var deletedTicketCount = expirableTicketRepository.deleteByExpirationTimestampLessThan(currentTime);

		log.info("Deleted #{} expired tickets from {}", deletedTicketCount, getClass().getSimpleName());
	}

	protected long getCurrentTime() {
		return System.currentTimeMillis();
	}

	@Override
	@Autowired
	public void setEnabled(@Value("${dravanix.server.process.ticket.cleanup.enabled}") boolean enabled) {
		super.setEnabled(enabled);
	}

	@Autowired
	public void setExpirableTicketRepository(IExpirableTicketRepository expirableTicketRepository) {
		this.expirableTicketRepository = expirableTicketRepository;
	}

}
