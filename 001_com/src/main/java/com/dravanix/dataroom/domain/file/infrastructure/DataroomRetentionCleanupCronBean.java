/*
 * Quartz job that deletes dataroom files past their deletion period and then, when versioning is
 * enabled, deletes file versions past their expiration period. The versioning flag serves both as
 * the job's enabled switch and as the guard for the version step. The job persists job data and
 * never runs concurrently with itself.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriod;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.server.cron.AbstractExecuteCronBean;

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
public class DataroomRetentionCleanupCronBean extends AbstractExecuteCronBean {

	private final DeleteFilesAfterPeriod deleteFilesAfterPeriod;
	private final DeleteFileVersionsAfterExpirationPeriod deleteFileVersionsAfterPeriod;
	/**
	 * One flag controls both isEnabled and the version clean-up step, and it is protected so
	 * subclasses can read it.
	 */
	@Value("${dravanix.releaseFlags.dataroom.versioning.enabled}")
	protected boolean fileVersioningEnabled;

	@Override
	public boolean isEnabled(){
		return fileVersioningEnabled;
	}

	@Override
	public void doExecute() {
		// File deletion inside doExecute has no flag check; it runs whenever doExecute is called.
		log.debug("Started executing {} to clean up files", DataroomRetentionCleanupCronBean.class.getSimpleName());
		deleteFilesAfterPeriod.deleteFilesOlderThanDeletionPeriod();
		log.debug("Finished executing {} to clean up files", DataroomRetentionCleanupCronBean.class.getSimpleName());

		// Because of this check, a direct call with versioning off still deletes files but skips
		// the file versions.
		if(fileVersioningEnabled) {
			log.debug("Started executing {} to clean up file versions", DataroomRetentionCleanupCronBean.class.getSimpleName());
			deleteFileVersionsAfterPeriod.deleteFileVersionsOlderThanExpirationPeriod();
			log.debug("Finished executing {} to clean up file versions", DataroomRetentionCleanupCronBean.class.getSimpleName());
		}
	}

}
