/*
 * Quartz job that, while its release flag is set, runs end-of-life share deletion through the
 * share service. It persists job data and never runs concurrently with itself.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.server.cron.AbstractExecuteCronBean;
import com.dravanix.service.DeleteAllSharesService;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Log4j2
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class DataroomEolCleanUpCronBean extends AbstractExecuteCronBean{
	@Value("${dravanix.releaseFlags.dataroom.dataroomEolCleanUp.enabled}")
	private boolean dataroomEolCleanUpEnabled;

	private final DeleteAllSharesService deleteAllSharesService;

	@Override
	public boolean isEnabled() {
		return dataroomEolCleanUpEnabled;
	}

	@Override
	public void doExecute() {
		// The flag is checked again here, so a direct call does nothing while the job is disabled.
		if (!isEnabled()) {
			return;
		}

		log.info("Started executing {}", DataroomEolCleanUpCronBean.class.getSimpleName());
		// The four numeric arguments are fixed in code and cannot be set through configuration.
		deleteAllSharesService.deleteAllSharesUntilTimeOut(10, 30, 10, 10);
		log.info("Finished executing {}", DataroomEolCleanUpCronBean.class.getSimpleName());
	}
}
