/*
 * Manages deliveries of shares to recipients: it stores a message and recipient list as a delivery
 * template, turns that template into one delivery per resolved recipient, and sends the
 * notifications that fit each share's security level and state. registerDeliveries must run while
 * the share is below state 25. deliver then moves the share to 25 and on to state 26, where it
 * waits for review, and checkAndSendDeliveriesNotification mails recipients only once the share is
 * past 26. Recipient checks combine the sender's licence, white-/blacklist policies and receiver
 * roles, and submit shares go only to the owner plus the configured CC addresses. Creating,
 * sending and state-stepping of single deliveries is handed to the no-cycle manager, and the
 * repositories load and save the entities.
 */
package com.dravanix.server.manager.delivery;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.exception.EntityByIdNotFoundException;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.exception.SenderNotLicensedException;
import com.dravanix.exception.validation.MaxBodyLengthException;
import com.dravanix.exception.validation.MaxSubjectLengthException;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IRole;
import com.dravanix.model.ISender;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.ISubmitShare;
import com.dravanix.model.ITfaHolder;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.notification.domain.notification.application.ConfirmSubmitboxSubmissionService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel3WithoutSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel3WithoutUserService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel4WithoutSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel4WithoutUserService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNowAccessibleDeliveryService;
import com.dravanix.notification.domain.notification.application.NotifyAboutRedistributableE2EDelivery;
import com.dravanix.notification.domain.notification.application.NotifyAboutSecuFormSubmitterConfirmationService;
import com.dravanix.secumails.domain.inboxforwarding.model.ForwardingDelivery;
import com.dravanix.server.authentication.IAuthenticationWrapper;
import com.dravanix.server.event.feature.IFeatureServerEvent;
import com.dravanix.server.info.DeliveryInfo;
import com.dravanix.server.info.DeliveryInfoReportEntity;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.state.IStateManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.DeliveryTemplate;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.Message;
import com.dravanix.server.model.SecuFormShare;
import com.dravanix.server.model.Share;
import com.dravanix.server.model.ShareMembership;
import com.dravanix.server.model.SubmitShare;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.delivery.IDeliveryTemplateRepository;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.misc.IShareMembershipRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.submit.ISubmitTicketRepository;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.util.PageInformation;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.util.Assert;
import com.dravanix.util.PolicyUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.domain.SliceImpl;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component("deliveryManager")
@RequiredArgsConstructor
public class DeliveryManagerImpl implements IDeliveryManager {

    private static final Logger log = LogManager.getLogger(DeliveryManagerImpl.class);

    /**
     * Separator for the address string taken by deliver(String, String). StringUtils.split treats
     * consecutive separators as one, so "a@x;;b@x" yields two addresses.
     */
    public static final String E_MAIL_ADDRESS_DIVIDER = ";";

    /**
     * Comma-separated list of addresses that every delivery template also receives;
     * getDeliveryCCRecipients splits and strips it, and an empty value means no CC recipients.
     */
    @Value("${dravanix.delivery.email.cc}")
    @Getter
    @Setter
    private String concatenatedDeliveryCCRecipients;

    /**
     * Upper bound for the subject length checked in registerDeliveries; the body limit is instead
     * read from the configuration on each call.
     */
    @Value("${dravanix.delivery.subject.maxsize}")
    @Setter
    private int maxSubjectLength;

    private final IConfigManager                                     configManager;
    private final IRecipientManager                                  recipientManager;
    private final ISecurityManager                                   securityManager;
    private final IUserGroupManager                                  userGroupManager;
    private final IUserManager                                       userManager;
    private final IShareManager                                      shareManager;
    private final IAuthenticationWrapper                             authenticationWrapper;
    private final NotifyAboutNewDeliveryService                      notifyAboutNewDeliveryService;
    private final IStateManager                                      stateManager;
    private final IUserRepository                                    userRepository;
    private final IAccessDescriptorRepository                        accessDescriptorRepository;
    private final IDownloadTicketRepository                          downloadTicketRepository;
    private final IDeliveryRepository                                deliveryRepository;
    private final IDeliveryShareRepository                           deliveryShareRepository;
    private final IShareMembershipRepository                         shareMembershipRepository;
    private final IFileNodeRepository                                fileNodeRepository;
    private final ISubmitTicketRepository                            submitTicketRepository;
    private final IDeliveryTemplateRepository                        deliveryTemplateRepository;
    private final IShareRepository                                   shareRepository;
    /**
     * Forwarding runs only when a ForwardingDelivery bean exists; when the Optional is empty,
     * deliver skips forwarding.
     */
    private final Optional<ForwardingDelivery>                       forwardingDeliveryOptional;
    private final NotifyAboutNewDeliveryLevel3WithoutSecupassService notifyAboutNewDeliveryLevel3WithoutSecupassService;
    private final NotifyAboutNewDeliveryLevel4WithoutSecupassService notifyAboutNewDeliveryLevel4WithoutSecupassService;
    private final NotifyAboutNewDeliveryLevel3WithoutUserService     notifyAboutNewDeliveryLevel3WithoutUserService;
    private final NotifyAboutNewDeliveryLevel4WithoutUserService     notifyAboutNewDeliveryLevel4WithoutUserService;
    private final NotifyAboutSecuFormSubmitterConfirmationService    notifyAboutSecuFormSubmitterConfirmationService;
    private final NotifyAboutNowAccessibleDeliveryService            notifyAboutNowAccessibleDeliveryService;
    private final NotifyAboutRedistributableE2EDelivery              notifyAboutRedistributableE2EDelivery;
    private final ConfirmSubmitboxSubmissionService                  confirmSubmitboxSubmissionService;
    private final IDeliveryNoCycleManager                            deliveryNoCycleManager;
    private final IServerEventPublisher                              serverEventPublisher;

    /**
     * Appends the sender's signature to the body on a new line, changing the passed message in
     * place; a null or empty signature leaves the body unchanged. For body "Hi" and signature
     * "Regards" the body becomes "Hi", a platform line separator, then "Regards".
     */
    protected void addSignatureIfAvailable(IMessage message, IUser sender) {
        String signature = sender.getSignature();
        if (StringUtils.isNotEmpty(signature)) {
            message.setBody(message.getBody() + System.lineSeparator() + signature);
            log.debug("Added signature to message [{}]", message.getUuid());
        }
    }

    /**
     * Loads the delivery by uuid and records the disclaimer date, IP and hash on it; all four
     * arguments are asserted non-null and, for strings, non-empty first.
     */
    @Override
    @Transactional
    public void attachDisclaimerInformationToDelivery(String deliveryUuid, Date currentDate, String userIP, String disclaimerHash) {
        Assert.notNullOrEmpty(deliveryUuid, "Delivery UUID must not be null nor empty!");
        Assert.notNull(currentDate, "Current date must not be null!");
        Assert.notNullOrEmpty(userIP, "User IP must not be null nor empty!");
        Assert.notNullOrEmpty(disclaimerHash, "Disclaimer hash must not be null nor empty!");
        // The cast to the concrete Delivery is needed because both the setter and the repository
        // save work on the model class rather than the interface.
        Delivery delivery = (Delivery) deliveryRepository.findByUuid(deliveryUuid);
        delivery.setDisclaimerInformation(currentDate, userIP, disclaimerHash);
        deliveryRepository.save(delivery);
    }

    /**
     * Sends a persisted share into review. It must be at least in state 20. Shares below 26 get
     * review result -1 and are moved to 26 and saved, while shares at or past 26 are only logged
     * and left unchanged.
     */
    private void checkForShareReview(IShare share) {
        Assert.isTrue(share.getState() >= 20, "Share must be at least in state'STATE_PERSISTED' in order review it!");
        int state = share.getState();
        // shares below state 26 are moved to state 26 for review
        if (state < 26) {
            share.setReviewResult(-1);
            stateManager.transitionTo(share, 26);
            shareRepository.save((Share) share);
        } else {
            log.info("Skipping reviewing of share [{}], as it already has been reviewed (current state: '{}')", share.getUuid(),
                state);
        }
    }

    /**
     * Checks every address and collects all offenders before throwing, so the exception lists
     * every bad address joined by ", " rather than just the first. Licence failures are thrown
     * before policy failures, so a list with both kinds reports only the licence ones.
     */
    @Override
    public void checkRecipients(List<String> recipients, IUser sender, boolean canSendExternal) throws RecipientNotAllowedException {
        String notLicensedRecipients = null;
        String notAllowedRecipients = null;
        // The licence check applies only when the caller does not allow external sending and the
        // sender lacks ROLE_SENDER_EXTERNAL. For example, deliver passes true for security level 0
        // or below on a share whose state is above 0, which skips it.
        boolean checkLicense = !canSendExternal && !(sender.isMemberOfRole("ROLE_SENDER_EXTERNAL"));
        for (String recipient : recipients) {
            if (checkLicense) {
                if (!isGuestAccountAllowedToSendToRecipient(recipient)) {
                    notLicensedRecipients = StringUtil.concatenateStrings(notLicensedRecipients, recipient, ", ");
                }
            }
            // Policy checks run for every sender, whatever the licence flag is.
            if (!isRecipientAllowedForGroupPolicies(recipient, sender)) {
                notAllowedRecipients = StringUtil.concatenateStrings(notAllowedRecipients, recipient, ", ");
            }
        }
        if (StringUtils.isNotEmpty(notLicensedRecipients)) {
            throw new SenderNotLicensedException("There are forbidden recipients (" + notLicensedRecipients + ") for partner account.",
                notLicensedRecipients);
        }
        if (StringUtils.isNotEmpty(notAllowedRecipients)) {
            throw new RecipientNotAllowedException("There are forbidden recipients (" + notAllowedRecipients +
                "). These recipients are not allowed by group white-/blacklisting.", notAllowedRecipients);
        }
    }

    /**
     * Validates that a submit share goes exactly to its owner plus every configured CC address,
     * comparing trimmed addresses. Example: with CC list "cc1@x, cc2@x" and owner "o@x" the set
     * must be exactly {o@x, cc1@x, cc2@x}, size 3. If the owner is also in the CC list, it is
     * removed from that list first and the expected size drops to 2.
     */
    protected void checkRecipientsForSubmitShare(Set<String> recipients, ISubmitShare submitShare) {
        Set<String> recipientSet;
        // A null set is replaced by an empty set only so the error message can print it; the null
        // case still fails in the owner check below.
        if (recipients != null) {
            recipientSet = recipients.stream().map(String::trim).collect(Collectors.toSet());
        } else {
            recipientSet = new HashSet<>(1);
        }
        String ownerAddress = submitShare.getOwner().getShareMember().getAddress().trim();
        // getDeliveryCCRecipients builds a new list on each call when CC addresses are configured,
        // so removing the owner here does not affect later callers.
        List<String> deliveryCCRecipients = getDeliveryCCRecipients();
        deliveryCCRecipients.remove(ownerAddress);
        int expectedSize = deliveryCCRecipients.size() + 1; //1 for the owner

        if (recipients == null || !recipientSet.contains(ownerAddress)) {
            throw new IllegalStateException("Could not deliver submit share [" + submitShare.getUuid() + "] because the owner [" +
                ownerAddress + "] is not in the recipients list " + recipientSet + " of the share! Submit shares can only " +
                "be delivered to the owners of the share");
        }

        // The size check catches extra addresses, because the owner and CC checks only prove that
        // the required ones are present. The message reports the untrimmed input size, which can
        // differ from recipientSet when trimming merged two entries.
        if (recipientSet.size() != expectedSize) {
            throw new IllegalStateException("Submit shares can only be delivered to the submitBox owner (and CC-recipients if existing)"
                + " so recipient size must be equal " + expectedSize + ". [was " + CollectionUtils.size(recipients) + "]");
        }

        for (String ccRecipient : deliveryCCRecipients) {
            if (!recipientSet.contains(ccRecipient.trim())) {
                throw new IllegalStateException("Could not deliver submit share [" + submitShare.getUuid() + "] because the CC-recipient [" +
                    ccRecipient + "] is not in the recipients list " + recipientSet + " of the share! Submit shares have to be delivered " +
                    "to all CC-recipients");
            }
        }
    }

    /**
     * Counts deliveries received by the logged-in user whose state is at most the given state.
     * Math.toIntExact throws ArithmeticException if the count does not fit in an int.
     */
    @Override
    public int countDeliveriesByLoggedInUser(int state) {
        IUser user = securityManager.findLoggedInUser();
        return Math.toIntExact(deliveryRepository.countByRecipientUuidAndStateLessThanEqual(user.getUuid(), state));
    }

    /**
     * Matches the search pattern within the deliveries tied to the logged-in user's e-mail, up to
     * and including the given state.
     */
    @Override
    public int countDeliveriesBySearchPattern(String searchPattern, int state) {
        IUser user = securityManager.findLoggedInUser();
        return Math.toIntExact(deliveryRepository.countByEmailSearchPatternAndStateLessThanEqual(searchPattern, user.getEmail(), state));
    }

    /**
     * Only deliveries with a recipient are counted, so the sender's own copy that deliver creates
     * without a recipient is left out.
     */
    @Override
    public long countDeliveriesOfShare(String deliveryShareUuid) {
        return deliveryRepository.countByDeliveryShareUuidAndRecipientNotNull(deliveryShareUuid);
    }

    /**
     * Deliveries below state 20 count as new; markDeliveryRead moves a delivery without files to
     * 20, which removes it from this count.
     */
    @Override
    public int countNewReceivedDeliveriesOfLoggedInUser() {
        final IUser user = securityManager.findLoggedInUser();
        return Math.toIntExact(deliveryRepository.countByRecipientUuidAndStateLessThan(user.getUuid(), 20));
    }

    /**
     * The repository query does the state filtering; this method only supplies the logged-in
     * user's uuid.
     */
    @Override
    public int countOpenSentDeliveriesOfLoggedInUser() {
        final IUser user = securityManager.findLoggedInUser();
        return deliveryShareRepository.countByOwnerUserUuidAndStateMaximumNotifySent(user.getUuid());
    }

    /**
     * Notifies each delivery, then sends one confirmation that fits the share type: for submit
     * shares the submit ticket confirmation of the first delivery, for SecuForm shares the
     * submitter confirmation. A null set is logged and ignored, which matches
     * findDeliveriesByShare returning null for a share without deliveries.
     */
    protected void checkAndSendDeliveriesNotification(Set<IDelivery> deliveries, IShare share) {
        Assert.notNull(share, "Share to check must be defined");
        if (deliveries == null) {
            log.warn("Can not check and send deliveries since there are none defined for share [{}]", share.getUuid());
            return;
        }
        deliveries.forEach(delivery -> checkAndSendDeliveryNotification(share, delivery));
        if (share instanceof ISubmitShare) {
            log.debug("Sending submit confirmation notification");
            // orElseThrow raises NoSuchElementException for an empty non-null set, so submit
            // shares must reach this point with at least one delivery.
            sendSubmitConfirmationNotification(deliveries.stream().findFirst().orElseThrow());
        } else if (share instanceof SecuFormShare secuFormShare) {
            log.debug("Sending Secuform submitter confirmation notification");
            sendSecuFormSubmitterConfirmationNotification((secuFormShare));
        }
    }

    /**
     * With noRollbackFor on RuntimeException, a runtime failure in one notification does not mark
     * the transaction for rollback, so work already done is kept; the exception still reaches the
     * caller.
     */
    @Transactional(noRollbackFor = {RuntimeException.class})
    @Override
    public Set<IDelivery> checkAndSendDeliveriesNotification(IShare share) {
        Set<IDelivery> deliveries = findDeliveriesByShare(share.getUuid());
        checkAndSendDeliveriesNotification(deliveries, share);
        return deliveries;
    }

    /**
     * Chooses how to notify one delivery and saves it afterwards. Deliveries without a recipient,
     * such as the sender's own copy, are skipped. At security level 10 with an automatically
     * generated recipient on a non-submit share, the new-delivery notification goes through the
     * no-cycle manager and the regular sendDelivery is turned off. From level 20 the encrypted
     * path decides, and it returns false there, so sendDelivery is not called for those levels.
     */
    private void checkAndSendDeliveryNotification(IShare share, IDelivery delivery) {
        IRecipient recipient = delivery.getRecipient();
        if (recipient == null) {
            log.info("Delivery [{}] has no recipient. No delivery notification will be sent.", delivery.getUuid());
            return;
        }

        boolean notifyDelivery = true;
        // Every recipient reaching this point is cast to IUser.
        IUser user = (IUser) recipient;
        boolean isSubmitShare = share instanceof ISubmitShare;
        boolean automaticRecipient = user.isAutomaticallyGenerated() && !isSubmitShare;
        // Recipients created automatically on a submit share still take the regular path, because
        // isSubmitShare clears automaticRecipient.
        if (share.getSecurityLevel() == 10 && automaticRecipient) {
            notifyDelivery = false;
            deliveryNoCycleManager.sendNewDeliveryNotification(delivery, delivery.isSuppressNotification());
        }

        // E2E receiver option
        if (handleEncryptedDeliveryNotification(share, delivery, user, notifyDelivery)) {
            // Anonymous users get no sendDelivery call even when notification is otherwise due.
            if (!SecurityUtil.isAnonymousUser(user)) {
                log.debug("Sending delivery notification, since it is neither suppressed nor for anonymous user");
                deliveryNoCycleManager.sendDelivery(delivery, delivery.isSuppressNotification());
            }
        }
        deliveryRepository.save((Delivery) delivery);
    }

    /**
     * Below level 20 the caller's flag passes through unchanged. From level 20 the recipient is
     * mailed according to registration and key state, and if a public key exists the access
     * descriptors and membership are processed. The result is false in both branches from level 20
     * upward.
     */
    private boolean handleEncryptedDeliveryNotification(IShare share, IDelivery delivery, IUser recipient,
        boolean sendDeliveryNotification) {
        if (share.getSecurityLevel() < 20) {
            return sendDeliveryNotification;
        }
        // A non-empty public key decides between the SecuPass mails and the descriptor handling
        // below.
        boolean hasPublicKey = StringUtils.isNotEmpty(recipient.getPublicKey());
        handleDeliveryNotifications(share, delivery, recipient, hasPublicKey);
        if (hasPublicKey) {
            return handleAccessDescriptorsAndMembership(share, recipient);
        }
        return false;
    }

    /**
     * Suppressed deliveries get none of these mails. A recipient in state 10 or below gets the
     * mail for users without an account, a registered recipient without public key gets the mail
     * for users without SecuPass, and one with a key gets the standard new-delivery mail.
     */
    private void handleDeliveryNotifications(IShare share, IDelivery delivery, IUser recipient, boolean hasPublicKey) {
        if (delivery.isSuppressNotification()) {
            return;
        }
        if (recipient.getState() <= 10) {
            sendUnregisteredUserNotification(share, delivery);
        } else {
            if (!hasPublicKey) {
                sendNoSecuPassRegisteredUserNotification(share, delivery);
            } else {
                sendSecuPassRegisteredUserNotification(delivery);
            }
        }
    }

    /**
     * If the recipient lacks access descriptors for some file of the share, the owner is told that
     * the delivery to that member can be redistributed. Otherwise the membership moves to state 30
     * and is saved. The return value is always false, so the caller skips sendDelivery.
     */
    private boolean handleAccessDescriptorsAndMembership(IShare share, IUser recipient) {
        boolean hasForAllFilesOfShare = accessDescriptorRepository.hasForAllFilesOfShare(recipient.getUuid(), share.getUuid());
        IShareMembership membership = shareMembershipRepository.findByShareUuidAndShareMemberUuid(share.getUuid(), recipient.getUuid());
        if (!hasForAllFilesOfShare) {
            notifyAboutRedistributableE2EDelivery.notifyAboutRedistributableE2EDelivery((IUser) share.getOwner().getShareMember(),
                membership.getShareMember());
        } else {
            membership.setState(30);
            shareMembershipRepository.save((ShareMembership) membership);
        }
        return false;
    }

    private void sendSecuPassRegisteredUserNotification(IDelivery delivery) {
        notifyAboutNewDeliveryService.notifyAboutNewDelivery(delivery);
    }

    /**
     * Only reached from level 20 upward: level 20 uses the Level3 service and every higher level
     * the Level4 one.
     */
    private void sendNoSecuPassRegisteredUserNotification(IShare share, IDelivery delivery) {
        if (share.getSecurityLevel() == 20) {
            notifyAboutNewDeliveryLevel3WithoutSecupassService.notifyAboutNewDelivery(delivery);
        } else {
            notifyAboutNewDeliveryLevel4WithoutSecupassService.notifyAboutNewDelivery(delivery);
        }
    }

    /**
     * Same split for recipients not yet registered: level 20 goes to the Level3 service and
     * anything higher to the Level4 one.
     */
    private void sendUnregisteredUserNotification(IShare share, IDelivery delivery) {
        if (share.getSecurityLevel() == 20) {
            notifyAboutNewDeliveryLevel3WithoutUserService.notifyAboutNewDelivery(delivery);
        } else {
            notifyAboutNewDeliveryLevel4WithoutUserService.notifyAboutNewDelivery(delivery);
        }
    }

    /**
     * Resolves the owning delivery share, builds its share info and delegates to the private
     * overload, so each call builds a fresh share info.
     */
    @Override
    public IDeliveryInfo createDeliveryInfo(IDelivery delivery) {
        IDeliveryShare share = deliveryNoCycleManager.findDeliveryShareByDelivery(delivery.getUuid());
        return createDeliveryInfo(delivery, shareManager.createDeliveryShareInfo(share));
    }

    /**
     * The membership is looked up for the recipient, or for the sender when the delivery has no
     * recipient, as with the sender's own copy. If there is neither, membershipState stays null
     * and only a warning is logged.
     */
    private IDeliveryInfo createDeliveryInfo(IDelivery delivery, IShareInfo shareInfo) {
        IRecipient recipient = delivery.getRecipient();
        ISender sender = delivery.getSender();

        IShareMembership membership = null;
        if (recipient != null) {
            membership = shareManager.lookupMembershipForUser(shareInfo.getShare(), recipient.getUuid());
        } else if (sender != null) {
            membership = shareManager.lookupMembershipForUser(shareInfo.getShare(), sender.getUuid());
        }

        // Only download tickets in state 30 or higher are passed to the info.
        List downloads = downloadTicketRepository.findAllByDeliveryUuidAndStateGreaterThanEqual(delivery.getUuid(), 30);
        Integer membershipState = null;
        if (membership != null) {
            membershipState = membership.getState();
            log.debug("Determined membership state '{}' for Sender [{}] while creating DeliveryInfo for delivery [{}].", membershipState,
                sender != null ? sender.getUuid() : "N/A", delivery.getUuid());
        } else {
            log.warn("Determined membership is null for Sender [{}] while creating DeliveryInfo for delivery [{}].",
                sender != null ? sender.getUuid() : "N/A", delivery.getUuid());
        }
        return new DeliveryInfo(delivery, shareInfo, membershipState, downloads);
    }

    /**
     * Builds the share info once and reuses it for every delivery, unlike calling the public
     * createDeliveryInfo(IDelivery) per delivery. A share whose deliveries list is null gives an
     * empty list.
     */
    @Override
    public List<IDeliveryInfo> createDeliveryInfos(IDeliveryShare share) {
        Assert.notNull(share, "Can not create delivery infos for not defined share");
        List<IDeliveryInfo> deliveryInfos;
        if (share.getDeliveries() != null) {
            IDeliveryShareInfo shareInfo = shareManager.createDeliveryShareInfo(share);
            deliveryInfos =
                share.getDeliveries().stream().map(delivery -> createDeliveryInfo(delivery, shareInfo)).collect(Collectors.toList());
        } else {
            deliveryInfos = new ArrayList<>(0);
        }

        log.debug("Created #{} delivery infos for share [{}]", deliveryInfos.size(), share.getUuid());
        return deliveryInfos;
    }

    /**
     * Builds a template from the message and recipients after checking that the logged-in user may
     * send to each recipient. The check runs before the CC addresses are appended, so CC
     * recipients are not policy-checked. The list is copied first so the caller's list stays
     * unchanged, and duplicates are kept; an owner who is also a CC address appears twice.
     */
    protected IDeliveryTemplate createDeliveryTemplate(int securityLevel, IMessage message, List<String> recipients)
        throws RecipientNotAllowedException {
        Assert.notNullOrEmpty(message.getSubject(), "It is not possible to create a delivery without a subject");
        IUser user = securityManager.findLoggedInUser();

        // canSendExternal is false here, so the licence check applies unless the sender holds
        // ROLE_SENDER_EXTERNAL.
        checkRecipients(recipients, user, false);

        // Add cc-recipients for deliveries
        recipients = new ArrayList<>(recipients);
        List<String> deliveryCCRecipients = getDeliveryCCRecipients();
        if (CollectionUtils.isNotEmpty(deliveryCCRecipients)) {
            recipients.addAll(deliveryCCRecipients);
        }

        // Add e-mail signature to message
        if (securityLevel < 30) {
            // Signatures are appended only below security level 30, and they change the message
            // object held by the caller.
            addSignatureIfAvailable(message, user);
        }

        //Add attribute messageLanguage to DeliveryTemplate
        String messageLanguage = deliveryNoCycleManager.determineMessageLanguage(message, securityLevel);

        // The language is chosen by the no-cycle manager from the message and security level and
        // stored with the template.
        return new DeliveryTemplate(message, messageLanguage, recipients);
    }

    /**
     * Delivers to every address stored in the share's template, including the CC addresses added
     * at registration; copying the list into a set drops duplicates such as an owner listed twice.
     * An unknown uuid throws IllegalArgumentException.
     */
    @Transactional
    @Override
    public Set<IDelivery> deliver(String shareUuid, boolean suppressServerNotification) throws Exception {
        IDeliveryShare share = deliveryShareRepository.findByUuid(shareUuid);
        if (share == null) {
            throw new IllegalArgumentException("No delivery share found [" + shareUuid + "].");
        }
        IDeliveryTemplate deliveryTemplate = share.getDeliveryTemplate();
        return deliver(share, new HashSet<>(deliveryTemplate.getRecipients()), suppressServerNotification);
    }

    /**
     * Parses a ';'-separated address string and delivers to those addresses. Whitespace around an
     * address is not stripped here, a missing share fails the assertion, and server notifications
     * are never suppressed.
     */
    @Transactional
    @Override
    public Set<IDelivery> deliver(String shareUuid, String recipientAddresses) throws Exception {
        Assert.notNullOrEmpty(shareUuid, "Delivery template uuid may not be null or empty!");
        Assert.notNullOrEmpty(recipientAddresses, "Recipient addresses may not be null or empty!");

        String[] addresses = StringUtils.split(recipientAddresses, E_MAIL_ADDRESS_DIVIDER);
        HashSet<String> recipientSet = new HashSet<>(Arrays.asList(addresses));
        IDeliveryShare share = deliveryShareRepository.findByUuid(shareUuid);
        Assert.notNull(share, "No delivery share found[" + shareUuid + "].");
        return deliver(share, recipientSet, false);
    }

    /**
     * Same as deliver(shareUuid, false): recipients come from the template and notifications are
     * not suppressed.
     */
    @Transactional
    public Set<IDelivery> deliver(String shareUuid) throws Exception {
        return deliver(shareUuid, false);
    }

    /**
     * Delivers with an explicit sender instead of deriving it from the share; notifications are
     * not suppressed.
     */
    @Transactional
    @Override
    public Set<IDelivery> deliver(String shareUuid, Set<String> recipients,
        ISender sender) throws RecipientNotFoundException, RecipientNotAllowedException {
        IDeliveryShare share = deliveryShareRepository.findByUuid(shareUuid);
        Assert.notNull(share, "No delivery share found for given uuid [" + shareUuid + "]. Only delivery shares can be delivered.");
        return deliver(share, recipients, sender, false);
    }

    /**
     * Picks the sender: the share owner, or the logged-in user when the share has no owner. Submit
     * shares always use the logged-in user, overriding the owner.
     */
    private Set<IDelivery> deliver(IDeliveryShare share, Set<String> recipients,
        boolean suppressServerNotification) throws RecipientNotFoundException, RecipientNotAllowedException {
        IUser user;
        if (share.getOwner() != null) {
            // The owner's share member is cast to IUser, so owners are expected to be users here.
            user = (IUser) share.getOwner().getShareMember();
        } else {
            user = securityManager.findLoggedInUser();
        }
        if (share instanceof SubmitShare) {
            //override if submitShare
            user = securityManager.findLoggedInUser();
        }
        return deliver(share, recipients, user, suppressServerNotification);
    }

    /**
     * Core delivery path, whose order matters. Files must be complete, encrypted shares need an
     * E2E-enabled owner with access to every file, and recipients are checked before being
     * resolved. Then TFA obligations are set, deliveries are created and moved to state 10, and
     * only afterwards does the share move to 25 and on to review or notification. The sender's own
     * copy is created last, so it is neither notified nor forwarded.
     */
    protected Set<IDelivery> deliver(IDeliveryShare share, Set<String> recipients, ISender sender,
        boolean suppressServerNotification) throws RecipientNotAllowedException, RecipientNotFoundException {
        String shareUuid = share.getUuid();
        List<IFileNode> notReadyFiles;
        // check if upload of files is finished and file node is not deleted
        notReadyFiles = findFilesNotReadyForSend(shareUuid);
        // Any file node of the share that is not completed, whether still uploading or deleted,
        // aborts delivery before anything is created.
        Assert.isTrue(notReadyFiles.isEmpty(),
            "Could not send deliveries since at least one deliverable's upload is not finished yet or was already deleted! Deliverables not ready: "
                + notReadyFiles + ", Share: [" + shareUuid + "]");

        IShareMember shareMember = share.getOwner().getShareMember();
        String ownerUuid = shareMember.getUuid();

        // From level 20 the owner must have E2E enabled and hold descriptors for every file,
        // otherwise an assertion fails.
        if (share.getSecurityLevel() >= 20) {
            //check that the owner is e2e enabled
            assertIsE2EEnabled(shareUuid, shareMember, ownerUuid);
            //check that owner has all necessary accessDescriptors
            assertOwnerHasAccess(shareUuid, ownerUuid);
        }

        // Decided by runtime class: any ISubmitShare takes the submit path, which skips the owner
        // check and the licence and policy checks in favour of the strict owner-plus-CC check.
        boolean assignableFrom = ISubmitShare.class.isAssignableFrom(share.getClass());
        if (!assignableFrom) {
            // Submit shares do not check the currently logged in user against the owner
            String loggedInUserUuid = securityManager.findLoggedInUser().getUuid();
            // Above level 0 the logged-in user must be the owner; at level 0 or below another user
            // may deliver the share.
            if (share.getSecurityLevel() > 0 && (loggedInUserUuid == null || !loggedInUserUuid.equals(ownerUuid))) {
                throw new IllegalStateException("Could not deliver share [" + shareUuid + "] because the currently logged in user [" +
                    loggedInUserUuid + "] is not owner [" + ownerUuid + "] of the share!");
            }
            // External sending, which skips the licence check in checkRecipients, is allowed only
            // at level 0 or below on a share already past state 0.
            boolean externalAllowed = share.getSecurityLevel() <= 0 && share.getState() > 0;
            checkRecipients(new ArrayList<>(recipients), (IUser) sender, externalAllowed);
        } else {
            checkRecipientsForSubmitShare(recipients, (ISubmitShare) share);
        }

        // Unknown addresses are created as recipients here, so TFA handling and delivery creation
        // work only with IRecipient objects.
        Set<IRecipient> resolvedRecipients = resolveRecipientAddresses(recipients);
        handleObligationTfa(share, resolvedRecipients);

        IMessage message = share.getDeliveryTemplate().getMessage();
        // One delivery is created per resolved recipient, each with the template's message and the
        // chosen suppression flag.
        Set<IDelivery> createdDeliveries = resolvedRecipients.stream()
            .map(recipient -> deliveryNoCycleManager.createDelivery(share, recipient, sender, message, suppressServerNotification))
            .collect(Collectors.toCollection(() -> new HashSet<>(resolvedRecipients.size())));
        createdDeliveries.forEach(delivery -> {
            // Deliveries already at state 10 or beyond keep their state.
            if (delivery.getState() < 10) {
                stateManager.transitionTo(delivery, 10);
            }
        });
        // A share below 25 moves to 25; a share already at or past 25 keeps its state.
        if (share.getState() < 25) {
            stateManager.transitionTo(share, 25);
        }

        // A share past 26 is notified at once. A share just moved to 25 goes through
        // checkForShareReview to 26 and gets no mails in this call. A share exactly at 26 matches
        // neither branch. Example: a share at state 20 goes to 25, then to 26.
        if (share.getState() > 26) {
            checkAndSendDeliveriesNotification(createdDeliveries, share);
        } else if (share.getState() < 26) {
            checkForShareReview(share);
        }

        // The logged state is the fixed value 25, even for a share that was already further along.
        log.debug("#{} deliveries from owner [{}] set to state {} (security level: {})", createdDeliveries.size(), shareMember.getUuid(),
            25, share.getSecurityLevel());
        // Forward deliveries if forwarding is available
        if (forwardingDeliveryOptional.isPresent()) {
            // Forwarding receives the created deliveries before the sender's own copy is added.
            forwardingDeliveryOptional.get().forward(share, sender, message, createdDeliveries);
        }
        // Create an additional delivery without recipient for the sender
        if (!assignableFrom && findDeliveryByDeliveryShareUuidAndSender(shareUuid, userManager.findUserByUuid(sender.getUuid())) == null) {
            // The sender's copy has no recipient and suppressed notification. It is created only
            // for non-submit shares, and only when the share has no delivery for this sender yet;
            // the lookup reloads the sender as a user by uuid.
            createdDeliveries.add(deliveryNoCycleManager.createDelivery(share, null, sender, message, true));
        }
        return createdDeliveries;
    }

    /**
     * When the "dravanix.obligation.tfa" flag is on and the share's level is above 0, each
     * resolved recipient is reloaded as a user. Users in state 10 that hold TFA settings and are
     * not yet obligated get the obligation set and saved, and all other users are left untouched.
     */
    private void handleObligationTfa(IDeliveryShare share, Set<IRecipient> resolvedRecipients) {
        if (Boolean.TRUE.equals(configManager.findValueBoolean("dravanix.obligation.tfa") && share.getSecurityLevel() > 0)) {
            resolvedRecipients.stream().map(recipient -> userManager.findUserByUuid(recipient.getUuid()))
                .filter(user -> user.getState() == 10 && user instanceof ITfaHolder holder &&
                    !holder.isTfaObligated()).forEach(user -> securityManager.setTfaObligationOnUserAndSave(user, true));
        }
    }

    /**
     * Fails the assertion when the owner lacks an access descriptor for any file of the share.
     */
    private void assertOwnerHasAccess(String shareUuid, String ownerUUID) {
        Assert.isTrue(accessDescriptorRepository.hasForAllFilesOfShare(ownerUUID, shareUuid),
            "Owner [" + ownerUUID + "] does not have access to all files of given share [" + shareUuid +
                "]. Please ensure, access descriptors are successfully created before delivery is done." +
                " Seems that something went wrong during access descriptor encryption.");
    }

    /**
     * Only enforced when the owner is the concrete User model; other share member types pass
     * without this check.
     */
    private void assertIsE2EEnabled(String shareUuid, IShareMember owner, String ownerUUID) {
        if (owner instanceof User user) {
            Assert.isTrue(user.isE2eEnabled(), "Owner [" + ownerUUID + "] of given share [" + shareUuid +
                "] does not have end-to-end encryption enabled. Ensure SecuPass is enabled for " + user.getAddress());
        }
    }

    /**
     * Submit deliveries go only to the owner. createDeliveryTemplate appends the CC addresses
     * later, which yields exactly the set that checkRecipientsForSubmitShare expects.
     */
    protected List<String> findAllRecipientsForSubmitDelivery(IDeliveryShare share) {
        String ownerAddress = findOwnerAddress(share);
        List<String> recipientList = new ArrayList<>(1);
        recipientList.add(ownerAddress);
        return recipientList;
    }

    /**
     * Finds the sender's delivery of a share; both arguments are asserted before the query.
     */
    @Override
    public IDelivery findDeliveryByDeliveryShareUuidAndSender(String shareUuid, IUser sender) {
        Assert.notNullOrEmpty(shareUuid, "Share uuid must be defined in order to lookup its deliveries");
        Assert.notNull(sender, "Sender must be defined, otherwise no delivery can be looked up");
        return deliveryRepository.findByDeliveryShareUuidAndSender(shareUuid, sender);
    }

    /**
     * Returns null rather than an empty set when the share has no deliveries, so callers must
     * handle null.
     */
    @Transactional
    @Override
    public Set<IDelivery> findDeliveriesByShare(String shareUuid) {
        List<IDelivery> allDeliveries = deliveryRepository.findAllByDeliveryShare(shareUuid);
        return CollectionUtils.isEmpty(allDeliveries) ? null : new HashSet<>(allDeliveries);
    }

    @Override
    public IDelivery findDeliveryByDeliveryShareUuidAndRecipient(String shareUuid, IUser recipient) {
        Assert.notNullOrEmpty(shareUuid, "Share uuid must be defined in order to lookup recipients");
        Assert.notNull(recipient, "User must be defined, otherwise no delivery can be looked up");
        // Only the uuid of the passed user is used; the user is reloaded from the repository and
        // that entity is passed to the query.
        IUser user = userRepository.findByUuid(recipient.getUuid());
        return deliveryRepository.findByDeliveryShareUuidAndRecipient(shareUuid, user);
    }

    /**
     * Unlike the lookup above, this uses the passed user directly and asserts nothing.
     */
    @Override
    public IDelivery findDeliveryByShareAndRecipient(IDeliveryShare share,
        IUser recipient) {
        return deliveryRepository.findByDeliveryShareUuidAndRecipient(share.getUuid(), recipient);
    }

    @Override
    public IDelivery findDeliveryFromShareByLoggedInUser(String deliveryShareUuid) {
        Assert.notNullOrEmpty(deliveryShareUuid, "Share may not be null!");
        IUser user = securityManager.findLoggedInUser();
        // Returns null when nobody is logged in, instead of failing.
        if (user == null) {
            log.debug("Looking up a delivery using shareUuid [{}] for logged in user failed, as no user is logged in. ",
                deliveryShareUuid);
            return null;
        }
        log.debug("Looking up a delivery for user '{}' in delivery share [{}]", user.getAddress(), deliveryShareUuid);
        return deliveryRepository.findByDeliveryShareUuidAndRecipient(deliveryShareUuid, user);
    }

    @Override
    public IDeliveryShare findDeliveryShareByUuid(String shareUuid) {
        Assert.notNull(shareUuid, "Share uuid must not be null!");
        return deliveryShareRepository.findByUuid(shareUuid);
    }

    /**
     * Tries the recipient match first and falls back to the sender's copy, so a user who both sent
     * and received the share gets the received delivery's uuid.
     */
    @Override
    public String findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(String shareUuid, IUser recipientOrSender) {
        Assert.notNull(shareUuid, "ShareUuid is mandatory but not provided");
        Assert.notNull(recipientOrSender, "recipientOrSender is mandatory but not provided");

        IDelivery delivery = findDeliveryByDeliveryShareUuidAndRecipient(shareUuid, recipientOrSender);
        if (delivery == null) {
            delivery = findDeliveryByDeliveryShareUuidAndSender(shareUuid, recipientOrSender);
        }
        return delivery == null ? null : delivery.getUuid();
    }

    /**
     * Used by deliver to refuse delivery while any file of the share is not in a completed state.
     */
    public List<IFileNode> findFilesNotReadyForSend(String shareUuid) {
        return fileNodeRepository.findAllByShareUuidAndStateNotCompleted(shareUuid);
    }

    private String findOwnerAddress(IDeliveryShare share) {
        return share.getOwner().getShareMember().getAddress();
    }

    @Override
    public List<IDeliveryShare> findPageOfDeliverySharesByStateAndDeliveryStateForLoggedInUser(Integer page, Integer limit,
        String orderBy, String orderType, int deliveryState, int deliveryShareState) {
        IUser user = securityManager.findLoggedInUser();
        // With nobody logged in the result is an empty list; paging and sorting otherwise come
        // from PageInformation.
        if (user == null) {
            return new ArrayList<>(0);
        }
        String address = user.getAddress();
        PageInformation pageInformation = new PageInformation(page, limit, orderBy, orderType);
        return deliveryShareRepository.findAllByRecipientAddressAndDeliveryStateAndDeliveryShareState(address,
            deliveryState, deliveryShareState, pageInformation.toPageRequest());
    }

    @Override
    public List<IDeliveryShare> findPageOfDeliverySharesOwnedByLoggedInUser(Integer page, Integer limit, String orderBy,
        String orderType, int state) {
        IUser user = securityManager.findLoggedInUser();
        // Same empty-list fallback without a user; the repository query excludes submit shares,
        // and the result is copied into a new list.
        if (user == null) {
            return new ArrayList<>(1);
        }
        String uuid = user.getUuid();
        PageInformation pageInformation = new PageInformation(page, limit, orderBy, orderType);
        List<IDeliveryShare> shares =
            deliveryShareRepository.findAllByCreatedByAndDeliveryStateLessEqualsThanAndNoSubmitShare(uuid, state,
                pageInformation.toPageRequest());
        return new ArrayList<>(shares);
    }

    /**
     * Delegates to the no-cycle manager with the logged-in user's uuid.
     */
    @Override
    public Set<IDelivery> findRedistributablePendingEncryptedDeliveries() {
        IUser user = securityManager.findLoggedInUser();
        return deliveryNoCycleManager.findRedistributablePendingEncryptedDeliveriesForUser(user.getUuid());
    }

    @Override
    public int findSecurityLevelOfDeliveryShare(String deliveryShareUuid) {
        Assert.notNull(deliveryShareUuid, "Delivery share uuid must not be defined!");
        IDeliveryShare share = findDeliveryShareByUuid(deliveryShareUuid);
        // An unknown share uuid gives -1 instead of an exception.
        if (share == null) {
            return -1;
        } else {
            return share.getSecurityLevel();
        }
    }

    @Override
    public int findSecurityLevelOfDeliveryShareByDelivery(String deliveryUuid) {
        Assert.notNull(deliveryUuid, "Delivery uuid must be defined!");
        // -1 when the repository finds no security level for the delivery uuid.
        return Objects.requireNonNullElse(deliveryRepository.findSecurityLevelByUuid(deliveryUuid), -1);
    }

    @Transactional
    @Override
    public List<IDeliveryShare> findDeliverySharesForReview() {
        // State 26 is the state that checkForShareReview gives shares awaiting review.
        return deliveryShareRepository.findAllByState(26);
    }

    /**
     * Splits the CC property on commas and strips whitespace, so "a@x, b@x" gives [a@x, b@x]. A
     * new LinkedList is returned on each call so that callers such as
     * checkRecipientsForSubmitShare can remove entries. An empty property gives
     * Collections.emptyList().
     */
    @Override
    public List<String> getDeliveryCCRecipients() {
        if (StringUtils.isNotEmpty(concatenatedDeliveryCCRecipients)) {
            return new LinkedList<>(Arrays.asList(StringUtils.stripAll(StringUtils.split(concatenatedDeliveryCCRecipients, ","))));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns -1 for a null share or one without deliveries; otherwise the total size is read from
     * the info built for the first delivery.
     */
    @Override
    public long getTotalSizeOfDeliveryShare(IDeliveryShare deliveryShare) {
        long totalSize = -1;
        if (deliveryShare != null && CollectionUtils.isNotEmpty(deliveryShare.getDeliveries())) {
            IDeliveryInfo info = createDeliveryInfo(deliveryShare.getDeliveries().get(0));
            if (info != null) {
                totalSize = info.getTotalSize();
            }
        }

        return totalSize;
    }

    @Override
    public boolean hasLoggedInUserAccessToShare(String shareUuid) {
        return hasUserAccessToShare(shareUuid, authenticationWrapper.getLoggedInUser().getUuid());
    }

    /**
     * From security level 30, access needs a message access descriptor for the given user with a
     * non-null access key. Shares below 30, or with such a descriptor, are then accessible unless
     * redistribution is still required; that last check runs for the logged-in user, not for
     * userUuid.
     */
    @Override
    public boolean hasUserAccessToShare(String shareUuid, String userUuid) {
        if (shareRepository.findByUuid(shareUuid).getSecurityLevel() >= 30) {
            // 1. Check if user has access descriptors for given share and user.
            // 2. Check if access descriptors exists
            // 3. Check if descriptors have a non null access key -> access is granted.
            IAccessDescriptor descriptor = accessDescriptorRepository
                .findAllForMessagesByDeliveryShareUuidAndUserUuid(shareUuid, userUuid).stream().findFirst().orElse(null);
            if (descriptor == null || descriptor.getAccessKey() == null) {
                return false;
            }
        }
        // Shares that still require redistribution are not accessible
        return !shareManager.isShareRedistributionRequiredForLoggedInUser(shareUuid);
    }

    /**
     * Returns null when the logged-in user has access. Otherwise, a membership in state 40 or
     * higher means the sender's SecuPass was reset by an admin, any other case means waiting for
     * release, and a failed membership read yields UNKNOWN.
     */
    @Override
    public IShare.AccessDeniedReason getAccessDeniedReasonForShareAndLoggedInUser(String shareUuid) {
        IUser user = securityManager.findLoggedInUser();
        if (hasUserAccessToShare(shareUuid, user.getUuid())) {
            return null;
        }
        try {
            IShareMembership ownerMembership = shareManager.findShareMembershipByShareByLoggedInUser(shareUuid);
            if (ownerMembership != null && ownerMembership.getState() >= 40) {
                return IShare.AccessDeniedReason.SENDER_SECUPASS_RESET_BY_ADMIN;
            }
            return IShare.AccessDeniedReason.WAITING_FOR_RELEASE;
        } catch (ReadShareMembersException e) {
            log.error("Could not check ShareMembership of share [{}] for user {} in order to get AccessDeniedReason", shareUuid,
                user.getEmail(), e);
            return IShare.AccessDeniedReason.UNKNOWN;
        }
    }

    @Override
    public boolean isDeliveryAvailable(String deliveryUuid) {
        boolean exists = false;
        // Null or empty uuids return false without querying.
        if (StringUtils.isNotEmpty(deliveryUuid)) {
            exists = deliveryRepository.existsByUuid(deliveryUuid);
        }
        return exists;
    }

    /**
     * A delivery counts as uploaded via submit box when at least one submit ticket references it.
     */
    @Override
    public boolean isDeliveryUploadedViaSubmitBox(String deliveryUuid) {
        return CollectionUtils.isNotEmpty(submitTicketRepository.findAllByDeliveryUuid(deliveryUuid));
    }

    /**
     * Unknown addresses, and lookups that return null, are rejected. System users that are root or
     * members of GROUP_ADMIN can always be reached, and everyone else must hold a licensed
     * account.
     */
    private boolean isGuestAccountAllowedToSendToRecipient(String userIdentifier) {
        IUser user;
        try {
            user = securityManager.resolveUserFromDatabase(userIdentifier);
        } catch (RecipientNotFoundException e) {
            log.debug("Recipient '{}' not found", userIdentifier);
            return false;
        }
        if (user == null) {
            log.debug("Recipient '{}' is no DRAVANIX user -> Cannot receive", userIdentifier);
            return false;
        }
        if (user.isSystemUser() && (SecurityUtil.isRootUser(user) ||
            user.getGroups().contains(userGroupManager.findUserGroupByName("GROUP_ADMIN")))) {
            // Root and admin system users are allowed for all guests
            return true;
        }
        return SecurityUtil.isLicensedAccount(user);
    }

    /**
     * Resolves whether the recipient address given is allowed for sending or not.
     *
     * @param address which should be checked
     * @param sender  the user acting as sender
     * @return whether the given address is allowed for the sender or not.
     */
    private boolean isRecipientAllowedForGroupPolicies(String address, IUser sender) {
        // Whitelist and blacklist are read from the sender's property holder, so group-specific
        // policies apply. The role checks below run only when the address passes these lists.
        boolean stringAllowedByWhiteAndBlacklist = PolicyUtil.isStringAllowedByWhiteAndBlacklist(address,
            (String) configManager.findValueOnPropertyHolder("dravanix.policy.recipient.whitelist", sender),
            (String) configManager.findValueOnPropertyHolder("dravanix.policy.recipient.blacklist", sender));

        if (stringAllowedByWhiteAndBlacklist) {
            IUser user;
            try {
                user = securityManager.resolveUserFromDatabase(address);
                // An existing user must hold ROLE_RECEIVER_ANONYMOUS or ROLE_RECEIVER to receive
                // deliveries.
                if (!user.isMemberOfRole("ROLE_RECEIVER_ANONYMOUS") && !user.isMemberOfRole("ROLE_RECEIVER")) {
                    stringAllowedByWhiteAndBlacklist = false;
                }
            } catch (RecipientNotFoundException e) {
                // when in here, i.e. the user associated to the given address does not exist
                // for this case, the recipient is assumed valid if the default group for recipients can receive deliveries
                log.warn("Recipient '{}' is new, checking if default group is allowed to receive deliveries", e.getAddress());
                // For a new address the roles of the default recipient group decide. If no group
                // has the configured uuid, hasGroupByUuidHaveRole throws IllegalStateException and
                // the whole recipient check fails.
                String defaultGroupUuid = configManager.findValueString("dravanix.signUp.default.group.recipient.delivery");
                stringAllowedByWhiteAndBlacklist = hasGroupByUuidHaveRole(defaultGroupUuid, "ROLE_RECEIVER",
                    "Default group for recipients is not set. Make sure setup a group in the system configuration");
                if (!stringAllowedByWhiteAndBlacklist) {
                    log.warn("Default recipient group [{}] is not allowed to receive deliveries." +
                        " New recipient '{}' will not be able to receive deliveries", defaultGroupUuid, e.getAddress());
                }
            }
        }
        log.debug("Recipient '{}' is{} allowed for group policies", address, stringAllowedByWhiteAndBlacklist ? "" : " not");
        return stringAllowedByWhiteAndBlacklist;
    }

    /**
     * Throws with the given message when no group has the uuid; otherwise compares role names
     * exactly.
     */
    private boolean hasGroupByUuidHaveRole(String groupUuid, String role, String exceptionMessageForGroupNotFound) {
        IUserGroup group = userGroupManager.findUserGroupByUuid(groupUuid);
        if (group == null) {
            throw new IllegalStateException(exceptionMessageForGroupNotFound);
        }
        return group.getRoles().stream().map(IRole::getName).anyMatch(role::equals);
    }

    /**
     * False when the delivery or its recipient does not exist.
     */
    @Override
    public boolean isRecipientAutomaticallyGenerated(String deliveryUuid) {
        IDelivery delivery = deliveryRepository.findByUuid(deliveryUuid);
        if (delivery != null) {
            IUser recipient = (IUser) delivery.getRecipient();
            if (recipient != null) {
                return recipient.isAutomaticallyGenerated();
            }
        }
        return false;
    }

    @Override
    public boolean isRecipientEnabled(String deliveryUuid) {
        IDelivery delivery = deliveryNoCycleManager.findDeliveryByUuid(deliveryUuid);
        boolean enabled = false;
        // Only recipients that are IUser instances are checked; a missing delivery or any other
        // recipient gives false.
        if (delivery != null && delivery.getRecipient() instanceof IUser user) {
            enabled = user.isEnabled();
        }
        return enabled;
    }

    @Override
    public boolean isRecipientRegistered(String deliveryUuid) {
        IDelivery delivery = deliveryRepository.findByUuid(deliveryUuid);
        if (delivery != null) {
            IUser recipient = (IUser) delivery.getRecipient();
            if (recipient != null) {
                // Only recipient state 40 counts as registered.
                return recipient.getState() == 40;
            }
        }
        return false;
    }

    /**
     * Compares the address with the sender's address exactly, case included; a missing delivery or
     * sender gives false.
     */
    @Override
    public boolean isSenderRecipient(String deliveryUuid, String recipientAddress) {
        IDelivery delivery = deliveryNoCycleManager.findDeliveryByUuid(deliveryUuid);
        boolean isSender = false;
        if (delivery != null) {
            ISender sender = delivery.getSender();
            if (sender != null) {
                isSender = StringUtils.equals(recipientAddress, sender.getAddress());
            }
        } else {
            log.debug("Check if recipient {} is also the sender returns false, since delivery [{}] could not be found.",
                recipientAddress, deliveryUuid);
        }
        return isSender;
    }

    /**
     * Looks up the delivery by message and logged-in recipient. Without files, reading moves the
     * delivery to state 20 on every call; with files, it moves to 15 only while the state is still
     * below 15. The delivery is saved only when found.
     */
    @Transactional
    @Override
    public void markDeliveryRead(String messageUuid, boolean containsFiles) {
        IUser loggedInUser = authenticationWrapper.getLoggedInUser();
        if (loggedInUser == null) {
            log.warn("Can not mark delivery of message [{}] as read since no logged in user found as recipient.", messageUuid);
            return;
        }

        IDelivery delivery = deliveryRepository.findFirstByMessageUuidAndRecipient(messageUuid, loggedInUser);
        if (delivery != null) {
            if (!containsFiles) {
                log.info("Marking delivery containing no files as read for recipient '{}'", loggedInUser.getAddress());
                stateManager.transitionTo(delivery, 20);
            } else if (delivery.getState() < 15) {
                // Mark delivery as read for the first time
                log.info("Marking delivery containing files as read for recipient '{}'", loggedInUser.getAddress());
                stateManager.transitionTo(delivery, 15);
            }
            deliveryRepository.save((Delivery) delivery);
        }
    }

    /**
     * Wraps subject and body in a new Message and delegates.
     */
    @Transactional
    @Override
    public IDeliveryShare registerDeliveries(String shareUuid, String subject, String message, List<String> recipients)
        throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException {
        return registerDeliveries(shareUuid, new Message(subject, message), recipients);
    }

    @Transactional
    @Override
    public IDeliveryShare registerDeliveries(IDeliveryShare share, String subject, String message, List<String> recipients)
        throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException {
        return registerDeliveries(share, new Message(subject, message), recipients);
    }

    @Transactional
    public IDeliveryShare registerDeliveries(String shareUuid, IMessage message, List<String> recipients)
        throws InviteUserToShareException, RecipientNotAllowedException, NoRecipientsForShareAvailableException {
        IDeliveryShare share = findDeliveryShareByUuid(shareUuid);
        return registerDeliveries(share, message, recipients);
    }

    /**
     * For submit shares the only recipient is the owner; for other shares it is every non-owner
     * member address from the share memberships. It then re-enters registerDeliveries by uuid,
     * which loads the share again.
     */
    @Transactional
    @Override
    public IDeliveryShare registerDeliveries(String deliveryShareUuid, String subject, String body)
        throws RecipientNotAllowedException, InviteUserToShareException, NoRecipientsForShareAvailableException {
        IDeliveryShare share = deliveryShareRepository.findByUuid(deliveryShareUuid);
        List<String> recipients;
        if (ISubmitShare.class.isAssignableFrom(share.getClass())) {
            recipients = findAllRecipientsForSubmitDelivery(share);
        } else {
            recipients = shareMembershipRepository.findEMailAddressesByShareUuidAndIsOwnerFalse(deliveryShareUuid);
        }
        return registerDeliveries(deliveryShareUuid, subject, body, recipients);
    }

    /**
     * Main registration. It rejects shares at state 25 or above, empty recipient lists, subjects
     * longer than maxSubjectLength and bodies longer than the configured maximum, where a null
     * subject or body counts as length 0. Expired shares throw InviteUserToShareException. The
     * share is invited with the template's recipients, CC addresses included, before the template
     * and share are saved.
     */
    @Transactional
    @Override
    public IDeliveryShare registerDeliveries(IDeliveryShare share, IMessage message, List<String> recipients)
        throws NoRecipientsForShareAvailableException, RecipientNotAllowedException, InviteUserToShareException {
        Assert.isTrue(share.getState() < 25, "Cannot update delivery share once already sent.");
        String shareUuid = share.getUuid();

        if (CollectionUtils.isEmpty(recipients)) {
            throw new NoRecipientsForShareAvailableException(shareUuid);
        }
        int subjectLength = StringUtils.length(message.getSubject());
        int bodyLength = StringUtils.length(message.getBody());
        // Example: with maxSubjectLength 100, a 101-character subject throws
        // MaxSubjectLengthException(101, 100), while exactly 100 passes.
        if (subjectLength > maxSubjectLength) {
            throw new MaxSubjectLengthException(subjectLength, maxSubjectLength);
        }
        if (bodyLength > configManager.findValueInteger("dravanix.delivery.body.maxsize")) {
            throw new MaxBodyLengthException(bodyLength, configManager.findValueInteger("dravanix.delivery.body.maxsize"));
        }

        if (shareManager.isShareExpiredByDate(shareUuid)) {
            throw new InviteUserToShareException("Can not register deliveries to the expired share'" + shareUuid + "'!");
        }

        // From here on the policy checks, CC addresses and signature come from
        // createDeliveryTemplate.
        IDeliveryTemplate template = createDeliveryTemplate(share.getSecurityLevel(), message, recipients);

        share.setDeliveryTemplate(template);
        shareManager.inviteUserToDeliveryShare(share, template.getRecipients());

        // The template is saved before the share that references it.
        deliveryTemplateRepository.save((DeliveryTemplate) template);
        shareRepository.save((Share) share);
        log.info("Registered delivery template '{}' for share '{}' successfully", template.getUuid(), share.getUuid());
        return share;
    }

    /**
     * Resolves each address in turn; a RecipientNotFoundException from createOrGetRecipient stops
     * the loop and propagates.
     */
    protected Set<IRecipient> resolveRecipientAddresses(Set<String> addresses) throws RecipientNotFoundException {
        Set<IRecipient> recipientSet = new HashSet<>(addresses.size());
        for (String address : addresses) {
            recipientSet.add(recipientManager.createOrGetRecipient(address));
        }
        return recipientSet;
    }

    /**
     * Sends at most one notification. It sends only when the delivery is below state 10, has a
     * recipient and belongs to a share past 26, and when the recipient has a descriptor with an
     * access key for the message under its current public key hash. The delivery is saved in every
     * case. If every condition holds except the descriptor, nothing is sent and nothing is logged.
     */
    @Transactional
    @Override
    public void saveDeliveryAndSendDeliveryNotification(IDelivery delivery) {
        Assert.notNull(delivery, "Delivery must be defined in order to send it.");
        IDeliveryShare share = deliveryNoCycleManager.findDeliveryShareByDelivery(delivery.getUuid());
        // Past 26 means the share has left the state-26 review step that checkForShareReview sets.
        boolean isShareReviewed = share.getState() > 26;

        // Make sure, to only sent one notification to the given user
        boolean hasBeenNotified = delivery.getState() >= 10;
        IRecipient recipient = delivery.getRecipient();
        boolean hasRecipient = recipient != null;

        if (!hasBeenNotified && hasRecipient && isShareReviewed) {
            IAccessDescriptor descriptor = accessDescriptorRepository.findFirstByUserUuidAndAccessibleUuidAndPublicKeyHashAndAccessKeyNotNull(
                recipient.getUuid(), delivery.getMessage().getUuid(), recipient.getPublicKeyHash());
            if (descriptor != null) {
                deliveryNoCycleManager.sendDelivery(delivery, false);
            }

        } else if (hasBeenNotified) {
            log.info("Not sending notification for delivery [{}], as a notification has already been sent previously.",
                delivery.getUuid());
        } else if (!hasRecipient) {
            log.debug("Not sending notification for delivery [{}], as the delivery has no recipient.", delivery.getUuid());
        } else {
            log.info("Not sending notification for delivery [{}], as the underlying delivery share with [{}] has not been reviewed yet.",
                delivery.getUuid(), share.getUuid());
        }
        deliveryRepository.save((Delivery) delivery);
    }

    @Transactional
    @Override
    public void sendDeliveryNotification(String deliveryUuid) throws Exception {
        // Sends without suppression and without checking the delivery's state; an unknown uuid
        // throws EntityByIdNotFoundException.
        IDelivery delivery = deliveryRepository.findByUuid(deliveryUuid);
        if (delivery == null) {
            throw new EntityByIdNotFoundException("Could not find delivery with uuid [" + deliveryUuid + "]!");
        }
        deliveryNoCycleManager.sendDelivery(delivery, false);
    }

    /**
     * Publishes the feature event for the logged-in user and current request first, then confirms
     * to each submitter of the form.
     */
    private void sendSecuFormSubmitterConfirmationNotification(SecuFormShare share) {
        serverEventPublisher.publishEvent(createSubmitUploadEvent(AuthenticationHelper.getLoggedInUser(),
            (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()));

        share.getSubmitter().forEach(submitter ->
            notifyAboutSecuFormSubmitterConfirmationService.notifyAboutSecuFormSubmitterConfirmation(share, submitter));
    }

    /**
     * Passes a fixed feature key to the shared static builder of the no-cycle manager.
     */
    private IFeatureServerEvent createSubmitUploadEvent(IUser user, ServletRequestAttributes servletRequestAttributes) {
        return DeliveryNoCycleManagerImpl.buildFeatureServerEvent(user, servletRequestAttributes, "DEV-4332");
    }


    /**
     * Order matters: the state check runs first, then the mail, and only after that is the
     * delivery marked as notified.
     */
    @Transactional
    @Override
    public void sendNowAccessibleDelivery(IDelivery delivery) {
        deliveryNoCycleManager.checkDeliveryState(delivery);

        notifyAboutNowAccessibleDeliveryService.notifyAboutNowAccessibleDelivery(delivery);

        deliveryNoCycleManager.changeStateToNotifySent(delivery);
    }

    /**
     * The event is published before the ticket check, so it is emitted even when the delivery has
     * zero or several tickets and the IllegalArgumentException follows.
     */
    private void sendSubmitConfirmationNotification(IDelivery delivery) {
        serverEventPublisher.publishEvent(createSubmitUploadEvent(AuthenticationHelper.getLoggedInUser(),
            (ServletRequestAttributes) RequestContextHolder.getRequestAttributes()));
        List<ISubmitTicket> submitTickets = submitTicketRepository.findAllByDeliveryUuid(delivery.getUuid());
        if (submitTickets.size() != 1) {
            throw new IllegalArgumentException("There should only be one submit ticket per delivery!");
        }

        confirmSubmitboxSubmissionService.confirmSubmitboxSubmission(delivery, submitTickets.get(0));
    }

    @Transactional(readOnly = true)
    @Override
    public String findOwnerUuidByDeliveryTemplateUuid(final String deliveryTemplateUuid) {
        // Returns null when no share references the template.
        return getDeliveryShareOwnerUuid(this.deliveryShareRepository.findByDeliveryTemplateUuid(deliveryTemplateUuid));
    }

    /**
     * Returns null at the first missing link among share, owner membership and member.
     */
    private String getDeliveryShareOwnerUuid(final IDeliveryShare deliveryShare) {
        final IShareMembership shareMembership = deliveryShare != null ? deliveryShare.getOwner() : null;
        final IShareMember shareMember = shareMembership != null ? shareMembership.getShareMember() : null;
        return shareMember != null ? shareMember.getUuid() : null;
    }

    @Transactional(readOnly = true)
    @Override
    public String findOwnerUuidByDeliveryTemplateMessageUuid(final String messageUuid) {
        return getDeliveryShareOwnerUuid(this.deliveryShareRepository.findByDeliveryTemplateMessageUuid(messageUuid));
    }

    @Transactional(readOnly = true)
    @Override
    public String findSenderUuidByDeliveryUuid(final String deliveryUuid) {
        // Null for an unknown delivery or one without a sender.
        IDelivery delivery = this.deliveryRepository.findByUuid(deliveryUuid);
        final ISender sender = delivery != null ? delivery.getSender() : null;
        return sender != null ? sender.getUuid() : null;
    }

    @Transactional(readOnly = true)
    @Override
    public String findRecipientUuidByDeliveryUuid(final String deliveryUuid) {
        // Null for an unknown delivery or one without a recipient, such as a sender's copy.
        IDelivery delivery = this.deliveryRepository.findByUuid(deliveryUuid);
        final IRecipient recipient = delivery != null ? delivery.getRecipient() : null;
        return recipient != null ? recipient.getUuid() : null;
    }

    /**
     * Uses two bulk queries for the whole slice, then assigns file names to each entity in memory
     * by matching share ids. Example: with entities for shares 7 and 9 and file nodes of both
     * shares, each entity gets the optimized names of its own share's nodes only. The returned
     * slice keeps the page and hasNext of the input slice.
     */
    @Override
    public Slice<DeliveryInfoReportEntity> findDeliveryInfoReportEntities(Slice<IDelivery> deliveries,
        Pageable currentPage) {
        List<DeliveryInfoReportEntity> pageInformationContent =
            deliveryRepository.findDeliveryInfoReportEntitiesByDeliveryList(deliveries.getContent());
        List<FileNode> allFileNodesOfDeliveryShares = fileNodeRepository.findAllOfDeliveries(deliveries.getContent());

        for (DeliveryInfoReportEntity infoDTO : pageInformationContent) {
            infoDTO.setFilenames(ReportUtil.getOptimizedFileNamesOfNodes(allFileNodesOfDeliveryShares.stream()
                .filter(fileNode -> fileNode.getShareId() == infoDTO.getShareId())
                .collect(Collectors.toSet())));
        }
        return new SliceImpl<>(pageInformationContent, currentPage, deliveries.hasNext());
    }

}
