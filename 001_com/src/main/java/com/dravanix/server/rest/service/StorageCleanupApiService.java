/*
 * Lets root or admin users start a reverse storage cleanup with a POST request; the request only
 * hands the cleanup's doExecute call to the injected task executor and returns at once, so the
 * response neither waits for nor reports the cleanup's outcome.
 */
package com.dravanix.server.rest.service;

import com.dravanix.server.cron.ReverseStorageCleanup;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * RESTful web service to execute reverse storage cleanup via an API call
 *
 */
@Controller
@RequestMapping("/api/2/reversestoragecleanup")
@Log4j2
public class StorageCleanupApiService {

    /**
     * Both collaborators are set through the autowired setters below and must be injected before
     * run is called.
     */
    private ReverseStorageCleanup reverseStorageCleanup;
    private AsyncTaskExecutor taskExecutor;

    @PreAuthorize("hasAnyRole('ROLE_ROOT', 'ROLE_ADMIN')")
    @PostMapping
    public void run() {
        // Exceptions thrown inside doExecute surface on the executor's thread, not in this
        // request's response.
        log.info("Executing reverse storage cleanup asynchronously");

        // execute reverse storage cleanup asynchronously - attention: calling doExecute instead of execute!
        this.taskExecutor.execute(() -> reverseStorageCleanup.doExecute());
    }

    @Autowired
    public void setReverseStorageCleanup(ReverseStorageCleanup reverseStorageCleanup) {
        this.reverseStorageCleanup = reverseStorageCleanup;
    }

    /**
     * The qualifier selects the executor bean named "taskExecutor" when several AsyncTaskExecutor
     * beans exist.
     */
    @Autowired
    public void setTaskExecutor(@Qualifier("taskExecutor") AsyncTaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

}
