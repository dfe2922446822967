package com.dravanix.server.cron;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/***begin-javadoc***
* class: com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean
* Base class for cron beans to implement the {@link #doExecuteInOneTransaction()} method.
* In that method, all the tasks of the cron are executed in one single transaction.
***end-javadoc***/
@Log4j2
public abstract class AbstractExecuteInOneTransactionCronBean extends QuartzJobBean implements ICronBean {

	/**
	 * When false, executeInternal returns before any transaction is opened.
	 */
	@Setter@Getter
	private boolean enabled = true;


	@Setter
	@Autowired
	private PlatformTransactionManager platformTransactionManager;

	public abstract void doExecuteInOneTransaction();

	/***begin-javadoc***
	* method: executeInternal
	* Wrapper to execute {@code doExecuteInOneTransaction} in one transaction
	* @see #getJobTransactionDefinition()
	***end-javadoc***/
	@Override
	protected void executeInternal(JobExecutionContext context) {
		if (!isEnabled()) {
			return;
		}
		log.debug("Executing cron job in one transaction [{}] ...", this.getClass().getSimpleName());
		try {
			TransactionTemplate template = new TransactionTemplate(platformTransactionManager);
			// Only the propagation comes from the subclass. Isolation, timeout and read-only flag
			// keep the template defaults.
			template.setPropagationBehavior(getJobTransactionDefinition());
			// A runtime exception from doExecuteInOneTransaction triggers rollback inside execute,
			// before it reaches the catch below.
			template.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus status) {
					doExecuteInOneTransaction();
				}
			});
		} catch (Exception e) {
			// Only unchecked exceptions can arrive here, so rethrowing needs no throws clause.
			log.error("Error occurred during execution of {}", this.getClass().getSimpleName(), e);
			// rethrow after logging
			throw e;
		}
	}



	/***begin-javadoc***
	* method: getJobTransactionDefinition
	* By default jobs are executed in a new transaction.
	* You can overwrite this method to change that.
	***end-javadoc***/
	protected int getJobTransactionDefinition() {
		// REQUIRES_NEW commits or rolls back the job's work independently of any transaction
		// already bound to the thread.
		return TransactionDefinition.PROPAGATION_REQUIRES_NEW;
	}
}
