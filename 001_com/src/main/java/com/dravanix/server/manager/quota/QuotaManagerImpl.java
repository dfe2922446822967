/*
 * Enforces storage quotas for transfers and reports usage and free space. It checks system-wide
 * usage against an injected global quota and a user's usage against a quota read from
 * configuration for that user. Usage figures are not cached: each call that needs them queries the
 * repositories again for completed files, authorized or in-progress uploads, and securoom content.
 * Both ticket checks throw TransferQuotaExceededException carrying bytes left and bytes required.
 * The group check takes these values from the GlobalQuotaReachedException raised by
 * checkGroupQuotas. Collaborators and the global quota arrive through setter injection and must be
 * set before any method runs.
 */
package com.dravanix.server.manager.quota;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.GlobalQuotaReachedException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.IShare;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.util.FileUtil;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("quotaManager")
@Log4j2
public class QuotaManagerImpl implements IQuotaManager {

    /**
     * System-wide limit injected as a bean. When it is unlimited, checkTransferTicketGlobalQuota
     * returns at once and getBytesAvailableForUser falls back to per-user or system figures.
     */
    private Quota globalQuota;

    private IUserManager userManager;
    private IConfigManager configManager;

    private IUploadTicketRepository uploadTicketRepository;
    private IFileNodeRepository fileNodeRepository;

    @Override
    public void checkTransferTicketGlobalQuota(ITransferTicket ticket) throws TransferQuotaExceededException {
        if (globalQuota.isUnlimited()) {
            log.debug("No global quota set, skipping check");
            return;
        }

        // Only tickets with bytes still to send are checked; a remaining length of 0 or less
        // passes without querying current usage.
        final long contentLengthLeft = this.getContentLengthLeftToTransferForTicket(ticket);
        if (contentLengthLeft > 0) {
            long doneUploads = fileNodeRepository.findSpaceUsedByUploadedFiles();

            long awaitingUploads = uploadTicketRepository.sumAuthorizedContentLengthByNotYetTransferred();

            long securooms = fileNodeRepository.findSpaceUsedInSecuRooms();

            // Example: quota 1000, completed 600, awaiting 200, securooms 100 and 150 left to send
            // give 1050, which exceeds 1000 and throws.
            if (globalQuota.willQuotaBeExeceed(doneUploads + awaitingUploads + securooms + contentLengthLeft)) {
                // For the example above this is max(1000 - 600 - 200, 0) = 200; the clamp keeps
                // the reported amount from going negative.
                long bytesLeft = Math.max(globalQuota.getQuotaAsBytes() - doneUploads - awaitingUploads, 0L);
                throw new TransferQuotaExceededException(
                        "Maximum storage quota exceeded. \n"
                                + "Please delete data from your datarooms, securooms, delete your created deliveries or ask your admin for more space.\n"
                                + " Your storage quota: " + FileUtil.bytesToString(globalQuota.getQuotaAsBytes())
                                + " \nStorage quota left: " + FileUtil.bytesToString(bytesLeft),
                        bytesLeft,
                        contentLengthLeft);
            }
        }
    }

    /**
     * Available bytes are the quota minus usage so far, floored at 0, and required bytes are the
     * caller's content length. An unlimited quota or an estimate of 0 never throws.
     */
    protected void checkGroupQuotas(Quota quota, long contentLength, long totalUsedSpaceByUser, long totalEstimatedSize)
            throws GlobalQuotaReachedException {
        if (quota.willQuotaBeExeceed(totalEstimatedSize)) {
            long bytesLeft = Math.max(quota.getQuotaAsBytes() - totalUsedSpaceByUser, 0);
            throw new GlobalQuotaReachedException(
                    "Not enough group quota left. Required: [" + FileUtil.bytesToString(contentLength) + "]"
                            + "\nAvailable: [" + FileUtil.bytesToString(bytesLeft) + "].",
                    bytesLeft,
                    contentLength);
        }
    }

    @Override
    public void checkTransferTicketGroupsQuota(ITransferTicket ticket) throws TransferQuotaExceededException {
        // The quota charged is that of the owner of the share receiving the transfer. The
        // recipient must be an IShare, or the cast throws ClassCastException.
        final String userUuid = ((IShare) ticket.getRecipient()).getOwner().getShareMember().getUuid();

        Quota quota = this.getQuotaForUserByUuid(userUuid);

        if (quota.isUnlimited()) {
            log.debug("skipping calculation of group quota for user '{}' because group quota is set to unlimited ({}) in group settings", userUuid, Quota.UNLIMITED);
            return;
        }

        final Long contentLengthLeftToTransferForTicket = this.getContentLengthLeftToTransferForTicket(ticket);

        final Long currentSpaceUsedByUser = this.getCurrentSpaceUsedByUser(userUuid);

        // Projected usage after this ticket: for example, 700 used plus 400 left gives 1100, which
        // fails a 1000-byte quota with 300 available.
        final long totalEstimatedSize = currentSpaceUsedByUser + contentLengthLeftToTransferForTicket;

        try {
            this.checkGroupQuotas(quota, contentLengthLeftToTransferForTicket, currentSpaceUsedByUser, totalEstimatedSize);
        } catch (GlobalQuotaReachedException e) {
            log.error("Maximum group storage quota exceeded", e);
            final long bytesAvailable = e.getSpaceAvailable();
            final long bytesRequired = e.getSpaceRequired();
            final long bytesTotal = Math.max(bytesAvailable, 0L);
            throw new TransferQuotaExceededException("Maximum group storage quota exceeded.\n"
                    + "Maximum group storage quota: " + FileUtil.bytesToString(quota.getQuotaAsBytes())
                    + ". Group storage quota left: " + FileUtil.bytesToString(bytesTotal),
                    bytesTotal,
                    bytesRequired);
        }
    }

    @Override
    public Long getBytesAvailableForUser(String userUuid) {
        // When both quotas are unlimited this returns UNLIMITED (-1) rather than a byte count, so
        // callers must test for it before comparing.
        Quota userQuota = this.getQuotaForUserByUuid(userUuid);
        if (globalQuota.isUnlimited() && userQuota.isUnlimited()) {
            return Quota.UNLIMITED;
        }
        long bytesAvailable;
        // Applies the global limit when it is set and smaller than the user's. An unlimited user
        // quota is -1, so this test fails for it and the next branch takes over. Example: global
        // 1000, user 2000 and 800 counted gives 200.
        if (!globalQuota.isUnlimited() && globalQuota.getQuotaAsBytes() < userQuota.getQuotaAsBytes()) {
            long doneUploads = fileNodeRepository.findSpaceUsedByNotYetDeletionStartedState();

            long securooms = fileNodeRepository.findSpaceUsedInSecuRooms();

            bytesAvailable = globalQuota.getQuotaAsBytes() - (doneUploads + securooms);
        } else if (userQuota.isUnlimited() && !globalQuota.isUnlimited()) {
            Long currentSpaceUsedOnSystem = this.getCurrentSpaceUsedOnSystem();
            bytesAvailable = globalQuota.getQuotaAsBytes() - currentSpaceUsedOnSystem;
        } else {
            long currentSpaceUsedByUser = this.getCurrentSpaceUsedByUser(userUuid);
            bytesAvailable = userQuota.getQuotaAsBytes() - currentSpaceUsedByUser;
        }
        // Clamped so that usage beyond a limit reports 0, not a negative number.
        return Math.max(bytesAvailable, 0L);
    }

    @Override
    public Long getContentLengthLeftToTransferForTicket(ITransferTicket ticket) {
        // The result is the bytes still to be transferred for the ticket's files; both quota
        // checks add it to current usage.
        return fileNodeRepository.countContentLengthLeftToTransferForTicket(
                ticket.getFileUuids(),
                3);
    }

    @Override
    public Long getCurrentSpaceUsedByUser(String userUuid) {
        long doneUploads = fileNodeRepository.findSpaceUsedByUserUuidAndCompletedFiles( userUuid);

        long awaitingTransferFiles = uploadTicketRepository.sumAuthorizedContentLengthByUserUuidNotYetTransferredUploadsAndAuthorized(userUuid);

        long uploadingFiles = uploadTicketRepository.sumAuthorizedContentLengthByUserUuidAndInProgressUploads(userUuid);

        long securooms = fileNodeRepository.findSpaceUsedInSecuRoomsByUserUuid(userUuid);

        // Per-user usage adds four sources: completed files, authorized uploads not yet
        // transferred, uploads in progress, and the user's securoom content.
        long totalSpaceUsedByUser = doneUploads + awaitingTransferFiles + uploadingFiles + securooms;

        log.debug("Calculating space used by user [{}]. Overall: {} bytes (Completed files: {} bytes, Authorized but not yet transferred {} bytes, Uploads in progress: {} bytes)",
                userUuid,
                totalSpaceUsedByUser,
                doneUploads,
                awaitingTransferFiles,
                uploadingFiles);

        return totalSpaceUsedByUser;
    }

    @Override
    public Long getCurrentSpaceUsedOnSystem() {
        // System-wide counterpart of getCurrentSpaceUsedByUser, summing the same four kinds of
        // usage without a user filter.
        final long doneUploads = fileNodeRepository.findSpaceUsedByUploadedFiles();
        final long awaitingTransferFiles = uploadTicketRepository.sumAuthorizedContentLengthByNotYetTransferredUploads();
        final long uploadingFiles = uploadTicketRepository.sumAuthorizedContentLengthByInProgressUploads();
        final long securooms = fileNodeRepository.findSpaceUsedInSecuRooms();
        final long totalSpaceUsedbyOwner = doneUploads + awaitingTransferFiles + uploadingFiles + securooms;

        return totalSpaceUsedbyOwner;
    }

    @Override
    public Quota getQuotaForLoggedInUser() {
        // Reads the quota key through findValue without a property holder, unlike
        // getQuotaForUserByUuid, so no user object is involved here.
        String quotaString = (String) configManager.findValue("dravanix.storage.quota");
        Quota quota = new Quota(quotaString);
        return quota;
    }

    /**
     * Looks up the user and reads the quota key with that user as property holder; the resulting
     * string is parsed by the Quota constructor.
     */
    protected Quota getQuotaForUserByUuid(String uuid) {
        IUser user = userManager.findUserByUuid(uuid);
        String quotaAsString = (String) configManager.findValueOnPropertyHolder("dravanix.storage.quota", user);
        Quota quota = new Quota(quotaAsString);
        return quota;
    }

    /**
     * A user counts as having a group quota whenever their configured quota is not UNLIMITED.
     */
    private boolean isGroupQuotaActivated(String userUuid) {
        return !getQuotaForUserByUuid(userUuid).isUnlimited();
    }

    @Override
    public Long getCurrentSpaceUsed(String userUuid) {
        // Returns the usage that the user's binding limit is measured against: their own when a
        // group quota applies, otherwise the whole system's.
        if (isGroupQuotaActivated(userUuid)) {
            return getCurrentSpaceUsedByUser(userUuid);
        } else {
            return getCurrentSpaceUsedOnSystem();
        }
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    @Autowired
    public void setGlobalQuota(Quota globalQuota) {
        this.globalQuota = globalQuota;
    }

    @Autowired
    public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
        this.uploadTicketRepository = uploadTicketRepository;
    }

    @Autowired
    public void setUserManager(@Qualifier("userManager") IUserManager userManager) {
        this.userManager = userManager;
    }
}
