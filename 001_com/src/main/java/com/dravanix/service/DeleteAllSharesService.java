/*
 * Deletes shares in bounded batches through a shared delete-share manager. Before each batch it
 * sets the manager's batch limit, deadline and totals, and afterwards it resets them. Both
 * deleteAllShares entry points run a batch only if the manager is not locked and this service's
 * own lock can be taken at once; otherwise they return (0, 0). deleteAllSharesUntilTimeOut keeps
 * fetching and deleting a page until the job deadline minus a buffer is reached, the page is
 * empty, or a batch deletes nothing.
 */
package com.dravanix.service;

import com.dravanix.model.IShare;
import com.dravanix.server.manager.share.DeleteShareManagerImpl;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.util.FileUtil;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Log4j2
@Component("deleteAllSharesService")
public class DeleteAllSharesService {

    private DeleteShareManagerImpl deleteShareManager;

    private IShareRepository shareRepository;

    /**
     * tryLock never waits, so a call arriving while a batch runs returns (0, 0) instead of
     * queuing.
     */
    private final ReentrantLock batchLock = new ReentrantLock();


    /**
     * Returns a (0, 0) result without deleting anything while the manager reports a lock or another
     * batch is running.
     */
    public DeletedSharesResult deleteAllShares(final List<IShare> shares, final int batchSize, final int batchTimeLimit) {

		// start the job:
		if (this.deleteShareManager.isLocked() || !this.batchLock.tryLock()) {
			//locked => another thread will do this => skip:
			log.info("Another job is locked/running, skipping...");
			return new DeletedSharesResult(0, 0L);
		}
		else {
			try {
				return deleteShares(shares, batchSize, batchTimeLimit);
			}
			finally {
				// Released in finally so that an exception from a deletion cannot leave the lock
				// held and make every later call skip.
				this.batchLock.unlock();
			}
		}
    }

    public DeletedSharesResult deleteAllShares(final int batchSize, final int batchTimeLimit) {

        // start the job:
        if (this.deleteShareManager.isLocked() || !this.batchLock.tryLock()) {
	        //locked => another thread will do this => skip:
			log.info("Another job is locked/running, skipping...");
	        return new DeletedSharesResult(0, 0L);
        }
		else {
			try {
				// Always requests page zero of batchSize entries; a batchSize below 1 makes
				// Pageable.ofSize throw IllegalArgumentException.
				List<IShare> pageShares = this.shareRepository.findAllShares(Pageable.ofSize(batchSize));

				return deleteShares(pageShares, batchSize, batchTimeLimit);
			}
			finally {
				this.batchLock.unlock();
			}
		}
    }

    private DeletedSharesResult deleteShares(final List<IShare> pageShares, final int batchSize, final int batchTimeLimit) {

	    // Gives the manager the limit and a deadline batchTimeLimit seconds from now, and zeroes
	    // its totals so the figures read below cover only this batch.
	    this.deleteShareManager.setBatchSizeLimit(batchSize);
	    this.deleteShareManager.setCounter(0);
	    this.deleteShareManager.setSkipped(0);
	    this.deleteShareManager.setDeletedBytes(0L);
	    this.deleteShareManager.setRunUntil(Instant.now().plusSeconds(batchTimeLimit));

		for (IShare share : pageShares) {

			// The manager's counter, not the list position, bounds the batch, so a list longer
			// than batchSize is cut short.
			if (this.deleteShareManager.getCounter() >= batchSize) {
				//limit reached.
				break;
			}

			this.deleteShareManager.deleteNode(share);
		}

		// Skipped shares count toward the counter but not as deleted: a counter of 10 with 3
		// skipped reports 7.
		int deleted = this.deleteShareManager.getCounter() - this.deleteShareManager.getSkipped();
		long bytes = this.deleteShareManager.getDeletedBytes();

	    // reset the manager state:
	    this.deleteShareManager.setRunUntil(Instant.EPOCH);
	    this.deleteShareManager.setCounter(0);
	    this.deleteShareManager.setSkipped(0);
	    this.deleteShareManager.setDeletedBytes(0L);

	    return new DeletedSharesResult(deleted, bytes);
    }

    public DeletedSharesResult deleteAllSharesUntilTimeOut(
          final int batchSize,
          final int jobTimeLimitSeconds,
          final int batchTimeLimitSeconds,
		  final int secondsBuffer) {

        Instant endTime = Instant.now().plusSeconds(jobTimeLimitSeconds);
        int totalDeleted = 0;
		long totalDeletedBytes = 0;

		while (enoughTime(endTime, secondsBuffer)) {
			List<IShare> pageShares = this.shareRepository.findAllShares(Pageable.ofSize(batchSize));

			if (pageShares.isEmpty()) {
				log.info("No shares found to delete. Exiting...");
				break;
			}

			DeletedSharesResult batchRes = this.deleteAllShares(pageShares, batchSize, batchTimeLimitSeconds);

			// A zero comes from a manager lock, a concurrent batch, or a page in which no share
			// counted as deleted; any of these ends the job.
			if (batchRes.nodesDeleted() == 0) {
				log.info("No items deleted in this chunk => done or locked. Exiting...");
				break;
			}

			totalDeleted += batchRes.nodesDeleted();
			totalDeletedBytes += batchRes.bytesDeleted();

			log.info("Deleted {} items this iteration, total so far: {}", batchRes.nodesDeleted(), totalDeleted);
		}

        log.info("Job done. totalDeleted={}. bytesDeleted: {}. sizeDeleted: {}",
		         totalDeleted, totalDeletedBytes, FileUtil.bytesToString(totalDeletedBytes));
		return new DeletedSharesResult(totalDeleted, totalDeletedBytes);
    }

	/**
	 * True while now plus the buffer is strictly before the deadline: with a 300-second job and a
	 * 30-second buffer, no new batch starts after about 270 seconds.
	 */
	private static boolean enoughTime(Instant endTime, final int secondsBuffer) {
		final Instant nowWithBuffer = Instant.now().plusSeconds(secondsBuffer);

		return nowWithBuffer.isBefore(endTime);
	}


    @Autowired
    public void setDeleteShareManagerImpl(@Qualifier("deleteShareManager")
                                                DeleteShareManagerImpl deleteShareManager) {
        this.deleteShareManager = deleteShareManager;
    }

    @Autowired
    public void setShareRepository(final IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }
}
