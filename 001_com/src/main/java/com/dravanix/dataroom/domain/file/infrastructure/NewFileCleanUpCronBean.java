/*
 * Quartz job that deletes files whose clean-up deadline has passed. It repeatedly fetches file ids
 * whose deadlines are older than the run's start time and hands them to
 * DeleteFilesIfCriteriaFulfilled. It then removes their deadline rows, and stops once no such ids
 * remain.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.DeleteFilesIfCriteriaFulfilled;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.server.cron.AbstractExecuteCronBean;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Log4j2
public class NewFileCleanUpCronBean extends AbstractExecuteCronBean {

    CleanUpFileDatabaseRepository cleanUpFileDatabaseRepository;

    DeleteFilesIfCriteriaFulfilled deleteFilesIfCriteriaFulfilled;

    @NonFinal
    @Setter
    @Value("${dravanix.releaseFlags.dataroom.newFileCleanUp.enabled}")
    boolean newFileCleanUpEnabled;

    @Override
    public boolean isEnabled() {
        // Flag comes from the same release property that enables the event handler filling the
        // deadline table.
        return newFileCleanUpEnabled;
    }

    @Override
    public void doExecute() {
        log.info("Started executing {}", NewFileCleanUpCronBean.class.getSimpleName());
        // The cut-off is taken once, so deadlines renewed or created during the run are not caught
        // by it.
        execute(Instant.now());
        log.info("Finished executing {}", NewFileCleanUpCronBean.class.getSimpleName());
    }

    void execute(Instant time) {
        List<FileId> allOlderThan;
        // The loop ends only once the query returns nothing, which relies on deleteAll removing
        // every id just returned.
        do {
            allOlderThan = cleanUpFileDatabaseRepository.getAllOlderThan(time);
            if (!allOlderThan.isEmpty()) {
                log.info("Deleting {} files", allOlderThan.size());
                // Files are deleted before their rows, so if this call throws, the rows stay and
                // the next run retries them.
                deleteFilesIfCriteriaFulfilled.deleteFilesByFileIds(allOlderThan);
                cleanUpFileDatabaseRepository.deleteAll(allOlderThan);
            }
        } while (!allOlderThan.isEmpty());
    }

}
