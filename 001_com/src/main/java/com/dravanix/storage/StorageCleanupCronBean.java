/*
 * Finds completed file nodes from expired shares, one page at a time, and checks each node against
 * its owner's configuration. For each node where that configuration enables cleanup, it sets new
 * states on the node and its deliveries and deletes the node's segments from storage. Each node is
 * handled in its own transaction under a pessimistic write lock, and the persistence context is
 * cleared after each page. Quartz is told not to run two executions at once, and the Spring
 * dependencies arrive through setters rather than the constructor.
 */
package com.dravanix.storage;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.model.IStateAware;
import com.dravanix.model.IUser;
import com.dravanix.server.cron.AbstractExecuteCronBean;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.PersistenceException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.stereotype.Component;

/**
 * Cron job that cleans up the storage of file nodes from expired shares.
 *
 * @see AbstractExecuteCronBean
 */
@DisallowConcurrentExecution
@Component
@Log4j2
public class StorageCleanupCronBean extends AbstractExecuteCronBean {
  /**
   * Number of nodes fetched per query, and also the offset step when a page yields no segment
   * deletions.
   */
  private static final int PAGE_SIZE = 1000;

  private IStorageManager storageManager;
  private IConfigManager configManager;
  private IDeliveryRepository deliveryRepository;
  private IUserRepository userRepository;
  private IFileNodeRepository fileNodeRepository;
  private EntityManager entityManager;

  /**
   * Default constructor
   */
  public StorageCleanupCronBean() {
  }

  /**
   * Protected, so subclasses can intercept state changes; it is used for nodes and deliveries
   * alike.
   */
  protected void changeState(IStateAware stateAware, int newState) {
    stateAware.setState(newState);
  }

  @Override
  public void doExecute() {
    StopWatch stopWatch = StopWatch.createStarted();
    AtomicInteger deletedDeliverables = new AtomicInteger();
    AtomicInteger deletedSegments = new AtomicInteger();

    Pageable pageRequest = PageRequest.of(0, PAGE_SIZE);
    // Taken once, so every page query uses the same cutoff however long the run takes.
    long currentTimestamp = System.currentTimeMillis();

    log.info("Storage cleanup: started");
    do {
      Slice<IFileNode> expiredNodes = fileNodeRepository.findAllByCompletedAndNotExpiredFileNodesFromExpiredShares(pageRequest, currentTimestamp);

      // An empty page ends the run, including when a requery of the same page finds nothing left.
      if (expiredNodes == null || expiredNodes.isEmpty()) {
        log.info("Storage cleanup: no file nodes to delete");
        break;
      }

      log.info("Storage cleanup: started for {} nodes", expiredNodes.getNumberOfElements());

      int deletedBefore = deletedSegments.get();
      // The counters are passed down and incremented per node and per segment; AtomicInteger gives
      // the lambdas totals they can change.
      expiredNodes.forEach(fileNode -> deleteFileNodeWhenNeeded(fileNode, deletedDeliverables, deletedSegments));

      // Detaches everything loaded for this page, so the persistence context does not grow across
      // pages and the next query loads fresh entities.
      entityManager.clear();
      // Nodes whose segments were deleted leave the result set, so the same page is queried again
      // while it yields such deletions; only a page without them moves the offset forward.
      if (deletedSegments.get() == deletedBefore) {
        // Example: if none of 1000 nodes loses a segment, the next query reads from offset 1000;
        // when there is no further page, the loop ends.
        pageRequest = expiredNodes.hasNext() ? expiredNodes.nextPageable() : null;
      }
    } while (pageRequest != null);

    stopWatch.stop();

    log.info("Storage cleanup: finished in {} ms. Deleted deliverables: {} ({} segments)", stopWatch.getTime(TimeUnit.MILLISECONDS), deletedDeliverables, deletedSegments);
  }

  private void deleteFileNodeWhenNeeded(IFileNode fileNode, AtomicInteger deletedDeliverableCount, AtomicInteger deletedSegmentCount) {
    // The owner check runs outside the transaction, on the node taken from the page.
    if (!isFileNodeToBeDeleted(fileNode)) {
      log.debug("FileNode '{}' is not to be deleted", fileNode.getName());
      return;
    }

    // Every exception is caught inside this lambda, so a failing node is logged and the page goes
    // on with the next node.
    executeInTransaction(() -> {
      try {
        // Reloads the node with a write lock, so other transactions cannot change it while its
        // states are set; a node removed since the query is skipped.
        IFileNode lockedFileNode = entityManager.find(FileNode.class, fileNode.getId(), LockModeType.PESSIMISTIC_WRITE);
        if (lockedFileNode == null) {
          log.warn("File node [{}] not found in database. Skipping deletion.", fileNode.getUuid());
          return;
        }
        changeState(lockedFileNode, 4);

        // move all related deliveries below state 50 to state 50
        deliveryRepository.findAllByFileNodeDelivery(lockedFileNode)
                .stream()
                .filter(x -> x.getState() < 50)
                .forEach(x -> changeState(x, 50));

        // Counted once the states are set, whatever the segment deletions later do.
        deletedDeliverableCount.incrementAndGet();

        for (ISegment segment : lockedFileNode.getSegments()) {
          // Each segment is tried on its own, so a failure in one does not stop the rest.
          deleteSegment(segment, lockedFileNode, deletedSegmentCount);
        }
      } catch (IllegalStateException | PersistenceException ex) {
        // failure on JPA level, let's abort current file node processing
        log.error("JPA failure during cleanup of file node: {}!", fileNode.getUuid(), ex);
      } catch (Exception ex) {
        log.error("Unexpected error during cleanup of file node: {}!", fileNode.getUuid(), ex);
      }
    }, 3);
  }

  private void deleteSegment(ISegment segment, IFileNode file, AtomicInteger deletedSegmentCount) {
    try {
      storageManager.delete(segment.getStorageSlotUuid());
      // The node goes from 4 to 5 after the first successful storage delete; a node whose deletes
      // all fail keeps state 4 and adds nothing to the segment count.
      changeState(file, 5);
      deletedSegmentCount.incrementAndGet();
    } catch (Exception e) {
      log.warn("Could not cleanup storage reference [{}]!", segment.getStorageSlotUuid(), e);
    }
  }

  private boolean isFileNodeToBeDeleted(IFileNode node) {
    String domainId = node.getUuid();
    // A node whose owner cannot be resolved is never deleted.
    IUser owner = (IUser) userRepository.findOwnerByNode(domainId);

    if (owner == null) {
      log.warn("Can not determine owner of node [{}]. Skipping deletion.", node.getUuid());
      return false;
    }

    // Runs for every node before the flag lookup, so the cleanup flag is read after this owner's
    // group configurations are combined.
    configManager.combineGroupConfigurations(owner);
    boolean toBeDeleted = configManager.findValueBoolean("dravanix.delivery.cleanup.enabled");

    log.debug("File node [{}] is to be deleted? {}", domainId, toBeDeleted);
    return toBeDeleted;
  }


  @Autowired
  public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
    this.configManager = configManager;
  }

  @Autowired
  public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
    this.deliveryRepository = deliveryRepository;
  }

  @Override
  @Autowired
  public void setEnabled(@Value("${dravanix.delivery.cleanup.global.enabled}") boolean enabled) {
    super.setEnabled(enabled);
  }

  @Autowired
  public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
    this.fileNodeRepository = fileNodeRepository;
  }

  @Autowired
  public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
    this.storageManager = storageManager;
  }

  @Autowired
  @PersistenceContext
  public void setEntityManager(EntityManager entityManager) {
    this.entityManager = entityManager;
  }

  @Autowired
  public void setUserRepository(IUserRepository userRepository) {
    this.userRepository = userRepository;
  }
}
