/*
 * Periodic job that fetches every file whose review result is INTENDED_FOR_REVIEW and passes each
 * one to the review service. Each file's work runs inside its own executeInTransaction call. An
 * exception for one file is caught and logged, and the loop moves on to the next file. The Quartz
 * annotation stops two runs of this job from overlapping.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.filecontent.model.ReviewFileService;
import com.dravanix.server.cron.AbstractExecuteCronBean;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.stereotype.Component;

/**
 * Cron bean to review files.
 */
@Component
@DisallowConcurrentExecution
@RequiredArgsConstructor
@Log4j2
public class ReviewFileCronBean extends AbstractExecuteCronBean
{

    /**
     * Log prefix made of the class's simple name plus a space, e.g. "ReviewFileCronBean ".
     */
    private static final String REVIEW_FILE_CRON = ReviewFileCronBean.class.getSimpleName() + " ";
    /**
     * Separator put before the id in the start message; as a field it sits apart from the
     * java.util.UUID type used in the lambda below, since Java tells the two apart by context.
     */
    private static final String UUID = ", uuid  = ";

    private final Files files;
    private final ReviewFileService reviewFileService;

    @Override
    public void doExecute()
    {
        // Read once, before the lambdas, so every start message names the thread running this
        // execution.
        String threadName = Thread.currentThread()
                                  .getName();

        final List<File> filesToBeReviewed = files.findAllFilesToBeReviewed(ReviewResult.INTENDED_FOR_REVIEW);

        // Nothing is due for review, so no transactions are opened.
        if (filesToBeReviewed.isEmpty())
        {
            return;
        }

        // The try sits inside the loop so one failing file does not stop the rest.
        filesToBeReviewed.forEach(file -> {
            try
            {
                executeInTransaction(() -> {
                    UUID uuid = file.getFileInformation()
                                    .getId()
                                    .getId();
                    String fileName = file.getFileInformation()
                                          .getName()
                                          .getName();
                    // Example output: "ReviewFileCronBean worker-1 starts reviewing file a.pdf,
                    // uuid  = " followed by the id from the file's information.
                    log.info(
                        REVIEW_FILE_CRON + threadName + " starts reviewing file " + fileName + UUID + uuid
                    );
                    reviewFileService.reviewFile(file);
                }, 3);
            }
            catch (Exception e)
            {
                // Logs the id from file.id() and only the exception message; the exception itself
                // is not rethrown, so the job run still completes.
                log.error(
                    "Could not review File with id {}, because of exception: {}", file.id()
                                                                                      .getId()
                                                                                      .toString(),
                    e.getMessage()
                );
            }
        });
    }
}
