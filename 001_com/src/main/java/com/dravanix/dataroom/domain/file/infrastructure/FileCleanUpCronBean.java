/*
 * Quartz job for the older file clean-up, which deletes files past a configured age that are not
 * in shared status. It is enabled only while the new file clean-up flag is off.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.application.FileCleanUpService;
import com.dravanix.server.cron.AbstractExecuteCronBean;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Log4j2
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class FileCleanUpCronBean extends AbstractExecuteCronBean {
	private final FileCleanUpService fileCleanUpService;

	/**
	 * The setter lets the flag be changed after injection, which flips isEnabled directly.
	 */
	@Setter
	@Value("${dravanix.releaseFlags.dataroom.newFileCleanUp.enabled}")
	private boolean newFileCleanUpEnabled;

	@Override
	public boolean isEnabled(){
		// Inverted: setting the new clean-up flag to true disables this job.
		return !newFileCleanUpEnabled;
	}

	@Override
	public void doExecute() {
		fileCleanUpService.deleteFilesOlderThanGivenHoursAndNotInStatusShared();
	}

}
