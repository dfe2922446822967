package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.authentication.ILoggedInUserRetriever;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.manager.transfer.authorization.ITransferTicketAuthorizationVoter;
import com.dravanix.server.persistence.custom.ITransferTicketRepository;
import com.dravanix.server.transfer.ticket.ITransferTicketFactory;
import com.dravanix.transfer.ISegmentTransferCache;
import com.dravanix.transfer.ISegmentTransferCachePool;
import com.dravanix.util.Assert;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Abstract base transfer manager which implements basic functionality needed by various extensions. Common
 * functionality consists for example in caching functionality (save and retrieve transfer tickets to and from
 * persistence layer).
 */
@Log4j2
@Component("abstractBaseTransferManger")
public abstract class BaseTransferManager implements ITransferManager {

    /** {@link ITransferTicketRepository} implementation */
    protected ITransferTicketRepository transferTicketRepository;

    /** Storage manager. */
    protected IStorageManager           storageManager;

    /** Retriever for logged in user. */
    protected ILoggedInUserRetriever    loggedInUserRetriever;

    /**
     * Event publisher for Server events: Responsible for publishing events.
     */
    protected IServerEventPublisher     serverEventPublisher;

    /** Pool of segment transfer caches. */
    private ISegmentTransferCachePool   transferCachePool;

    /** Voters for transfer ticket authorization. */
    private final List<ITransferTicketAuthorizationVoter> authVoters;

    /** Factories for construction of transfer tickets. */
    private List<ITransferTicketFactory> transferTicketFactories;


    /**
     * Creates abstract base transfer manager.
     */
    protected BaseTransferManager(
            final ITransferTicketRepository transferTicketRepository,
            final IServerEventPublisher serverEventPublisher,
            final List<ITransferTicketAuthorizationVoter> authorizationVoters,
            List<ITransferTicketFactory> transferTicketFactories) {

        this.transferTicketRepository = transferTicketRepository;
        this.serverEventPublisher = serverEventPublisher;
        this.authVoters = authorizationVoters;
        this.transferTicketFactories = transferTicketFactories;
    }


    /**
     * Sets the retriever for the logged in user.
     *
     * @param retriever the retriever to set
     */
    @Autowired
    public void setLoggedInUserRetriever(final ILoggedInUserRetriever retriever) {
        loggedInUserRetriever = retriever;
    }


    /**
     * Sets the server event publisher.
     *
     * @param eventPublisher the publisher to set
     */
    public void setServerEventPublisher(final IServerEventPublisher eventPublisher) {
        serverEventPublisher = eventPublisher;
    }


    /**
     * Sets the storage manager.
     *
     * @param storageManager the manager to set
     */
    @Autowired
    public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
        this.storageManager = storageManager;
    }


    /**
     * Sets the segment transfer cache pool.
     *
     * @param cachePool the pool to set
     */
    @Autowired
    public void setTransferCachePool(final ISegmentTransferCachePool cachePool) {
        this.transferCachePool = cachePool;
    }


    /** {@inheritDoc} */
    @Override
    @Transactional
    public void authorizeTransferTicket(String transferTicketUuid) throws TransferAuthorizationFailedException {

        ITransferTicket ticket = doFindTransferTicketFromPersistenceLayer(transferTicketUuid);

        // An unknown ticket fails authorization instead of being skipped.
        if (ticket == null) {
            throw new TransferAuthorizationFailedException("Authorization not possible." + "Ticket ["
                    + transferTicketUuid + "] can not be found in persistence layer.");
        }
        // State 7 is set before voting and is the state saved if a voter refuses.
        ticket.setState(7);

        // Only voters whose supportsTicket is true take part, and each of them must pass; if none
        // supports the ticket, it is authorized.
        for (ITransferTicketAuthorizationVoter v : authVoters) {
            if (v.supportsTicket(ticket)) {
                try {
                    v.authorize(ticket);
                } catch (TransferAuthorizationFailedException e) {
                    // The user lookup serves only the log line; "N/A" is logged when no user is
                    // logged in.
                    String loggedInUserId = loggedInUserRetriever.retrieveLoggedInUserUuid().orElse("N/A");
                    String createdBy = ticket.getCreatedBy();
                    log.info(
                            "Ticket [{}] created by user [{}] could not be authorized for logged in user [{}], pausing it.",
                            transferTicketUuid,
                            createdBy,
                            loggedInUserId);

                    // The ticket is saved with state 7 before the voter's exception is rethrown.
                    transferTicketRepository.save(ticket);
                    throw e;
                }
            }
        }

        // Reached only when no supporting voter threw; no explicit save follows here.
        ticket.setState(8);
        log.debug("Authorized transfer ticket [{}]", transferTicketUuid);
    }


    /** {@inheritDoc} */
    @Override
    @Transactional
    public void cleanUpSegmentTransferCache() {

        // Iterates over a copy, so pool removals inside the loop do not change the collection
        // being walked.
        Set<String> ticketUuidsInCache = new HashSet<>(transferCachePool.getTransferTicketUuids());

        log.debug("Cleaning up #{} {}s from transfer cache",
                Integer.valueOf(ticketUuidsInCache.size()),
                this.getClass().getSimpleName());

        // Only tickets missing from persistence are evicted; tickets still stored keep their
        // cache.
        for (String ticketUuidInCache : ticketUuidsInCache) {
            try {
                ITransferTicket ticketInDb = doFindTransferTicketFromPersistenceLayer(ticketUuidInCache);

                if (ticketInDb == null) {
                    log.debug("Ticket [{}] no longer in persistence layer. Removing is triggered.", ticketUuidInCache);
                    removeSegmentCacheFromPool(ticketUuidInCache);
                }

            } catch (TransferCacheLockedException e) {
                // A locked cache is skipped, not waited for.
                log.warn("Skipping cleanup for ticket [{}]. Transfer cache is locked.", ticketUuidInCache);
            } catch (Exception e) {
                // Any other failure is logged per ticket, so one bad entry does not stop the rest.
                log.error(
                        "An error occurred during transfer cache cleanup of ticket [{}]. Cleanup will continue with other transfers...",
                        ticketUuidInCache,
                        e);
            }
        }
    }


    /** {@inheritDoc} */
    @Override
    @Transactional
    public void commitTransfer(String transferTicketUuid) throws TransferException {
        log.debug("Committing {} with ticket '{}'", this.getClass().getSimpleName(), transferTicketUuid);

        // The subclass hook runs before the ticket is loaded.
        handleBeforeCommit(transferTicketUuid);

        ITransferTicket transferTicketFromPersistenceLayer = doFindTransferTicketFromPersistenceLayer(transferTicketUuid);

        if (transferTicketFromPersistenceLayer == null) {
            throw new TransferException("Could not commit transfer ticket: Transfer ticket with uuid ["
                    + transferTicketUuid + "] not found in persistence layer!");
        }

        // A user mismatch throws here, so this method does not save the ticket.
        verifyLoggedInUser(transferTicketFromPersistenceLayer);

        // The cache leaves the pool after the user check and before any state change.
        removeSegmentCacheFromPool(transferTicketFromPersistenceLayer.getUuid());

        if (transferTicketFromPersistenceLayer.getState() >= 8
                && transferTicketFromPersistenceLayer.getAuthorizedContentLength() <= 0) {
            transferTicketFromPersistenceLayer.setState(20);
        }

        // Whatever the branch above did, the ticket is saved with state 30.
        transferTicketFromPersistenceLayer.setState(30);

        doSaveTransferTicketToPersistenceLayer(transferTicketFromPersistenceLayer);

        // The subclass hook receives the ticket after it has been saved.
        handleAfterCommit(transferTicketUuid, transferTicketFromPersistenceLayer);
    }


    /** {@inheritDoc} */
    @Override
    @Transactional
    public String createTransferTicket(Class<? extends ITransferTicket> ticketType) throws TransferException {
        // The first factory whose supportsTicket matches wins, so list order decides between
        // overlapping factories; the pool's commit threshold is passed to it, and no match throws
        // TransferException.
        ITransferTicket transferTicket = transferTicketFactories.stream()
                .filter(ttf -> ttf.supportsTicket(ticketType))
                .findFirst()
                .map(transferTicketFactory -> transferTicketFactory
                        .createTicket(transferCachePool.getSegmentTransferCommitThreshold()))
                .orElseThrow(() -> new TransferException("No transfer ticket factory found for ticket type "
                        + ticketType));

        // Sets state 5 and saves before the UUID is read and returned.
        persistTransferTicket(transferTicket);
        String uuid = transferTicket.getUuid();
        log.info("Created ticket [{}] of type '{}'", uuid, ticketType);
        return uuid;
    }


    /**
     * Receives a {@link ITransferTicket} from the persistence layer using its uuid. Might be null.
     *
     * @param transferTicketUuid the uuid of the {@link ITransferTicket} to find.
     * @return the corresponding {@link ITransferTicket} from persistence layer.
     */
    protected abstract ITransferTicket doFindTransferTicketFromPersistenceLayer(String transferTicketUuid);


    /**
     * Saves the {@link ITransferTicket} to the persistence layer.
     *
     * @param transferTicket the {@link ITransferTicket} to save.
     */
    protected void doSaveTransferTicketToPersistenceLayer(ITransferTicket transferTicket) {
        transferTicketRepository.save(transferTicket);
    }


    /**
     * Retrieves the last action date of the cache.
     *
     * @param transferTicketUuid {@link ITransferTicket} identifier
     * @return lastActionDate in the {@link ISegmentTransferCache}
     * @throws TransferCacheLockedException If cache with given {@link ITransferTicket}'s UUID is locked
     */
    private long getLastActionDateOfCache(String transferTicketUuid) throws TransferCacheLockedException {
        // Null until the lookup succeeds; the finally block passes it on either way, and a null
        // only logs a warning.
        ISegmentTransferCache segmentTransferCache = null;

        try {
            segmentTransferCache = getSegmentTransferCacheFromPool(transferTicketUuid);
            return segmentTransferCache.getLastActionDate();
        } finally {
            returnSegmentTransferCacheToPool(segmentTransferCache);
        }
    }


    /**
     * Retrieves the {@link ISegmentTransferCache} for the given transfer ticket from the pool.
     *
     * @param transferTicketUuid the {@link ITransferTicket}'s UUID
     * @return the segment transfer cache
     * @throws TransferCacheLockedException caused if {@link ISegmentTransferCache} is locked
     */
    protected ISegmentTransferCache getSegmentTransferCacheFromPool(final String transferTicketUuid)
            throws TransferCacheLockedException {

        log.debug("Looking up transfer ticket [{}] from cache", transferTicketUuid);

        return transferCachePool.get(transferTicketUuid);
    }


    /**
     * Make specific adjustments after transfer has been committed
     *
     * @param transferTicketUuid uuid of transfer ticket
     * @param transferTicket transfer ticket
     * @throws TransferException when adjustment fails
     */
    protected abstract void handleAfterCommit(String transferTicketUuid, ITransferTicket transferTicket)
            throws TransferException;


    /**
     * Make specific adjustments before transfer is committed
     *
     * @param transferTicketUuid uuid of transfer ticket
     * @throws TransferException when adjustment fails
     */
    protected abstract void handleBeforeCommit(String transferTicketUuid) throws TransferException;


    /**
     * Checks if current logged in user is the sender of the delivery
     *
     * @param delivery delivery to check against logged by user
     * @return {@code true} if logged in user is sender of the given delivery, {@code false} if not or sender can not
     *         be retrieved.
     */
    protected boolean isLoggedinUserSender(IDelivery delivery) {

        // Returns false when the delivery, the sender or the logged-in user is missing;
        // StringUtils.equals treats two null UUIDs as equal.
        if (delivery != null) {

            IUser loggedInUser = loggedInUserRetriever.retrieveLoggedInUser().orElse(null);
            ISender sender = delivery.getSender();

            if (sender == null || loggedInUser == null) {
                return false;
            }

            return StringUtils.equals(sender.getUuid(), loggedInUser.getUuid());
        }

        return false;
    }


    /**
     * Returns true, if the sender is the recipient
     *
     * @param delivery the Delivery
     * @return whether the sender is also the recipient
     */
    protected boolean isSenderRecipient(IDelivery delivery) {

        // Returns false when the delivery, sender or recipient is missing; two null UUIDs count as
        // equal.
        if (delivery != null) {

            ISender sender = delivery.getSender();
            IRecipient recipient = delivery.getRecipient();

            if (sender == null || recipient == null) {
                return false;
            }

            return StringUtils.equals(sender.getUuid(), recipient.getUuid());
        }

        return false;
    }


    /**
     * Persists given ticket.
     *
     * @param transferTicket the transfer ticket to persist
     */
    private void persistTransferTicket(ITransferTicket transferTicket) {
        // Only createTransferTicket calls this, so every new ticket starts in state 5.
        transferTicket.setState(5);
        doSaveTransferTicketToPersistenceLayer(transferTicket);
    }


    /** {@inheritDoc} */
    @Override
    public void removeSegmentCacheFromPool(String transferTicketUuid) throws TransferCacheLockedException {
        // A blank UUID is rejected before the pool is touched.
        Assert.notNullOrEmpty(transferTicketUuid, "Transfer ticket uuid may not be null or empty!");

        log.debug("Trying to remove ticket [{}] from transfer cache", transferTicketUuid);

        transferCachePool.remove(transferTicketUuid);
    }


    /** {@inheritDoc} */
    @Override
    @Transactional
    public void resumeTransferTicket(String transferTicketUuid) throws TransferException {
        ITransferTicket ticketDB = doFindTransferTicketFromPersistenceLayer(transferTicketUuid);

        if (ticketDB == null) {
            throw new TransferException("Could not resume transfer ticket: Transfer ticket with uuid ["
                    + transferTicketUuid + "] not found in persistence layer!");
        }

        // Ownership is verified before any authorization attempt.
        verifyLoggedInUser(ticketDB);

        // Below state 8 the ticket goes through authorization again; an authorization failure
        // propagates to the caller.
        if (ticketDB.getState() < 8) {
            log.debug("Ticket [{}] not yet authorized", transferTicketUuid);

            authorizeTransferTicket(transferTicketUuid);
        }

        // The logged values come from the ticket loaded at the start of this method.
        log.debug("Resuming transfer ticket [{}]: (planned: {}, committed: {}, authorized: {})",
                transferTicketUuid,
                Long.valueOf(ticketDB.getPlannedContentLength()),
                Long.valueOf(ticketDB.getBytesCommitted()),
                Long.valueOf(ticketDB.getAuthorizedContentLength()));
    }


    /**
     * Returns a given ISegmentTransferCache segment transfer cache to the caches pool.
     *
     * @param segmentTransferCache the segment transfer cache to return.
     */
    protected void returnSegmentTransferCacheToPool(ISegmentTransferCache segmentTransferCache) {

        // Null is tolerated so that finally blocks can return the cache unconditionally, even when
        // the lookup itself failed.
        if (segmentTransferCache != null) {
            transferCachePool.returnCache(segmentTransferCache);
        } else {
            log.warn("Can not return into segment from cache since cache is not defined.");
        }
    }


    /**
     * Sets transfer ticket factories to be used to construct appropriate ticket subclasses.
     *
     * @param transferTicketFactories factories to set
     */
    public void setTransferTicketFactories(List<ITransferTicketFactory> transferTicketFactories) {
        // Replaces the list given to the constructor.
        this.transferTicketFactories = transferTicketFactories;
    }


    /**
     * @param transferTicketRepository {@link ITransferTicketRepository} to set
     */
    public void setTransferTicketRepository(ITransferTicketRepository transferTicketRepository) {
        this.transferTicketRepository = transferTicketRepository;
    }


    /**
     * Verifies that logged in user matches user that created ticket.
     *
     * @param transferTicket ticket which carries user information
     * @throws TransferException when users do not match
     */
    protected abstract void verifyLoggedInUser(ITransferTicket transferTicket) throws TransferException;

}
