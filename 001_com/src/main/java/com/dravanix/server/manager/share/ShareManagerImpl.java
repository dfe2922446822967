/*
 * Manages shares, the folder trees beneath them and the memberships that link users to them, using
 * Spring Data repositories and collaborating managers injected through setters. Saving a share
 * runs these steps in order: a security-level check, identifier assignment for new shares, an
 * optional name-uniqueness check and persistence. Once the share has an id, the id is copied into
 * shareId and the logged-in user is added as owner. New members get memberships that are activated
 * at once for unencrypted delivery shares, or later through refreshStateAndSendNotification once
 * access descriptors exist. Deletion walks the node tree recursively, marking each folder with
 * state 30 before visiting its children so that repeated visits are skipped, and it clears
 * tickets, access descriptors and file storage along the way.
 */
package com.dravanix.server.manager.share;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.FileNotAllowedException;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareMembershipDeleteException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ValidationException;
import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.ISubmitShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutRedistributableE2EDelivery;
import com.dravanix.notification.domain.notification.application.NotifyAboutShareMembershipActivationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutShareMembershipDeletedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutShareWelcomeService;
import com.dravanix.server.authentication.ILoggedInUserRetriever;
import com.dravanix.server.info.DeliveryShareInfo;
import com.dravanix.server.info.ShareInfo;
import com.dravanix.server.manager.access.IAccessDescriptorManager;
import com.dravanix.server.manager.deliverable.IDeliverableManager;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.transfer.ISegmentSizeManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.Node;
import com.dravanix.server.model.SecuFormShare;
import com.dravanix.server.model.Share;
import com.dravanix.server.model.ShareMembership;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.misc.IShareMembershipRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.node.IFolderRepository;
import com.dravanix.server.persistence.node.INodeRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.node.ISubmitShareRepository;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.util.SecurityLevelHolder;
import com.dravanix.server.util.ShareExpirationInformer;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the bean named shareManager and marked primary, so Spring injects it wherever an
 * IShareManager is requested without a qualifier. Every collaborator arrives through the setter
 * methods at the end of the class, not through a constructor.
 */
@Log4j2
@Component("shareManager")
@Primary
public class ShareManagerImpl implements IShareManager {

    /**
     * Separator for the configured filename wildcard blacklist. The property value is split on it,
     * and checkFileName trims each entry before matching, so a value of "*.exe, *.bat" yields the
     * two patterns *.exe and *.bat.
     */
    private static final String BLACKLIST_SEPARATOR = ",";
    private static final String SHARE_NOT_NULL = "Share must not be null!";
    private static final String LOGGEDIN_USER_NOT_NULL = "Logged in user must not be null!";
    /**
     * Suffix placed after the quoted offending value in error messages, so a security level of 15
     * produces the message "Given security level '15' not supported!".
     */
    private static final String NOT_SUPPORTED = "' not supported!";

    /**
     * Lombok generates public getters for this field and for userRepository below; the fields are
     * also protected, so subclasses can reach them directly.
     */
    @Getter
    protected IDeliveryManager deliveryManager;
    @Getter
    protected IUserRepository userRepository;

    private IConfigManager configManager;
    private ISecurityManager securityManager;
    private IDeliverableManager deliverableManager;
    private ISegmentSizeManager segmentSizeManager;
    private IAccessDescriptorManager accessDescriptorManager;

    private IUserManager userManager;

    private IDownloadTicketRepository downloadTicketRepository;
    private IDeliveryRepository deliveryRepository;
    private IUploadTicketRepository uploadTicketRepository;
    private IDeliveryShareRepository deliveryShareRepository;
    private IShareMembershipRepository shareMembershipRepository;
    private IShareRepository shareRepository;
    private ISubmitShareRepository submitShareRepository;
    private IFileNodeRepository fileNodeRepository;
    /**
     * Protected so that subclasses can use the generic node lookups, existence checks and deletes
     * that this class runs through it.
     */
    protected INodeRepository nodeRepository;
    private IFolderRepository folderRepository;

    private ShareExpirationInformer shareExpirationInformer;
    private ILoggedInUserRetriever loggedInUserRetriever;

    private NotifyAboutRedistributableE2EDelivery notifyAboutRedistributableE2EDelivery;

    private NotifyAboutShareMembershipDeletedService notifyAboutShareMembershipDeletedService;
    private NotifyAboutShareWelcomeService notifyAboutShareWelcomeService;
    private NotifyAboutShareMembershipActivationService notifyAboutShareMembershipActivationService;

    /**
     * Adds the salt to the string's hash code with ordinary int overflow, then renders the sum as
     * unsigned hex. For example, a hash of 100 plus a salt of 5 gives 105, which is "69", while a
     * negative sum yields eight hex digits. A null input throws a NullPointerException.
     */
    protected static String toHex(String input, int salt) {
        return Integer.toHexString(input.hashCode() + salt);
    }

    @Override
    @Transactional
    public void activatePendingMembershipsAndNotifyCreators(String shareMemberUuid) {
        Assert.notNullOrEmpty(shareMemberUuid, "Share member uuid must not be null or empty!");

        // Each membership that the repository returns for this member in its new state is first
        // reported to its creator and only afterwards activated in a single pass. The
        // notifications therefore run while the memberships still hold their old state.
        List<IShareMembership> shareMemberships = shareMembershipRepository.findAllByShareMemberUuidAndNewState(shareMemberUuid);

        IUser sharedBy;
        IShareMember sharedTo;
        // The logged-in user is looked up once before the loop and serves as the fallback creator
        // for every membership that has no createdBy uuid.
        IUser currentUser = securityManager.findLoggedInUser();
        for (IShareMembership shareMembership : shareMemberships) {
            if (shareMembership.getCreatedBy() != null) {
                sharedBy = userRepository.findByUuid(shareMembership.getCreatedBy());
            } else {
                sharedBy = currentUser;
            }
            sharedTo = shareMembership.getShareMember();
            notifyAboutRedistributableE2EDelivery.notifyAboutRedistributableE2EDelivery(
                    sharedBy,
                    sharedTo
            );
        }
        // Writes state 30 to each membership and saves each one separately; an empty list does
        // nothing.
        changeStateToActive(shareMemberships);
    }

    /**
     * Returns false for a null membership and changes nothing. Otherwise it saves the membership
     * with state 30, then sends the activation notification followed by the welcome notification,
     * both with the logged-in user as recipient.
     */
    protected boolean activateShareMembership(IShareMembership shareMembership, IShare share) {
        if (shareMembership == null) {
            return false;
        }

        changeStateToActive(shareMembership);

        IUser recipient = securityManager.findLoggedInUser();
        notifyAboutShareMembershipActivationService.notifyAboutShareMembershipActivation(share, recipient, shareMembership);
        notifyAboutShareWelcomeService.notifyAboutShareWelcome(share, recipient, shareMembership);
        return true;
    }

    @Override
    @Transactional
    public void addDeliveryToShare(IDeliveryShare share, IDelivery delivery) {
        // The recipient is resolved to a user: it is used directly when it already is an IUser,
        // otherwise a user is looked up by the recipient's address. With a null recipient,
        // resolution is skipped, an empty list reaches addUsersToShare, and only the delivery is
        // attached.
        IRecipient recipient = delivery.getRecipient();
        List<IUser> userList = new ArrayList<>(1);

        if (recipient != null) {
            if (recipient instanceof IUser) {
                userList.add((IUser) recipient);
            } else {
                IUser user = userManager.findUserByEmail(recipient.getAddress());

                if (user != null) {
                    userList.add(user);
                }
            }

            // An unresolvable recipient aborts the call before any membership is created or the
            // delivery is attached.
            if (CollectionUtils.isEmpty(userList)) {
                throw new IllegalArgumentException("Could not resolve user for delivery recipient '" + recipient.getAddress() + "'");
            }
        }

        // Members are added as non-owners before the delivery is attached. A user who is already a
        // member is skipped by addUserToShare without an error.
        addUsersToShare(share, userList);
        share.addDelivery(delivery);
    }

    @Override
    @Transactional
    public IShareMembership addUserToShare(IShare share, IUser userToAdd, boolean isOwner) {
        Assert.notNull(share, SHARE_NOT_NULL);
        Assert.notNull(userToAdd, "User to add must not be null!");

        // Duplicate guard: when a membership for this share and user already exists, the method
        // returns null. addUsersToShare filters such nulls out, and inviteUserToDeliveryShare
        // leaves them out of its result.
        IShareMembership alreadyExisting = shareMembershipRepository.findByShareUuidAndShareMemberUuid(share.getUuid(), userToAdd.getUuid());
        if (alreadyExisting != null) {
            log.debug("Skipping adding user {} to share [{}], because membership [{}] already exists.",
                    userToAdd.getEmail(), share.getUuid(), alreadyExisting.getUuid());
            return null;
        }

        IShareMembership shareMembership = new ShareMembership(userToAdd, isOwner, share);
        // The membership is saved first and then added to the share's collection. For owners, it
        // is also set as the share's owner.
        shareMembershipRepository.save((ShareMembership) shareMembership);

        share.addShareMembership(shareMembership);

        // Owners get state 30 at once. Non-owners of an unencrypted delivery share (security level
        // below 20) go through refreshStateOfDeliveriesAndSendNotification. Members of encrypted
        // or non-delivery shares keep the state the ShareMembership constructor gave them.
        if (isOwner) {
            shareMembership.setState(30);
            share.setOwner(shareMembership);
            log.info("Setting owner membership [{}] for user {} of share [{}]", shareMembership.getUuid(), userToAdd.getEmail(), share.getUuid());
        } else {
            boolean isEncrypted = share.getSecurityLevel() >= 20;
            boolean isDeliveryShare = share instanceof IDeliveryShare;

            log.info("Setting user membership [{}] for user {} of {} share [{}]", shareMembership.getUuid(), userToAdd.getEmail(),
                    isEncrypted ? "encrypted" : "", share.getUuid());
            if (!isEncrypted && isDeliveryShare) {
                refreshStateOfDeliveriesAndSendNotification((IDeliveryShare) share, userToAdd, shareMembership);
            }
        }

        return shareMembership;
    }

    @Override
    @Transactional
    public Set<IShareMembership> addUsersToShare(IShare share, List<IUser> userList, boolean isOwner) {
        // Each user goes through addUserToShare in list order. The nulls returned for existing
        // memberships are dropped, so the returned set holds only newly created memberships and is
        // empty when every user was already a member.
        Set<IShareMembership> addedShareMemberships = userList.stream()
                .map(userToAdd -> addUserToShare(share, userToAdd, isOwner))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        log.info("Added #{} ShareMemberships to share [{}]", addedShareMemberships.size(), share.getUuid());
        return addedShareMemberships;
    }

    /**
     * Convenience overload that always adds users as non-owners.
     */
    private void addUsersToShare(IShare share, List<IUser> userList) {
        addUsersToShare(share, userList, false);
    }

    private void changeStateToActive(List<IShareMembership> shareMemberships) {
        shareMemberships.forEach(this::changeStateToActive);
    }

    /**
     * Sets state 30 and saves the membership straight away, one repository call per membership.
     * The logged address falls back to N/A when the membership has no member.
     */
    private void changeStateToActive(IShareMembership shareMembership) {
        shareMembership.setState(30);
        shareMembershipRepository.save((ShareMembership) shareMembership);
        String address = shareMembership.getShareMember() == null ? "N/A" : shareMembership.getShareMember().getAddress();
        log.info("Activated sharemembership [{}] for member '{}'", shareMembership.getUuid(), address);
    }

    /**
     * Only file nodes whose uuid is still null are checked; a file with a uuid returns at once.
     * The name is matched case-insensitively against every non-empty, trimmed blacklist pattern,
     * so with the pattern *.exe a file named Setup.EXE is rejected.
     */
    protected void checkFileName(IFileNode file) throws FileNotAllowedException {
        String[] blacklist = getFilenameBlacklist();

        String filename = file.getUuid() == null ? file.getName() : null;
        if (filename == null) {
            return;
        }

        for (String wildcardString : blacklist) {
            if (StringUtils.isNotEmpty(wildcardString) && FilenameUtils.wildcardMatch(filename, wildcardString.trim(), IOCase.INSENSITIVE)) {
                throw new FileNotAllowedException(
                        "Cannot register file " + filename + ". It is forbidden because of filename blacklist."
                );
            }
        }
    }

    /**
     * Only delivery shares that are not submit shares are validated; all other shares return
     * early. The allowed levels are read from configuration through a new SecurityLevelHolder on
     * every call.
     */
    private void checkSecurityLevel(IShare share) {
        Assert.notNull(share, SHARE_NOT_NULL);

        if (!(share instanceof IDeliveryShare) || share instanceof ISubmitShare) {
            return;
        }

        int securityLevel = share.getSecurityLevel();
        SecurityLevelHolder securityLevelHolder = new SecurityLevelHolder(configManager);
        log.debug("SecurityLevelHolder for share is {}, level {}: {}", share.getUuid(), securityLevel, securityLevelHolder);
        if (!SecurityUtil.isSecurityLevelAllowed(securityLevelHolder, securityLevel))
            throw new IllegalArgumentException(
                    "Security level of share '" + share.getUuid() + "' does not conform allowed security level. " +
                            "Must be '" + SecurityUtil.getAllowedSecurityLevels(securityLevelHolder) +
                            "' but is level '" + securityLevel + "'!");
    }

    @Override
    @Transactional
    public void commitGrantedAccessToShareMembership(String shareMembershipUuid) {
        Assert.notNullOrEmpty(shareMembershipUuid, "Share membership uuid must not be null or empty!");

        // The membership must exist. Its member is later cast to IUser, so this path expects a
        // user rather than another kind of share member.
        IShareMembership shareMember = shareMembershipRepository.findByUuid(shareMembershipUuid);

        Assert.notNull(shareMember, "No share membership found for uuid " + shareMembershipUuid);

        // findShareByShareMembershipUuid has a side effect: when no share contains the membership,
        // it marks the membership with state 40 and saves it.
        IShare share = findShareByShareMembershipUuid(shareMembershipUuid);
        IUser user = (IUser) shareMember.getShareMember();

        // refreshStateAndSendNotification may change the membership state in memory; the save that
        // follows persists whatever state the membership ends with.
        refreshStateAndSendNotification(share, user, shareMember);

        log.info("Granting membership to share '{}' [{}] for user '{}'", share.getName(), share.getUuid(), shareMember.getShareMember().getAddress());
        shareMembershipRepository.save((ShareMembership) shareMember);
    }

    @Override
    public int countDeliverySharesByLoggedInUser() {
        // Counts only persisted delivery shares that the logged-in user created and that are not
        // submit shares; without a logged-in user, the assert fails.
        IUser loggedInUser = securityManager.findLoggedInUser();
        Assert.notNull(loggedInUser, "Cannot count DeliveryShares for null user.");
        return deliveryShareRepository.countByCreatedByAndPersistedAndNoSubmitShare(loggedInUser.getUuid());
    }

    @Override
    public int countDeliverySharesByLoggedInUserAndDeliveryState(int deliveryState) {
        IUser loggedInUser = securityManager.findLoggedInUser();
        Assert.notNull(loggedInUser, "Cannot count DeliveryShares by state for null user.");
        return deliveryShareRepository.countByCreatedByAndDeliveryStateAndPersistedAndNoSubmitShare(loggedInUser.getUuid(), deliveryState);
    }

    @Override
    public int countDeliverySharesByLoggedInUserAndSearchPattern(String searchPattern) {
        IUser loggedInUser = securityManager.findLoggedInUser();
        Assert.notNull(loggedInUser, "Cannot count DeliveryShares by search pattern for null user.");
        return deliveryShareRepository.countBySearchPatternAndCreatedByAndPersistedAndNoSubmitShare(searchPattern, loggedInUser.getUuid());
    }

    @Override
    public int countDeliverySharesByLoggedInUserAndSearchPatternAndDeliveryState(String searchPattern, int deliveryState) {
        IUser loggedInUser = securityManager.findLoggedInUser();
        final String uuid = loggedInUser.getUuid();
        return deliveryShareRepository.countBySearchPatternAndCreatedByAndDeliveryStateAndPersistedAndNoSubmitShare(searchPattern, uuid, deliveryState);
    }

    @Override
    @Transactional
    public IDeliveryShare createAndSaveDeliveryShare(int securityLevel, long expirationPeriod, boolean hasMasterPdf) {

        // Only the levels 0, 10, 20 and 30 pass. For example, 15 fails the modulo check and 40
        // fails the upper bound.
        if (securityLevel < 0 || securityLevel > 30 || securityLevel % 10 != 0) {
            throw new IllegalArgumentException("Given security level '" + securityLevel + NOT_SUPPORTED);
        }

        // A period of 0 is replaced by the configured maximum; other values must fit the
        // configured limits, as checked in validateExpirationPeriod.
        long validatedExpirationPeriod = validateExpirationPeriod(expirationPeriod);
        String uuid = UUID.randomUUID().toString();

        final DeliveryShare deliveryShare;
        // A SecuFormShare is created when a master PDF is involved, otherwise a plain
        // DeliveryShare; both take the same uuid, level and validated period.
        if (hasMasterPdf) {
            deliveryShare = new SecuFormShare(uuid, securityLevel, validatedExpirationPeriod);
        } else {
            deliveryShare = new DeliveryShare(uuid, securityLevel, validatedExpirationPeriod);
        }

        // saveShare runs with checkAccess true, so after the save a logged-in, non-anonymous user
        // becomes the owner. Any failure there, checked or unchecked, is wrapped in a
        // ShareCreationException that carries the share's uuid.
        try {
            return (IDeliveryShare) saveShare(deliveryShare, true);
        } catch (Exception e) {
            throw new ShareCreationException("Unable to create delivery share [" + uuid + "]", e);
        }
    }

    @Override
    @Transactional
    public IDeliveryShare createAndSaveDeliveryShareForWebUpload(int securityLevel, long expirationPeriod, boolean hasMasterPdf) {
        // Delegates unchanged to createAndSaveDeliveryShare.
        return this.createAndSaveDeliveryShare(securityLevel, expirationPeriod, hasMasterPdf);
    }

    /**
     * The file count stays -1 when it is not requested, which saves one count query.
     * recipientCount counts this share's deliveries in state 20, and deliveryCount counts those
     * with any recipient. Math.toIntExact throws an ArithmeticException rather than truncating a
     * count beyond the int range.
     */
    protected IDeliveryShareInfo createDeliveryShareInfo(IDeliveryShare share, boolean getFileCount) {
        Assert.notNull(share, "DeliveryShare must not be null!");

        String shareUuid = share.getUuid();
        long size = findTotalSizeOfShare(share);
        long fileCount = -1;
        if (getFileCount) {
            fileCount = fileNodeRepository.countByShareId(share.getId());
        }

        int recipientCount = Math.toIntExact(deliveryRepository.countByDeliveryShareUuidAndState(shareUuid, 20));
        int deliveryCount = Math.toIntExact(deliveryRepository.countByDeliveryShareUuidAndRecipientNotNull(shareUuid));

        String creationDate = DateTimeUtil.getDateTime(share.getCreatedDate());

        // Only the direct children, those whose parentUuid is this share, are included, not the
        // whole tree.
        List<INode> children = this.findChildren(share.getUuid());
        return new DeliveryShareInfo(share, creationDate, size, fileCount, children, recipientCount, deliveryCount);
    }

    @Override
    public IDeliveryShareInfo createDeliveryShareInfo(IDeliveryShare share) {
        // The public overload always includes the file count.
        return this.createDeliveryShareInfo(share, true);
    }

    /**
     * Builds the same kind of summary as createDeliveryShareInfo, without recipient or delivery
     * counts and always with the file count.
     */
    @Override
    public IShareInfo createShareInfo(IShare share) {
        Assert.notNull(share, SHARE_NOT_NULL);

        long size = findTotalSizeOfShare(share);
        long fileCount = fileNodeRepository.countByShareId(share.getId());

        String creationDate = DateTimeUtil.getDateTime(share.getCreatedDate());

        List<INode> children = this.findChildren(share.getUuid());
        return new ShareInfo(share, creationDate, size, fileCount, children);
    }

    @Override
    @Transactional
    public void deleteAllDeliverySharesByUser(String userUuid) {
        Assert.notNullOrEmpty(userUuid, "User uuid must not be null or empty!");

        // Each share the repository returns for this user as owner is deleted through the full
        // delivery-share path, which includes access descriptors, tickets and the folder walk.
        List<? extends IDeliveryShare> deliveryShareList = deliveryShareRepository.findAllByUserUuidAndIsOwnerTrue(userUuid);
        deliveryShareList.forEach(this::deleteDeliveryShare);
    }

    @Override
    @Transactional
    public void deleteDeliveryShare(String uuid) {
        Assert.notNullOrEmpty(uuid, "Delivery share uuid to delete must not be null!");

        // When the delivery manager finds no share for the uuid, the null result fails the assert
        // in the overload below.
        IDeliveryShare share = deliveryManager.findDeliveryShareByUuid(uuid);

        deleteDeliveryShare(share);
    }

    @Override
    @Transactional
    public void deleteDeliveryShare(IDeliveryShare share) {
        Assert.notNull(share, "Delivery share to delete must not be null!");

        log.info("Deleting delivery share [{}]", share.getUuid());

        // Message-level access descriptors are removed only for non-submit shares. File-level
        // descriptors are removed for every file by deleteFileNode during the folder walk.
        if (!(share instanceof ISubmitShare)) {
            accessDescriptorManager.deleteAccessDescriptorsForMessage(share);
        }

        deleteShare(share);
    }

    /**
     * Synchronized on this manager instance, so file and folder deletions through the same bean
     * run one at a time. Java monitors are reentrant, so the recursive calls from deleteFolder do
     * not block. Access descriptors and storage are removed before the database row.
     */
    @Override
    @Transactional
    public synchronized void deleteFileNode(IFileNode file) {
        Assert.notNull(file, "File to delete must not be null!");

        accessDescriptorManager.deleteAccessDescriptorsForFileNode(file);
        deliverableManager.deleteStorageForFile(file);

        log.info("Deleting FileNode '{}' [{}]", file.getName(), file.getUuid());
        fileNodeRepository.deleteByUuid(file.getUuid());
    }

    @Override
    @Transactional
    public synchronized void deleteFolder(IFolder folder) {
        Assert.notNull(folder, "Folder to delete must not be null!");

        // A folder already at state 30 is skipped. deleteFolderChildrenRecursive writes that state
        // before visiting children, so reaching the same folder again during a walk returns here.
        if (folder.getState() == 30) {
            logNodeDeleted(folder);
            return;
        }

        StopWatch stopWatch = StopWatch.createStarted();

        // Errors during the walk are logged and not rethrown. The folder is set back to state 20
        // so that a later attempt is not skipped by the state-30 check, while children that were
        // already deleted stay deleted.
        try {
            deleteFolderChildrenRecursive(folder);
            deleteNodeInternal(folder);
        } catch (Exception e) {
            log.warn("Error occurred while deleting folder {} [{}]", folder.getName(), folder.getUuid(), e);

            try {
                folder.setState(20);
            } catch (Exception exception) {
                log.debug("Can not reset state back to state {} for folder [{}]. Exception was {}", 20, folder.getName(),
                        folder.getUuid(), exception);
            }
        }

        stopWatch.stop();
        log.info("Deletion of folder '{}' [{}] finished in {} s", folder.getName(), folder.getUuid(), stopWatch.getTime(TimeUnit.SECONDS));
    }

    /**
     * Loads the children once, sets the folder to state 30, and then dispatches each child through
     * deleteNode, which recurses into subfolders and nested shares.
     */
    protected void deleteFolderChildrenRecursive(IFolder folder) {
        List<INode> children = findChildren(folder.getUuid());
        log.info("Start deleting of #{} children for folder with uuid '{}' (parent is '{}')", CollectionUtils.size(children), folder.getUuid(),
                folder.getParentUuid());
        folder.setState(30);
        children.forEach(this::deleteNode);
    }

    @Override
    @Transactional
    public void deleteNode(INode node) {
        logDeleteMessage(node);

        // FileNode is matched as the concrete class, so other IFileNode implementations fall
        // through to later branches. IDeliveryShare is tested before IShare so that delivery
        // shares also lose their access descriptors, and IShare before IFolder so that shares get
        // their ticket cleanup.
        if (node instanceof FileNode fileNode) { //Order of if conditions is important! Please make sure to check for Node last.
            deleteFileNode(fileNode);
        } else if (node instanceof IDeliveryShare deliveryShare) {
            deleteDeliveryShare(deliveryShare);
        } else if (node instanceof IShare share) {
            deleteShare(share);
        } else if (node instanceof IFolder folder) {
            deleteFolder(folder);
        } else {
            deleteNodeInternal(node);
        }
    }

    /**
     * Deletes only this node's row and leaves its children untouched; deleteFolder clears the
     * children before it gets here.
     */
    protected void deleteNodeInternal(INode node) {
        log.info("Deleting {} '{}' [{}]", ClassUtils.getSimpleName(node), node.getName(), node.getUuid());
        nodeRepository.delete((Node) node);
    }

    @Override
    @Transactional
    public void deleteShare(IShare share) {
        Assert.notNull(share, "Share to delete must not be null!");

        // Same state-30 guard as in deleteFolder, so a share already being deleted is only logged.
        // The guard also stops ticket deletion from running twice.
        if (share.getState() == 30) {
            logNodeDeleted(share);
            return;
        }

        StopWatch stopWatch = StopWatch.createStarted();
        log.info("Deletion of share '{} [{}] started.", share.getName(), share.getUuid());

        // Tickets that reference the share are deleted in bulk before the tree walk; the returned
        // counts are only logged.
        int downloadTicketCount = downloadTicketRepository.deleteAllBySender(share);
        int uploadTicketCount = uploadTicketRepository.deleteAllByRecipient(share);
        log.info("Deleted #{} download tickets and #{} upload tickets for share [{}]", downloadTicketCount, uploadTicketCount, share.getUuid());

        // A share is a folder here, so deleteFolder removes the whole subtree and finally the
        // share's own row.
        deleteFolder(share);

        stopWatch.stop();
        log.info("Deletion of share '{}' [{}] finished within {} seconds.", share.getName(), share.getUuid(), stopWatch.getTime(TimeUnit.SECONDS));
    }

    @Override
    @Transactional
    public void deleteShareByFolderUuid(String folderUuid) {
        // If no share belongs to the folder, the null share fails the assert in deleteShare.
        final IShare share = findShareByFolder(folderUuid);
        deleteShare(share);
    }

    @Override
    @Transactional
    public void deleteShareMembership(IShareMembership shareMembership) {
        Assert.notNull(shareMembership, "Share membership to delete must not be null!");

        log.info("Deleting share membership [{}]", shareMembership.getUuid());
        // The owning share is found by membership containment. When it is found, the membership
        // leaves the share's owner slot (for owners) and its collection before the row is deleted.
        // Without a share, the row is deleted anyway.
        IShare share = shareRepository.findByShareMembershipsContaining(shareMembership);
        if (share == null) {
            log.warn("No share is associated with Sharemembership '{}', deleting it anyway.", shareMembership.getUuid());
        } else {
            if (shareMembership.isOwner()) {
                share.setOwner(null);
            }
            share.getShareMemberships().remove(shareMembership);
        }

        shareMembershipRepository.delete((ShareMembership) shareMembership);
    }

    @Override
    @Transactional
    public void deleteShareMembershipsByUser(String userUuid) {
        // No null check on the uuid; every membership found for the member goes through
        // deleteShareMembership one by one, and the elapsed time is logged in milliseconds.
        List<IShareMembership> memberships = shareMembershipRepository.findAllByShareMemberUuid(userUuid);

        log.info("Found #{} ShareMemberships for deletion", CollectionUtils.size(memberships));
        StopWatch stopWatch = StopWatch.createStarted();

        memberships.forEach(this::deleteShareMembership);

        stopWatch.stop();
        log.info("Deleted #{} ShareMemberships within {} ms", CollectionUtils.size(memberships), stopWatch.getTime());
    }

    @Override
    @Transactional
    public void deleteSubmitSharesByUser(String userUuid) {
        Assert.notNullOrEmpty(userUuid, "User uuid must not be null or empty!");

        List<ISubmitShare> submitShares = submitShareRepository.findAllByUserUuidAndIsOwnerTrue(userUuid);
        // Routed through deleteNode so that the type dispatch there chooses the delete path for
        // each submit share.
        submitShares.forEach(this::deleteNode);
    }

    @Override
    public List<INode> findChildren(String uuid) {
        return nodeRepository.findByParentUuid(uuid);
    }

    @Override
    public IDeliveryShare findDeliveryShare(String uuid) {
        IUser loggedInUser = securityManager.findLoggedInUser();
        Assert.notNull(loggedInUser, "Cannot look up DeliveryShare for null user.");
        // Restricted to shares that the logged-in user created, so another user's share yields the
        // repository's empty result instead of the share.
        return deliveryShareRepository.findByUuidAndCreatedBy(uuid, loggedInUser.getUuid());
    }

    @Override
    public IFileNode findFileNodeByUuid(String uuid) {
        return fileNodeRepository.findByUuid(uuid);
    }

    @Override
    public IFolder findFolderByUuid(String uuid) {
        return folderRepository.findByUuid(uuid);
    }

    @Override
    @Transactional(readOnly = true)
    public String findOwnerUuidByShareUuid(String shareUuid) {
        // A null-safe chain: the result is null when the share is missing, has no owner, or its
        // owner membership has no member.
        IShare share = shareRepository.findByUuid(shareUuid);
        IShareMembership shareMembership = share != null ? share.getOwner() : null;
        IShareMember shareMember = shareMembership != null ? shareMembership.getShareMember() : null;
        return shareMember != null ? shareMember.getUuid() : null;
    }

    @Override
    public List<IShareMembership> findRedistributablePendingE2EShareMemberships() {
        IUser loggedInUser = securityManager.findLoggedInUser();
        Assert.notNull(loggedInUser, "Cannot look up pending redistributable ShareMemberships on null user.");
        // Looks up the memberships that the logged-in user created and that the repository reports
        // as redistributable and pending E2E.
        return shareMembershipRepository.findAllByCreatedByAndRedistributableAndPendingE2E(loggedInUser.getUuid());
    }

    @Override
    public IShare findShareByFolder(String folderUuid) {
        Assert.notNullOrEmpty(folderUuid, "Folder uuid must not be null in order to look up corresponding Share.");
        return shareRepository.findByFolderUuid(folderUuid);
    }

    @Override
    public IShare findShareByIdentifier(String identifier) {
        Assert.notNullOrEmpty(identifier, "Identifier of share must not be null in order to look up Share.");
        return shareRepository.findByIdentifier(identifier);
    }

    @Override
    @Transactional
    public IShare findShareByShareMembershipUuid(String shareMembershipUuid) {
        Assert.notNullOrEmpty(shareMembershipUuid, "Share membership uuid must not be null or empty.");

        // Besides the lookup, this method writes: a membership that no share contains is set to
        // state 40 and saved before null is returned, which needs a write transaction.
        IShareMembership shareMembership = shareMembershipRepository.findByUuid(shareMembershipUuid);
        Assert.notNull(shareMembership, "No share membership found for uuid " + shareMembershipUuid);

        IShare share = shareRepository.findByShareMembershipsContaining(shareMembership);

        if (share == null) {
            shareMembership.setState(40);
            shareMembershipRepository.save((ShareMembership) shareMembership);
        }

        return share;
    }

    @Override
    public IShareMembership findShareMembershipByShareByLoggedInUser(String shareUuid) {
        IUser loggedInUser = securityManager.findLoggedInUser();

        Assert.notNull(loggedInUser, LOGGEDIN_USER_NOT_NULL);
        String loggedInUserUuid = loggedInUser.getUuid();
        return shareMembershipRepository.findByShareUuidAndShareMemberUuid(shareUuid, loggedInUserUuid);
    }

    @Override
    @Transactional
    public String findShareUuidByShareMembershipUuid(String shareMembershipUuid) {
        Assert.notNullOrEmpty(shareMembershipUuid, "Share membership uuid must not be null or empty.");

        // Runs the same lookup, including its state-40 side effect, and reduces the share to its
        // uuid or null.
        IShare share = findShareByShareMembershipUuid(shareMembershipUuid);
        return share != null ? share.getUuid() : null;
    }

    @Override
    public long findTotalSizeOfShare(IShare share) {
        return shareRepository.findTotalSize(share.getId());
    }

    /**
     * Returns the name unchanged when no node of this class with that name, compared
     * case-insensitively, exists under the parent. Otherwise it tries the base name from
     * removeExtension, followed by "(i)" and the suffix from StringUtil.stripPrefix, with a dot
     * only when that suffix is non-empty. If the variants (1) and (2) both exist, the result
     * carries (3). The loop also ends once i reaches Integer.MAX_VALUE.
     */
    protected String findUniqueFileName(String name, String parentUuid, Class<? extends INode> clazz) {
        Assert.notNullOrEmpty(parentUuid, "Parent folder uuid must not be null or empty!");
        Assert.notNullOrEmpty(name, "File name must not be null or empty!");

        String resultName;
        int i = 1;

        if (!isNodeExists(name, parentUuid, clazz)) {
            return name;
        }

        String extension = StringUtil.stripPrefix(name);
        if (StringUtils.isNotEmpty(extension)) {
            extension = "." + extension;
        }

        String file = FilenameUtils.removeExtension(name);
        do {
            resultName = file + "(" + i + ")" + extension;
        } while (isNodeExists(resultName, parentUuid, clazz) && i++ != Integer.MAX_VALUE);

        log.debug("Found unique filename '{}' for file '{}'", resultName, name);
        return resultName;
    }

    /**
     * Draws random salts from 1 up to Integer.MAX_VALUE minus one, since the upper bound of
     * randomInt is exclusive. It retries until no share has the resulting identifier, so a
     * collision only costs another lookup.
     */
    protected String findUniqueShareIdentifier(String base) {
        String shareIdentifier;
        do {
            shareIdentifier = toHex(base, RandomUtils.insecure().randomInt(1, Integer.MAX_VALUE));
        } while (findShareByIdentifier(shareIdentifier) != null);
        return shareIdentifier;
    }

    /**
     * Collects the usernames of every user holding any role that the logged-in user may not
     * access. Users with several such roles appear once, and Stream.toList returns an unmodifiable
     * list.
     */
    protected List<String> findUsernamesLoggedInUserIsNotAllowedToEdit() {
        var rolesLoggedInUserIsNotAllowedToEdit = new ArrayList<>(
                SecurityUtil.calculateRolesUserIsNotAllowedToAccess(securityManager.findLoggedInUser()));
        return rolesLoggedInUserIsNotAllowedToEdit
                .stream()
                .flatMap(role -> userRepository.findAllByRoleName(role).stream().map(IUser::getUsername))
                .distinct()
                .toList();
    }

    /**
     * A missing property yields an empty array. The entries are not trimmed here; checkFileName
     * trims them and skips empty ones.
     */
    public String[] getFilenameBlacklist() {
        final String blacklistProperty = this.configManager.findValueString("dravanix.upload.file.wildcard.blacklist");
        if (blacklistProperty == null) {
            return new String[0];
        }

        return blacklistProperty.split(BLACKLIST_SEPARATOR);
    }

    /**
     * For a non-null member, merges two queries into one set that drops duplicates. The first
     * returns redistributable, pending E2E memberships the member created in any share; the second
     * returns state-10 memberships the member created in this share. A null member yields an empty
     * set. Only collection happens here; removeUsersFromShare does the removal.
     */
    protected Set<IShareMembership> getNewAndPendingShareMembershipsWhereShareMemberIsCreator(IShareMember member, String shareUuid) {
        final Set<IShareMembership> newAndRedistributableShareMemberships;


        if (member != null) {
            newAndRedistributableShareMemberships = new HashSet<>(shareMembershipRepository.findAllByCreatedByAndRedistributableAndPendingE2E(
                    member.getUuid()));
            newAndRedistributableShareMemberships.addAll(
                    shareMembershipRepository.findAllByCreatedByAndStateAndShareUuid(member.getUuid(), 10, shareUuid)
            );
            log.info(
                    "Found #{} ShareMemberships that were owned by the user [{}] and are new or pending. " +
                            "Deleting those Share members from the share.", newAndRedistributableShareMemberships.size(),
                    member.getUuid()
            );
        } else {
            newAndRedistributableShareMemberships = new HashSet<>(1);
        }

        return newAndRedistributableShareMemberships;
    }

    /**
     * Climbs through parentUuid, prepending each name and a separator, until it reaches a node
     * without a parent, where the last character is cut. Starting with "" on a.txt in docs under
     * share S: "a.txt/", then "docs/a.txt/", then at S "S/docs/a.txt/", which becomes
     * "S/docs/a.txt". A null file returns the path unchanged.
     */
    protected String getRelativePathOfFileNode(String path, INode file) {
        if (file != null && StringUtils.isNotEmpty(file.getParentUuid())) {
            INode parentFile = nodeRepository.findByUuid(file.getParentUuid());
            return getRelativePathOfFileNode(file.getName() + File.separatorChar + path, parentFile);
        } else if (file != null) {
            path = file.getName() + File.separatorChar + path;
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Only a share whose uuid is still null gets an identifier derived from its name, and a
     * delivery share among them also gets state 20. Shares that already have a uuid are left as
     * they are.
     */
    private void handleNewShare(IShare share) throws LicensedNumberOfSharesExceededException {
        if (share.getUuid() == null) {
            share.setIdentifier(findUniqueShareIdentifier(share.getName()));
            if (share instanceof IDeliveryShare) {
                ((IDeliveryShare) share).setState(20);
            }
        }
    }

    private void handleShareIdAndShareMembers(IShare share, boolean checkAccess) {
        // Runs only while the id differs from shareId, for example after a save has assigned an id
        // that shareId does not hold yet. Copying the id makes a second call do nothing, so the
        // owner membership is added only once.
        if (share.getId() != null && !share.getId().equals(share.getShareId())) {
            share.setShareId(share.getId());
            if (checkAccess) {
                IUser loggedInUser = securityManager.findLoggedInUser();
                // Anonymous users never become owners. The share is saved again so that it stores
                // its link to the new owner membership.
                if (loggedInUser != null && !SecurityUtil.isAnonymousUser(loggedInUser)) {
                    List<IUser> userList = new LinkedList<>();
                    userList.add(loggedInUser);
                    addUsersToShare(share, userList, true);
                    shareRepository.save((Share) share);
                }
            }
        }
    }

    /**
     * Name clashes under the target, compared case-insensitively for the same node class, are
     * resolved by renaming to a numbered variant. Files are then checked and sized by
     * registerFile, and folders get state 20. The target must already be persisted, since its uuid
     * and shareId are copied into the new node before the node is saved.
     */
    protected INode insertNode(INode toInsert, IFolder target) throws RegistrationException {
        Assert.notNull(toInsert, "The node to insert must never be null!");
        Assert.notNull(target, "Cannot insert into null! The target folder must never be null!");
        log.debug("Inserting {} '{}' to folder '{}'", toInsert.getClass().getSimpleName(), toInsert.getName(), target.getName());

        boolean exists = nodeRepository.existsByNameIgnoreCaseAndParentUuid(toInsert.getName(), target.getUuid(), toInsert.getClass());
        if (exists) {
            String newName = findUniqueFileName(toInsert.getName(), target.getUuid(), toInsert.getClass());
            log.debug("File with name {} already exists. Generating unique file name {} for upload.", toInsert.getName(), newName);
            toInsert.setName(newName);
        }

        if (toInsert instanceof IFileNode) {
            registerFile((IFileNode) toInsert);
        } else if (toInsert instanceof IFolder) {
            ((IFolder) toInsert).setState(20);
        }

        Assert.notNullOrEmpty(target.getUuid(),
                "Uuid of folder must not be null when adding children. The folder needs to be persistent before adding children.");
        Assert.notNull(target.getShareId(),
                "Id of folder must not be null when adding children. The folder needs to be persistent before adding children.");

        toInsert.setParentUuid(target.getUuid());
        toInsert.setShareId(target.getShareId());
        nodeRepository.save((Node) toInsert);
        return toInsert;
    }

    @Override
    @Transactional
    public INode insertNode(INode toInsert, String targetUuid) throws RegistrationException {
        // A uuid with no matching folder gives a null target, which fails the assert in the
        // protected overload.
        IFolder target = folderRepository.findByUuid(targetUuid);
        return insertNode(toInsert, target);
    }

    @Override
    @Transactional
    public List<IShareMembership> inviteUserToDeliveryShare(IDeliveryShare share, List<String> userIdentifier) throws InviteUserToShareException {
        final List<IShareMembership> shareMemberships;
        try {
            IUser invitedUser;
            shareMemberships = new LinkedList<>();
            for (String addressOrUuid : userIdentifier) {
                invitedUser = securityManager.resolveOrRegisterUserForDelivery(addressOrUuid, share);

                final IShareMembership shareMembership = addUserToShare(share, invitedUser, false);
                if (shareMembership != null) {
                    shareMemberships.add(shareMembership);
                    log.info("User {} has been invited to delivery share {}", addressOrUuid, share.getName());
                }
            }
        } catch (Exception exc) {
            throw new InviteUserToShareException("One or more users couldn't be resolved.", exc);
        }

        return shareMemberships;
    }

    @Override
    @Transactional
    public List<IShareMembership> inviteUserToShare(IShare share, List<String> userIdentifier) throws InviteUserToShareException {
        // Only delivery shares accept invitations; any other share type, and null, throws
        // InviteUserToShareException.
        if (share instanceof IDeliveryShare) {
            return inviteUserToDeliveryShare((IDeliveryShare) share, userIdentifier);
        } else {
            throw new InviteUserToShareException("The given share is not an IDeliveryShare instance.");
        }
    }

    /**
     * Matches the name case-insensitively against nodes of the given class under the parent,
     * through the same repository query that insertNode uses.
     */
    private boolean isNodeExists(String name, String parentUuid, Class<? extends INode> clazz) {
        return nodeRepository.existsByNameIgnoreCaseAndParentUuid(name, parentUuid, clazz);
    }

    @Override
    public boolean isShareAbleToExpireByDate(String uuid) {
        Assert.notNullOrEmpty(uuid, "Share UUID must be given!");
        IShare share = shareRepository.findByUuid(uuid);
        return isShareAbleToExpireByDate(share);
    }

    /**
     * A share whose expiration date equals its creation date is treated as one that never expires
     * by date.
     */
    @Override
    public boolean isShareAbleToExpireByDate(IShare share) {
        Assert.notNull(share, "Share must be given!");
        return share.getCreatedDate() != share.getExpirationDate();
    }

    /**
     * Without a logged-in user, every name counts as free. The name is lowercased before the
     * query, and a null name throws.
     */
    protected Boolean isShareExists(String name) {
        IUser loggedInUser = securityManager.findLoggedInUser();
        if (loggedInUser == null) return false;
        return shareRepository.existsByNameAndUserUuid(name.toLowerCase(), loggedInUser.getUuid());
    }

    @Override
    public boolean isShareExpiredByDate(String shareUuid) {
        Assert.notNullOrEmpty(shareUuid, "Share UUID must be given!");
        IShare share = shareRepository.findByUuid(shareUuid);
        return isShareExpiredByDate(share);
    }

    /**
     * Shares that cannot expire by date are never expired here. For the others, an expiration
     * timestamp equal to or earlier than the current epoch milliseconds counts as expired.
     */
    @Override
    public boolean isShareExpiredByDate(IShare share) {
        Assert.notNull(share, "Share must be given!");

        boolean shareExpiredByDate = false;
        boolean hasValidExpirationDate = isShareAbleToExpireByDate(share);

        if (hasValidExpirationDate) {
            long currentDate = System.currentTimeMillis();
            shareExpiredByDate = share.getExpirationDate() <= currentDate;
        }

        return shareExpiredByDate;
    }

    @Override
    public boolean isShareExpiredByFileNodeState(String shareUuid) {
        // Left entirely to the repository query.
        return shareRepository.isExpired(shareUuid);
    }

    /**
     * Returns false when the membership or its member is missing; the member is cast to IUser.
     */
    @Override
    public boolean isShareMemberAutomaticallyGenerated(String shareMembershipUuid) {
        boolean isMemberAutomaticallyGenerated = false;
        IShareMembership shareMembership = shareMembershipRepository.findByUuid(shareMembershipUuid);
        if (shareMembership != null) {
            IUser shareMember = (IUser) shareMembership.getShareMember();
            if (shareMember != null) {
                isMemberAutomaticallyGenerated = shareMember.isAutomaticallyGenerated();
            }
        }
        return isMemberAutomaticallyGenerated;
    }

    @Override
    public boolean isShareRedistributionRequiredForLoggedInUser(String shareUuid) {
        // Reads the user from AuthenticationHelper rather than from securityManager; without a
        // logged-in user, the assert fails.
        final IUser user = AuthenticationHelper.getLoggedInUser();
        Assert.notNull(user, "Can only check for redistribution required when user is logged in");
        return isShareRedistributionRequiredForUser(shareUuid, user.getUuid());
    }

    private boolean isShareRedistributionRequiredForUser(String shareUuid, String uuid) {
        // Redistribution is needed exactly when the user does not yet hold access descriptors for
        // everything in the share.
        final boolean redistributionRequired = !this.accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(uuid, shareUuid);

        if (redistributionRequired) {
            log.info("Redistribution for user [{}] in share [{}] is required", uuid, shareUuid);
        }

        return redistributionRequired;
    }

    @Override
    public Boolean isUserOwnerOfShare(String shareName, String shareOwnerUuid) {
        // The share name is lowercased before the lookup, so a null name throws.
        return shareRepository.isOwnerOfShareByShareNameAndUserUuid(shareName.toLowerCase(), shareOwnerUuid);
    }

    private void logDeleteMessage(INode node) {
        String type = node.getType() == null ? "not set" : node.getType().getSimpleName();
        // Logs the logged-in user from the retriever, or null when there is none, next to the node
        // name and type.
        log.info("Starting deletion of {} [{}, {}]", node.getName(), type, loggedInUserRetriever.retrieveLoggedInUser().orElse(null));
    }

    private void logNodeDeleted(INode node) {
        String type = node.getType() == null ? "not set" : node.getType().getSimpleName();
        log.info("Skipping deletion of node {} [{}, {}], because node is already marked for deletion.", node.getName(), node.getUuid(), type);
    }

    @Override
    public IShareMembership lookupMembershipForUser(IShare share, String userUuid) {
        return shareMembershipRepository.findByShareUuidAndShareMemberUuid(share.getUuid(), userUuid);
    }

    @Transactional
    public void refreshStateAndSendNotification(IShare share, IUser shareMember, IShareMembership shareMembership) {
        // Acts only when the share is below level 20, or when the member has E2E enabled and
        // already holds access descriptors for everything in the share; && binds tighter than ||.
        // For example, a member of a level-30 share without full descriptors changes nothing.
        boolean ableForEncryption = share.getSecurityLevel() >= 20;

        boolean e2eEnabled = shareMember.isE2eEnabled();

        if (!ableForEncryption || e2eEnabled
                && accessDescriptorManager.hasUserAccessDescriptorsForAllInShare(shareMember.getUuid(), share.getUuid())) {
            if (share instanceof IDeliveryShare) {
                refreshStateOfDeliveriesAndSendNotification((IDeliveryShare) share, shareMember, shareMembership);
            } else {
                // For non-delivery shares, the membership is activated only when the member's own
                // state is at least 40 and the membership is not already at state 30.
                boolean isStateMatching = shareMember.getState() >= 40;
                boolean isMemberShipStateChangeRequired = 30 != shareMembership.getState();

                if (isStateMatching && isMemberShipStateChangeRequired) {
                    activateShareMembership(shareMembership, share);
                }
            }
        }
    }

    protected void refreshStateOfDeliveriesAndSendNotification(IDeliveryShare share, IUser shareMember,
            IShareMembership shareMembership) {
        // Sets state 30 in memory without saving; callers such as
        // commitGrantedAccessToShareMembership save it. If this member's delivery in the share is
        // at state 50 or above, the state becomes 40 and nothing is sent. Otherwise the delivery
        // is sent, and without a delivery the state stays 30.
        shareMembership.setState(30);

        IDelivery delivery = deliveryManager.findDeliveryByShareAndRecipient(share, shareMember);
        if (delivery != null) {
            if (delivery.getState() >= 50) {
                shareMembership.setState(40);
            } else {
                deliveryManager.sendNowAccessibleDelivery(delivery);
            }
        }
    }

    private void registerFile(IFileNode file) throws RegistrationException {
        // The name check runs first, so a blacklisted file is rejected before any size handling.
        checkFileName(file);

        log.debug("Registering file {} with length {} bytes", file.getUuid(), file.getContentLength());
        // Empty files are marked with state 3; they still get a blocks-per-segment value below.
        if (file.getContentLength() == 0) {
            file.setState(3);
        }

        final long maxSegmentSize;
        // Any failure while reading the maximum segment size or computing blocks per segment
        // becomes a RegistrationException, with the original exception kept as its cause.
        try {
            maxSegmentSize = segmentSizeManager.getMaxSegmentSize();
            file.setBlocksPerSegment(segmentSizeManager.calculateBlocksPerSegment(file.getContentLength(), maxSegmentSize));
        } catch (Exception e) {
            throw new RegistrationException("Could not register file, as the blocks per segment could not be calculated!", e);
        }
    }

    protected void removeUsersFromShare(String shareUuid, List<String> userUuidsToRemove, boolean isLoggedInUserRemovable)
            throws ShareMembershipDeleteException {
        // Every check happens inside the loop and every change after it, so removing an owner, or
        // removing the logged-in user without isLoggedInUserRemovable, throws before anything is
        // modified.
        Assert.notNull(userUuidsToRemove, "User addresses must not be null!");

        log.info("Removing #{} users from share [{}]", userUuidsToRemove.size(), shareUuid);
        IShare share = shareRepository.findByUuid(shareUuid);
        Set<IShareMembership> usersInShare = share.getShareMemberships();
        Set<IShareMembership> toDelete = new HashSet<>();
        Set<IShareMembership> toDeleteAll = new HashSet<>();
        Set<IShareMember> usersToRemove = new HashSet<>();

        IUser loggedInUser = securityManager.findLoggedInUser();
        for (IShareMembership userInShare : usersInShare) {
            IShareMember user = userInShare.getShareMember();
            String shareMemberFullName = user.getName();
            String shareMembeUuid = user.getUuid();
            if (userUuidsToRemove.contains(shareMembeUuid)) {
                if (userInShare.isOwner()) {
                    throw new ShareMembershipDeleteException("You must not delete the share owner (" + shareMemberFullName + ")");
                } else if (loggedInUser != null // currently logged in user is not null
                        && loggedInUser.getUuid().equals(shareMembeUuid) // currently logged in user is members user
                        && !isLoggedInUserRemovable // currently logged in user is not removable
                ) {
                    throw new ShareMembershipDeleteException("Users can not be removed from Share because the currently logged in user '"
                            + loggedInUser + "' cannot be deleted from membership list.");
                } else {
                    toDelete.add(userInShare);
                    usersToRemove.add(user);
                    log.info("User [{}] removed from Share [{}]", shareMembeUuid, shareUuid);
                    // For each removed user, the memberships that user created (redistributable
                    // pending E2E in any share, or state 10 in this share) are removed as well,
                    // and so are their members.
                    toDeleteAll.addAll(getNewAndPendingShareMembershipsWhereShareMemberIsCreator(user, share.getUuid()));
                    // toDeleteAll keeps growing across iterations, so its members are added again
                    // for each removed user; the sets absorb the duplicates.
                    usersToRemove.addAll(toDeleteAll.stream().map(IShareMembership::getShareMember).collect(Collectors.toSet()));
                    toDelete.addAll(toDeleteAll);
                }
            }
        }

        List<String> userUuids = usersToRemove.stream().map(IUUIDAware::getUuid).collect(Collectors.toList());
        log.info("Deleted access descriptor for shareMember [{}] belongs to share [{}]", usersToRemove, share.getUuid());
        // Access descriptors are deleted for this share only, covering both the directly removed
        // users and the members of the collected memberships.
        accessDescriptorManager.deleteAccessDescriptorsByShareAndShareMembers(share.getUuid(), userUuids);
        // Deletion notices go to the members of the collected created-by memberships, not to the
        // directly removed users.
        toDeleteAll.forEach(
                shareMembership -> notifyAboutShareMembershipDeletedService.notifyAboutShareMembershipDeleted(
                        share,
                        (IUser) shareMembership.getShareMember()
                )
        );

        // The memberships are dropped from the share's collection and the share is saved; no
        // repository delete is called for them here.
        usersInShare.removeAll(toDelete);
        shareRepository.save((Share) share);
    }

    @Override
    @Transactional
    public IShare saveShare(IShare share, boolean checkAccess)
            throws ShareNameAlreadyExistsException, LicensedNumberOfSharesExceededException {
        // Security level is checked and new-share fields are set before the first save. The name
        // check applies only to non-delivery shares with checkAccess. The owner step needs the id
        // that this save assigns.
        checkSecurityLevel(share);
        handleNewShare(share);

        if (checkAccess && !(share instanceof IDeliveryShare)) {
            validateShareName(share.getName());
        }

        log.debug("Saving share '{}' [{}]", share.getName(), share.getUuid());
        shareRepository.save((Share) share);

        handleShareIdAndShareMembers(share, checkAccess);

        return share;
    }

    protected long validateExpirationPeriod(long expirationPeriod) {
        // The limits come from the expiration informer with an empty Optional. When the period is
        // not customizable, only 0 or exactly the maximum passes this first check.
        boolean customizable = shareExpirationInformer.isExpirationCustomizable(Optional.empty());
        long maxExpirationTime = shareExpirationInformer.getMaxExpirationTimeInMillis(Optional.empty());
        long minExpirationTime = shareExpirationInformer.getMinExpirationTimeInMillis(Optional.empty());

        if (!customizable && expirationPeriod != maxExpirationTime && expirationPeriod != 0) {
            throw new ValidationException(
                    "Can not validate expiration period of " + expirationPeriod,
                    "Custom expiration period is not allowed!",
                    "Not yet customizable but not zero, nor the default value of " + maxExpirationTime
            );
        }

        // 0 always means the maximum. For example, with a maximum of 30 days and a minimum of 1
        // day: 0 returns 30 days, 2 days passes only when the period is customizable, and 40 days
        // is rejected below.
        if (expirationPeriod == 0) {
            return maxExpirationTime; // select max expiration period
        }

        if (expirationPeriod > maxExpirationTime || expirationPeriod < minExpirationTime || expirationPeriod < 0) {
            throw new ValidationException("Can not validate expiration period of " + expirationPeriod,
                    "Expiration period for delivery share is invalid!",
                    " Expiration period must be between '" + minExpirationTime + "' and '" + maxExpirationTime + "'!");
        }

        return expirationPeriod;
    }

    protected void validateShareName(String shareName) throws ShareNameAlreadyExistsException {
        final Boolean shareExists = isShareExists(shareName);

        // The logged-in user is not null here, because isShareExists returns false when nobody is
        // logged in.
        if (Boolean.TRUE.equals(shareExists)) { //make sure NPE not possible using this structure
            IUser loggedInUser = securityManager.findLoggedInUser();
            throw new ShareNameAlreadyExistsException("Share with name " + shareName + " already exists for logged in user [" +
                    loggedInUser.getUsername() + "].");
        }
    }

    @Override
    @Transactional
    public IShare saveShare(IShare share)
            throws ShareNameAlreadyExistsException, LicensedNumberOfSharesExceededException {
        // Defaults to checkAccess true, so non-delivery names are checked and the logged-in user
        // becomes the owner of a newly saved share.
        return saveShare(share, true);
    }

    @Override
    public List<IShare> findAllShares(Pageable pageable) {
        // Paged listing of all shares through the repository, with no filter on the logged-in
        // user.
        return shareRepository.findAllShares(pageable);
    }

    /**
     * Setter injection for every collaborator; the qualifiers select the named beans, while
     * setters without one rely on matching by type.
     */
    @Autowired
    public void setAccessDescriptorManager(@Qualifier("accessDescriptorManager") IAccessDescriptorManager accessDescriptorManager) {
        this.accessDescriptorManager = accessDescriptorManager;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setDeliverableManager(@Qualifier("deliverableManager") IDeliverableManager deliverableManager) {
        this.deliverableManager = deliverableManager;
    }

    @Autowired
    public void setDeliveryManager(IDeliveryManager deliveryManager) {
        this.deliveryManager = deliveryManager;
    }

    @Autowired
    public void setDeliveryRepository(IDeliveryRepository deliveryRepository) {
        this.deliveryRepository = deliveryRepository;
    }

    @Autowired
    public void setDeliveryShareRepository(IDeliveryShareRepository deliveryShareRepository) {
        this.deliveryShareRepository = deliveryShareRepository;
    }

    @Autowired
    public void setDownloadTicketRepository(IDownloadTicketRepository downloadTicketRepository) {
        this.downloadTicketRepository = downloadTicketRepository;
    }

    @Autowired
    public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    @Autowired
    public void setFolderRepository(IFolderRepository folderRepository) {
        this.folderRepository = folderRepository;
    }

    @Autowired
    public void setLoggedInUserRetriever(ILoggedInUserRetriever loggedInUserRetriever) {
        this.loggedInUserRetriever = loggedInUserRetriever;
    }

    @Autowired
    public void setNodeRepository(INodeRepository nodeRepository) {
        this.nodeRepository = nodeRepository;
    }

    @Autowired
    public void setNotifyAboutRedistributableE2EDelivery(NotifyAboutRedistributableE2EDelivery notifyAboutRedistributableE2EDelivery) {
        this.notifyAboutRedistributableE2EDelivery = notifyAboutRedistributableE2EDelivery;
    }

    @Autowired
    public void setNotifyAboutShareMembershipActivationService(
            NotifyAboutShareMembershipActivationService notifyAboutShareMembershipActivationService) {
        this.notifyAboutShareMembershipActivationService = notifyAboutShareMembershipActivationService;
    }

    @Autowired
    public void setNotifyAboutShareMembershipDeletedService(
            NotifyAboutShareMembershipDeletedService notifyAboutShareMembershipDeletedService) {
        this.notifyAboutShareMembershipDeletedService = notifyAboutShareMembershipDeletedService;
    }

    @Autowired
    public void setNotifyAboutShareWelcomeService(NotifyAboutShareWelcomeService notifyAboutShareWelcomeService) {
        this.notifyAboutShareWelcomeService = notifyAboutShareWelcomeService;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setSegmentSizeManager(@Qualifier("segmentSizeManager") ISegmentSizeManager segmentSizeManager) {
        this.segmentSizeManager = segmentSizeManager;
    }

    @Autowired
    public void setShareExpirationInformer(ShareExpirationInformer shareExpirationInformer) {
        this.shareExpirationInformer = shareExpirationInformer;
    }

    @Autowired
    public void setShareMembershipRepository(IShareMembershipRepository shareMembershipRepository) {
        this.shareMembershipRepository = shareMembershipRepository;
    }

    @Autowired
    public void setShareRepository(IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }

    @Autowired
    public void setSubmitShareRepository(ISubmitShareRepository submitShareRepository) {
        this.submitShareRepository = submitShareRepository;
    }

    @Autowired
    public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
        this.uploadTicketRepository = uploadTicketRepository;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}
