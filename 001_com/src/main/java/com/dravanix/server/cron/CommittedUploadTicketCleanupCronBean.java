/*
 * Quartz job, never run concurrently, that deletes committed upload tickets whose last action lies
 * more than thresholdInDays in the past. Each run loads at most chunkSize ticket UUIDs, then
 * fetches each ticket and deletes it through the upload manager without permission checks. It logs
 * progress after every hundredth deletion. Tickets beyond the chunk are left for later runs. All
 * deletions of one run share a single transaction with REQUIRED propagation.
 */
package com.dravanix.server.cron;

import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.util.DateTimeUtil;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;

/***begin-javadoc***
 * class: com.dravanix.server.cron.CommittedUploadTicketCleanupCronBean
 * Cron to delete committed upload tickets older than x days.
 ***end-javadoc***/
@NoArgsConstructor
@DisallowConcurrentExecution
@Component
@Log4j2
public class CommittedUploadTicketCleanupCronBean extends AbstractExecuteInOneTransactionCronBean {
	/***begin-javadoc***
	 * attribute: thresholdInDays
	 * upload tickets older than "thresholdInDays" will be deleted.
	 ***end-javadoc***/
	@Setter
	@Value("${dravanix.delivery.cleanup.committed.threshold.days}")
	private int thresholdInDays;

	/***begin-javadoc***
	 * attribute: chunkSize
	 * how many tickets should be deleted in one execution.
	 ***end-javadoc***/
	@Setter
	@Value("${dravanix.delivery.cleanup.committed.chunk.size}")
	private int chunkSize;

	private IUploadTicketRepository uploadTicketRepository;
	private IUploadManager uploadManager;

	@Override
	public void doExecuteInOneTransaction() {
		List<String> ticketUuidsForCleanup = getTicketUuidsForCleanup();
		int ticketsCount = ticketUuidsForCleanup.size();
		// Starts at 1 so that it counts the ticket being deleted; with 250 tickets, progress is
		// logged after the 100th and 200th deletions, as 40.00% and 80.00%.
		int deletedTickets = 1;
		for (String ticketUuid : ticketUuidsForCleanup) {
			// The query returns only UUIDs, so each ticket entity is loaded here before it is
			// deleted.
			IUploadTicket uploadTicket = uploadTicketRepository.findByUuid(ticketUuid);
			uploadManager.deleteUploadTicketSkippingPermissionChecks(uploadTicket);
			if (deletedTickets % 100 == 0) {
				log.info("Current progress while deleting committed upload tickets: {}/{} -> {}%", deletedTickets, ticketsCount,
						getDeletionProgressPercentage(ticketsCount, deletedTickets));
			}
			deletedTickets++;
		}
		if (ticketsCount > 0) {
			log.info("Deleted #{} committed upload tickets.", ticketsCount);
		}
	}

	private List<String> getTicketUuidsForCleanup() {
		long latestTimeForDeletion = getLatestTimeForDeletion();
		// Requests page 0 of size chunkSize, so only the first chunkSize matches are returned;
		// PageRequest.of rejects a size below 1, so chunkSize must be at least 1.
		List<String> ticketUuids = uploadTicketRepository.findAllByCommittedAndLastActionDateLessThan(latestTimeForDeletion, PageRequest.of(0, chunkSize));
		if (!ticketUuids.isEmpty()) {
			log.info("Considering #{} committed upload tickets for deletion.", ticketUuids.size());
		}
		// A full page means more tickets may qualify; they are deleted by later executions.
		if (ticketUuids.size() == chunkSize) {
			log.info("Only considering first #{} entries of committed upload tickets. Next execution(s) of the cron job will clean up the other tickets.", chunkSize);
		}
		return ticketUuids;
	}

	private long getLatestTimeForDeletion() {
		// Cutoff timestamp: tickets whose last action date is below now minus thresholdInDays
		// qualify for deletion.
		return System.currentTimeMillis() - DateTimeUtil.daysToMillis(thresholdInDays);
	}

	private String getDeletionProgressPercentage(int totalTickets, int deletedTickets) {
		// Casts to float before dividing to avoid integer division: 100 of 250 gives 0.4 × 100,
		// formatted as 40.00 with the default locale's decimal separator. It is called only inside
		// the loop, so totalTickets is then at least 1.
		return "%.2f".formatted(((float) deletedTickets / totalTickets) * 100.0);
	}

	/**
	 * Overridden only so that the enabled flag is bound from
	 * dravanix.delivery.cleanup.committed.enabled.
	 */
	@Override
	@Value("${dravanix.delivery.cleanup.committed.enabled}")
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	protected int getJobTransactionDefinition() {
		// REQUIRED joins an existing transaction or starts a new one, so the database work of all
		// deletions in a run commits or rolls back together.
		return TransactionDefinition.PROPAGATION_REQUIRED;
	}

	/**
	 * Injects the bean qualified as uploadManager, which performs each deletion.
	 */
	@Autowired
	public void setUploadManager(@Qualifier("uploadManager") IUploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}

	@Autowired
	public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
		this.uploadTicketRepository = uploadTicketRepository;
	}
}
