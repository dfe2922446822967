/*
 * Base for Quartz jobs whose work is written in doExecute: executeInternal returns at once when
 * the enabled flag is false, otherwise logs the job's class name and calls doExecute, logging any
 * exception before passing it on. Subclasses can wrap parts of their work in executeInTransaction,
 * which runs a Runnable under the injected transaction manager.
 */
package com.dravanix.server.cron;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/***begin-javadoc***
* class: com.dravanix.server.cron.AbstractExecuteCronBean
* Base class for cron beans to implement the {@link #doExecute()} method.
***end-javadoc***/
@Log4j2
public abstract class AbstractExecuteCronBean extends QuartzJobBean implements ICronBean {

	/**
	 * Defaults to true; when false, executeInternal skips doExecute, so a scheduled job can be
	 * switched off without unscheduling it.
	 */
	@Setter@Getter
	private boolean enabled = true;

	/**
	 * Must be set before executeInTransaction runs, because each call builds its template from it.
	 */
	@Setter
	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	public abstract void doExecute();

	protected void executeInternal(JobExecutionContext context) {
		if (!isEnabled()) {
			return;
		}
		log.debug("Executing cron job [{}] ...", this.getClass().getSimpleName());
		try {
			doExecute();
		} catch (Exception e) {
			// The exception still propagates to the caller after this line, so the failure is not
			// hidden from Quartz.
			log.error("Error occurred during execution of {}", this.getClass().getSimpleName(), e);
			// rethrow after logging
			throw e;
		}
	}

	protected void executeInTransaction(Runnable func, int transactionDefinition) {
		TransactionTemplate template = new TransactionTemplate(platformTransactionManager);
		// The int is a Spring propagation constant such as
		// TransactionDefinition.PROPAGATION_REQUIRES_NEW, and a runtime exception from func rolls
		// the transaction back.
		template.setPropagationBehavior(transactionDefinition);

		template.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				func.run();
			}
		});
	}
}
