/*
 * Serves the version-2 mail REST API, where a mail is a delivery share and each recipient or
 * sender holds a delivery inside it. A client creates a share through registerMail, can change it
 * through updateMail, and sends it through one of the send endpoints; sending commits pending
 * upload tickets before delivering. The read endpoints look up a share or delivery through the
 * delivery, share and security managers and map it with the inherited assembler into MailREST.
 * They then add the sender, the Bcc list, the total size and the original recipients. The forward
 * validator comes in through the Lombok constructor, and every other collaborator is set through
 * the @Autowired setters at the end.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.ErrorREST;
import com.dravanix.dto.rest.MailREST;
import com.dravanix.dto.rest.MailStatusREST;
import com.dravanix.dto.rest.RecipientDownloadsREST;
import com.dravanix.dto.rest.UserREST;
import com.dravanix.dto.rest.wrapper.DeliveryRESTWrapper;
import com.dravanix.dto.rest.wrapper.MailForwardRESTWrapper;
import com.dravanix.dto.rest.wrapper.MailRESTListWrapper;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.dto.rest.wrapper.MailSendRESTWrapper;
import com.dravanix.dto.rest.wrapper.MailStatusRESTWrapper;
import com.dravanix.dto.rest.wrapper.RecipientDownloadsRESTListWrapper;
import com.dravanix.dto.rest.wrapper.RegisterMailRESTWrapper;
import com.dravanix.dto.rest.wrapper.UserRESTListWrapper;
import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.MailAccessDeniedException;
import com.dravanix.exception.NoRecipientsForShareAvailableException;
import com.dravanix.exception.ReadShareMembersException;
import com.dravanix.exception.RecipientNotAllowedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISender;
import com.dravanix.model.IShareMembership;
import com.dravanix.model.ITransferEndpoint;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXDelivery;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailListWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXMailStatusWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXRecipientDownloadsListWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXUserListWrapper;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingIfAllowed;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.delivery.RestDeliveryManager;
import com.dravanix.server.manager.download.IDownloadManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.manager.upload.IUploadManager;
import com.dravanix.server.model.SecuFormShare;
import com.dravanix.server.model.transfer.SubmitTicket;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.exception.DeliveriesWithoutFilesDisallowedException;
import com.dravanix.server.rest.validator.command.MailForwardRESTWrapperValidator;
import com.dravanix.server.util.ShareExpirationInformer;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.user.IUserService;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.StringUtil;
import com.dravanix.webui.util.OutlookUtil;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.validator.routines.EmailValidator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.repository.query.Param;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * This service should implement all API calls in regard of deliver mails
 *
 */
@Log4j2
@RestController(value = "mailApiService")
@RequestMapping(value = "/api/2/mail")
@RequiredArgsConstructor
public class MailApiService extends ApiService {

    /**
     * Upper bound on the submitter addresses that retrieveValidSubmitterEmails keeps. For example,
     * 150 valid addresses are cut to the first 100 in list order.
     */
    private static final int MAX_NUMBER_OF_SUBMITTERS = 100;

    private final MailForwardRESTWrapperValidator mailForwardRESTWrapperValidator;

    private IDeliveryManager deliveryManager;
    private IDeliveryNoCycleManager deliveryNoCycleManager;
    private IShareManager shareManager;
    private RestDeliveryManager restDeliveryManager;
    private IAccountService accountService;
    private ShareExpirationInformer shareExpirationInformer;
    private IDownloadManager downloadManager;
    private ISecuFormManager secuFormManager;
    private ISecurityManager securityManager;
    private ISubmitManager submitManager;
    private IUploadManager uploadManager;
    private IUploadTicketRepository uploadTicketRepository;
    private IDeliveryShareRepository deliveryShareRepository;
    private FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    /**
     * When this is empty, findOriginalRecipientsByDeliveryShare returns an empty list and never
     * queries the repository.
     */
    private Optional<InboxForwardingIfAllowed> inboxForwardingIfAllowedOptional;
    private IDeliveryService deliveryService;
    private IUserService userService;

    /**
     * When true, send never throws DeliveriesWithoutFilesDisallowedException, whatever the caller
     * asks for.
     */
    @Value("${dravanix.delivery.allow.no.files}")
    private boolean allowDeliveriesWithoutFiles;

    /**
     * sendMail compares this against the version extracted from an Outlook add-in User-Agent to
     * decide whether a share without files is rejected.
     */
    @Value("${dravanix.delivery.allow.no.files.outlook.version}")
    private String allowDeliveriesWithoutFilesOutlookVersion;


    /**
     * Reports status only to users who hold a membership in the share. The status is mapped from
     * that membership, and the access flag comes from a separate check by the delivery manager.
     */
    @GetMapping(value = "/{mailUuid}/status", produces = "application/json")
    @PreAuthorize("hasAnyRole('ROLE_RECEIVER', 'ROLE_SENDER') AND (checkParam('ownerAccessSharePermissionChecker') OR checkParam('accessDeliveryOfDeliverySharePermissionChecker'))")
    @Transactional
    public DRAVANIXMailStatusWrapper checkStatus(@PathVariable String mailUuid) throws ReadShareMembersException {

        // Assert.notNull stops the request here when the logged-in user has no membership, before
        // the mapping step would have to handle null.
        IShareMembership sm = this.shareManager.findShareMembershipByShareByLoggedInUser(mailUuid);
        Assert.notNull(sm, "User must have membership to Mail!");
        MailStatusREST status = this.getAssembler().map(sm, MailStatusREST.class);
        boolean access = this.deliveryManager.hasLoggedInUserAccessToShare(mailUuid);
        status.setAccess(access);

        // The denial reason is looked up only when access is false, so a status that grants access
        // carries no reason.
        if (!access) {
            status.setAccessDeniedReason(this.deliveryManager.getAccessDeniedReasonForShareAndLoggedInUser(mailUuid));
        }
        return new MailStatusRESTWrapper(status);
    }

    /**
     * The owner of the share deletes the whole share. Any other permitted user deletes only their
     * own delivery from it, and the share stays in place for the others.
     */
    @DeleteMapping("/{mailUuid}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("hasAnyRole('ROLE_SENDER', 'ROLE_RECEIVER') AND (checkParam('ownerAccessSharePermissionChecker') OR checkParam('accessDeliveryOfDeliverySharePermissionChecker'))")
    @Transactional
    public void deleteMail(@PathVariable String mailUuid) {
        IDeliveryShare deliveryShare = shareManager.findDeliveryShare(mailUuid);
        // A share that cannot be found also takes the else branch, so deletion falls back to the
        // logged-in user's delivery for that uuid.
        if (deliveryShare != null && shareManager.isUserOwnerOfShare(deliveryShare.getName(), accountService.findLoggedInUser().getUuid())) {
            shareManager.deleteDeliveryShare(deliveryShare);
        } else {
            IDelivery delivery = deliveryManager.findDeliveryFromShareByLoggedInUser(mailUuid);
            deliveryNoCycleManager.deleteDelivery(delivery);
        }
    }

    /**
     * Marks the download of this mail as committed for the logged-in user. The browser name parsed
     * from the request is passed along with the uuid.
     */
    @PostMapping(value = "/{mailUuid}/download/commit", produces = "application/json")
    @PreAuthorize("hasAnyRole('ROLE_RECEIVER', 'ROLE_SENDER') AND (checkParam('ownerAccessSharePermissionChecker') OR checkParam('accessDeliveryOfDeliverySharePermissionChecker') OR checkParam('accessNodeGloballyAvailablePermissionChecker'))")
    @Transactional
    public void forceCommitDownload(@PathVariable("mailUuid") String uuid, HttpServletRequest servletRequest) throws Exception {
        this.restDeliveryManager.commitDeliveryDownload(uuid, WebuiTools.getBrowserName(servletRequest));
    }

    /**
     * Forwards by share uuid. An empty uuid is rejected before any recipients are added.
     */
    @PostMapping(value = "/{mailUuid}/forward")
    @PreAuthorize("hasAnyRole('ROLE_RECEIVER', 'ROLE_SENDER') AND (checkParam('ownerAccessSharePermissionChecker') OR checkParam('accessNodeGloballyAvailablePermissionChecker'))")
    @Transactional
    public DRAVANIXMailWrapper forward(@PathVariable String mailUuid, @Validated @RequestBody MailForwardRESTWrapper mailForwardRESTWrapper) {
        Assert.notNullOrEmpty(mailUuid, "Mail uuid must not be empty!");

        return forwardMail(mailUuid, mailForwardRESTWrapper);
    }

    /**
     * Forwards by delivery uuid. It first resolves the share that contains the delivery and then
     * forwards that share, so the response describes the share.
     */
    @PostMapping("/delivery/{deliveryUuid}/forward")
    @PreAuthorize("hasAnyRole('ROLE_RECEIVER', 'ROLE_SENDER') AND (checkParam('ownerAccessDeliveryPermissionChecker') OR checkParam('accessDeliveryGloballyAvailablePermissionChecker'))")
    @Transactional
    public DRAVANIXMailWrapper forwardMailByDeliveryUuid(@PathVariable String deliveryUuid
            , @Validated @RequestBody MailForwardRESTWrapper forwardMailRestWrapper) {
        Assert.notNullOrEmpty(deliveryUuid, "Delivery uuid must not be empty!");

        IDeliveryShare deliveryShare = deliveryNoCycleManager.findDeliveryShareByDelivery(deliveryUuid);
        return forwardMail(deliveryShare.getUuid(), forwardMailRestWrapper);
    }

    /**
     * Adds the forward recipients as new deliveries to the share and returns the refreshed share
     * as seen by the logged-in user.
     */
    private DRAVANIXMailWrapper forwardMail(String mailUuid, MailForwardRESTWrapper mailForwardRESTWrapper) {

        String recipientsAddress = String.join(";", mailForwardRESTWrapper.getCommand().getRecipients());
        try {
            this.deliveryManager.deliver(mailUuid, recipientsAddress);
            if (log.isDebugEnabled()) {
                log.debug("Added recipient(s) '{}' to share [{}]", recipientsAddress, mailUuid);
            }
        } catch (final Exception e) {
            // Any failure while delivering is logged and rethrown as IllegalArgumentException with
            // the original as its cause, so no partial mail is returned.
            log.error("Can not add recipient(s) '{}' to share [{}]", recipientsAddress, mailUuid, e);
            throw new IllegalArgumentException("Can not add recipient(s) to share [" + mailUuid + "]", e);
        }

        // The share is loaded again after deliver. createSneakyMail lets a checked
        // MailAccessDeniedException through without this method declaring it.
        return new MailRESTWrapper(this.createSneakyMail(this.deliveryManager.findDeliveryShareByUuid(mailUuid)));
    }

    /**
     * Lists, for each recipient of the share, the times their downloads were committed. This is
     * reserved to senders who own the share or hold a delivery of it.
     */
    @GetMapping(value = "/{mailUuid}/downloads", produces = "application/json")
    @PreAuthorize("hasRole('ROLE_SENDER') AND (checkParam('ownerAccessSharePermissionChecker') OR checkParam('accessDeliveryOfDeliverySharePermissionChecker'))")
    @Transactional
    public DRAVANIXRecipientDownloadsListWrapper getDownloadTimes(@PathVariable String mailUuid) {
        IDeliveryShare share = this.shareManager.findDeliveryShare(mailUuid);
        List<IDeliveryInfo> infos = this.deliveryManager.createDeliveryInfos(share);
        List<RecipientDownloadsREST> downloadsPerRecipient = new ArrayList<>();
        for (IDeliveryInfo info : infos) {
            ITransferEndpoint recipient = info.getDelivery().getRecipient();
            // Deliveries without a recipient are skipped; send treats the recipient-less delivery
            // of the sender as the owner's own one.
            if (recipient == null) {
                continue;
            }
            String address = recipient.getAddress();
            // Only tickets whose state is at least 30 count, and each contributes its commit date
            // as epoch milliseconds. A recipient with no such ticket still appears with an empty
            // list.
            List<Long> downloads = info.getDownloadTickets().stream().filter(ticket -> ticket.getState() >= 30).map(ITransferTicket::getCommitDate).map(Date::getTime).toList();
            downloadsPerRecipient.add(new RecipientDownloadsREST(address, downloads));
        }
        return new RecipientDownloadsRESTListWrapper(downloadsPerRecipient);
    }

    /**
     * Returns a collection of downloadable delivery shares for the authenticated user
     *
     * @return a collection of downloadable delivery shares
     */
    @GetMapping("/inbox")
    @PreAuthorize("hasRole('ROLE_RECEIVER')")
    @Transactional
    public DRAVANIXMailListWrapper getInboxMails(@RequestParam(required = false, defaultValue = "false") boolean showDownloaded,
                                              @RequestParam(required = false, defaultValue = "0") int limit,
                                              @RequestParam(required = false, defaultValue = "true") boolean loadDownloadableOnly) {
        // The query bounds are chosen from the flags. showDownloaded true gives 20 as the lower
        // bound and false gives 10. loadDownloadableOnly true gives 27 as the upper bound and
        // false passes 0.
        int stateGreaterThan = showDownloaded ? 20 : 10;
        int stateLessThan = loadDownloadableOnly ? 27 : 0;
        // A limit of 0, the default, means no limit. The first page is always fetched, sorted by
        // uuid in descending order.
        if (limit == 0) {
            limit = Integer.MAX_VALUE;
        }
        // Each share goes through createSneakyMail, so every entry carries the logged-in user's
        // view of From, Bcc and size. The cast narrows MailREST to the DRAVANIXMail interface the
        // list wrapper takes.
        List<DRAVANIXMail> mails = deliveryManager.findPageOfDeliverySharesByStateAndDeliveryStateForLoggedInUser(0, limit, "uuid", "desc", stateGreaterThan, stateLessThan).stream().map(this::createSneakyMail).map(DRAVANIXMail.class::cast).toList();
        return new MailRESTListWrapper(mails);
    }

    /**
     * Unlike the list endpoints, this uses the checked createMail, so a user without a delivery in
     * the share gets MailAccessDeniedException.
     */
    @GetMapping(value = "/{mailUuid}", produces = "application/json")
    @PreAuthorize("hasAnyRole('ROLE_RECEIVER', 'ROLE_SENDER') AND (checkParam('ownerAccessSharePermissionChecker') OR checkParam('accessDeliveryOfDeliverySharePermissionChecker') OR checkParam('accessNodeGloballyAvailablePermissionChecker'))")
    @Transactional()
    public DRAVANIXMailWrapper getMail(@PathVariable("mailUuid") String uuid) throws MailAccessDeniedException {
        final IDeliveryShare deliveryShare = deliveryManager.findDeliveryShareByUuid(uuid);
        return new MailRESTWrapper(createMail(deliveryShare));
    }

    /**
     * Returns the mail that holds one delivery. Access is decided by the
     * mailApiAuthorizationService bean for the uuid rather than by the permission checkers.
     */
    @GetMapping(value = "/delivery/{uuid}", produces = "application/json")
    @PreAuthorize("@mailApiAuthorizationService.hasUserAccessToMail(authentication, #uuid)")
    @Transactional
    public MailRESTWrapper getMailByDeliveryUuid(@Param("uuid") @PathVariable final String uuid) {
        final IDelivery delivery = deliveryNoCycleManager.findDeliveryByUuid(uuid);
        // An unknown delivery uuid fails with IllegalArgumentException before any share lookup.
        if (delivery == null) {
            throw new IllegalArgumentException("No delivery could be found for given uuid [%s]!".formatted(uuid));
        }
        // Both branches build the mail from the delivery's share together with this delivery. The
        // fallback runs when the share is not at security level 0 or was not found, and it looks
        // the share up again.
        return fromLevel1Delivery(delivery).orElseGet(() ->
                new MailRESTWrapper(this.createSneakyMail(deliveryNoCycleManager.findDeliveryShareByDelivery(uuid), delivery)));
    }

    /**
     * Lets an anonymous caller obtain the uuid of the delivery for a given share and email
     * address, and creates that delivery on a level 0 share when none exists yet. This endpoint is
     * not transactional.
     */
    @PostMapping(value = "/registerAnonymousDownload")
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public Optional<DeliveryRESTWrapper> registerDownloadByDelivery(@Validated @RequestBody RegisterMailRESTWrapper registerMailRESTWrapper, HttpServletResponse response) {

        String sharedUuid = registerMailRESTWrapper.getRegisterMail().getUuid();
        int shareSecurityLevel = deliveryService.findSecurityLevelOfDeliveryShare(sharedUuid);
        String newRecipient = registerMailRESTWrapper.getRegisterMail().getMail();
        IUser user;
        String deliveryUUID = null;

        final EmailValidator emailValidator = EmailValidator.getInstance();
        // The address is validated with Commons Validator before the security level is checked, so
        // a bad address is reported even for an unknown share.
        if (!emailValidator.isValid(newRecipient)) {
            throw new IllegalArgumentException("Not a valid email address [" + newRecipient + "]");
        }

        // An invalid security level is read as a share that does not exist.
        if (SecurityUtil.isInvalidSecurityLevel(shareSecurityLevel)) {
            throw new IllegalArgumentException("Can not find requested delivery share [" + sharedUuid + "]");
        }
        //Search for user Existing?
        user = userService.findUserByEmail(newRecipient);
        // Only a known user can already have a delivery, so for an unknown address deliveryUUID
        // stays null here.
        if (user != null) {
            // Find delivery for user
            deliveryUUID = deliveryService.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(sharedUuid, user);
        }

        // create new delivery for Level 1 Share
        if (deliveryUUID == null && shareSecurityLevel == 0) {
            // A new delivery is created only for a share at security level 0 with no delivery for
            // this address. Any exception from deliver or the user lookup becomes an
            // IllegalArgumentException without the original cause.
            try {

                //create new User
                deliveryService.deliver(sharedUuid, newRecipient);
                user = userService.findUserByEmail(newRecipient);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Can not create delivery for [" + sharedUuid + " and " + newRecipient + "]");
            }

            log.debug("Added recipient '{}' to share [{}]", newRecipient, sharedUuid);
            // After deliver the user must exist; Assert stops the request otherwise, before its
            // address is logged.
            Assert.notNull(user, "It is not possible to deliver for: " + newRecipient);
            log.info("Redirecting to level 1 delivery. Recipient '{}' for delivery share [{}] not yet registered in system", user.getAddress(), sharedUuid);

        }

        // The second lookup picks up a delivery just created in the level 0 branch. When it still
        // finds nothing, the request fails below.
        if (deliveryUUID == null) {
            deliveryUUID = deliveryService.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(sharedUuid, user);
        }
        if (deliveryUUID == null) {
            throw new IllegalArgumentException("unable to load delivery for [" + sharedUuid + "] and " + newRecipient);
        }
        final String finalDeliveryUUID = deliveryUUID;
        // The response carries only the uuid. DRAVANIXDelivery is implemented by a lambda, so it
        // has a single abstract method, and the intersection cast with Serializable makes the
        // lambda serializable.
        return Optional.of(new DeliveryRESTWrapper((DRAVANIXDelivery & Serializable) () -> finalDeliveryUUID));

    }

    /**
     * Returns a mail only when the delivery's share exists and has security level 0; otherwise it
     * returns empty so that the caller can fall back.
     */
    private Optional<MailRESTWrapper> fromLevel1Delivery(@NonNull final IDelivery delivery) {
        final IDeliveryShare deliveryShare = deliveryNoCycleManager.findDeliveryShareByDelivery(delivery.getUuid());
        return deliveryShare != null && deliveryShare.getSecurityLevel() == 0 ?
                Optional.of(new MailRESTWrapper(this.createSneakyMail(deliveryShare, delivery))) : Optional.empty();
    }

    /**
     * Builds the mail from the logged-in user's delivery in the share, which may be null and is
     * then resolved by the two-argument createMail.
     */
    private MailREST createMail(IDeliveryShare deliveryShare) throws MailAccessDeniedException {
        return createMail(deliveryShare, this.deliveryManager.findDeliveryFromShareByLoggedInUser(deliveryShare.getUuid()));
    }

    @SneakyThrows
    private MailREST createSneakyMail(IDeliveryShare deliveryShare) {
        return createSneakyMail(deliveryShare, this.deliveryManager.findDeliveryFromShareByLoggedInUser(deliveryShare.getUuid()));
    }

    @SneakyThrows
    private MailREST createSneakyMail(IDeliveryShare deliveryShare, IDelivery delivery) {
        return createMail(deliveryShare, delivery);
    }

    /**
     * Maps the share and fills in the viewer-specific fields. The sender address goes into From,
     * owners see all recipients in Bcc while others see only themselves, and the total size and
     * original recipients are added.
     */
    private MailREST createMail(IDeliveryShare deliveryShare, IDelivery delivery) throws MailAccessDeniedException {
        MailREST mail = this.getAssembler().map(deliveryShare, MailREST.class);

        // The disclaimer flag is set only when a delivery was passed in; the fallback branch
        // leaves the mapped value unchanged.
        if (delivery != null) {
            mail.setDisclaimerAcceptanceRequired(this.downloadManager.isDisclaimerAcceptanceRequired(delivery.getUuid()));
        } else {
            // Without a delivery the user must be the sender of one in this share; for example, an
            // owner without a recipient delivery is found here. If none is found,
            // MailAccessDeniedException names the user.
            final var currentUser = this.securityManager.findLoggedInUser();
            delivery = this.deliveryManager.findDeliveryByDeliveryShareUuidAndSender(deliveryShare.getUuid(), currentUser);
            if (delivery == null) {
                final String username = currentUser.getAddress();
                throw new MailAccessDeniedException(username, "The Logged in User " + username + " does not have permission to access this Mail");
            }
        }

        ISender sender = delivery.getSender();


        // A delivery without a sender leaves From as the assembler mapped it.
        if (sender != null) {
            mail.setFrom(sender.getAddress());
        }

        IUser loggedInUser = this.securityManager.findLoggedInUser();
        // The owner is identified by comparing the logged-in user's uuid with the uuid of the
        // share owner's member.
        if (loggedInUser.getUuid().equals(deliveryShare.getOwner().getShareMember().getUuid())) {
            //The owner is supplied with the full list of Bcc Recipients
            mail.setBccRecipients(deliveryShare.getDeliveries().stream().map(IDelivery::getRecipient).filter(Objects::nonNull).map(ITransferEndpoint::getAddress).toList());
        } else {
            mail.setBccRecipients(List.of(loggedInUser.getAddress()));
        }


        mail.setTotalSize(this.shareManager.findTotalSizeOfShare(deliveryShare));
        mail.setOriginalRecipients(findOriginalRecipientsByDeliveryShare(deliveryShare));
        return mail;
    }

    /**
     * Original recipients are returned only when an InboxForwardingIfAllowed bean is present and
     * allows the currently authenticated user. No authenticated user counts as not allowed.
     */
    private List<String> findOriginalRecipientsByDeliveryShare(IDeliveryShare deliveryShare) {

        if (inboxForwardingIfAllowedOptional.isPresent()) {

            Boolean isAllowed = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated().map(
                    inboxForwardingIfAllowedOptional.get()::isAllowedForUser).orElse(false);

            if (Boolean.TRUE.equals(isAllowed)) {
                return deliveryShareRepository.findOriginalRecipientsByDeliveryShareId(deliveryShare.getUuid());
            }

        }
        return Collections.emptyList();
    }

    /**
     * Returns a collection of owned delivery shares for the authenticated user
     *
     * @return a collection of owned delivery shares
     */
    @GetMapping("/outbox")
    @PreAuthorize("hasRole('ROLE_SENDER')")
    @Transactional
    public DRAVANIXMailListWrapper getOutboxMails(@RequestParam(required = false, defaultValue = "0") int limit
            , @RequestParam(required = false, defaultValue = "true") boolean loadDownloadableOnly) {
        // The lower state bound for owned shares is fixed at 45. A limit of 0 again means no
        // limit, and the first page is fetched sorted by uuid in descending order.
        int stateGreaterThan = 45;
        if (limit == 0) {
            limit = Integer.MAX_VALUE;
        }
        // When loadDownloadableOnly is true, shares whose state is 26 or lower are dropped after
        // the page is fetched, so fewer than limit mails can be returned.
        List<DRAVANIXMail> mails = deliveryManager.findPageOfDeliverySharesOwnedByLoggedInUser(0, limit, "uuid", "desc", stateGreaterThan).stream()
                .filter(share -> !loadDownloadableOnly || share.getState() > 26)
                .map(this::createSneakyMail).map(DRAVANIXMail.class::cast).toList();
        return new MailRESTListWrapper(mails);
    }

    /**
     * Returns the recipients of the share who require two-factor authentication, each mapped to
     * UserREST. Only the owning sender may call it.
     */
    @ResponseBody
    @GetMapping(value = "/{mailUuid}/tfarecipients", produces = "application/json")
    @PreAuthorize("hasRole('ROLE_SENDER') AND (checkParam('ownerAccessSharePermissionChecker'))")
    public DRAVANIXUserListWrapper getRecipientsWhoRequireTfaForMail(@PathVariable("mailUuid") String uuid) {
        List<UserREST> tfaRecipients = securityManager.findRecipientsWhoRequireTfaForDeliveryShare(uuid).stream()
                .map(tfaRecipient -> getAssembler().map(tfaRecipient, UserREST.class))
                .collect(Collectors.toList());
        return new UserRESTListWrapper(tfaRecipients);
    }

    @InitBinder("mailForwardRESTWrapper")
    protected void initBinderMailForwardRESTWrapper(final WebDataBinder binder) {
        binder.addValidators(mailForwardRESTWrapperValidator);
    }

    /**
     * Endpoint to register a new Mail
     * On creation of a new secuForm Instance, the recipients and the subject have to be valid for
     * the secuForm.
     * One can deliver mails in the same way without creating a secuform or submitbox instance.
     *
     * @param mailRESTWrapper The mail to register
     * @return a Mail object for the created Mail
     * @throws Exception thrown if processing of delivery fails
     */
    @PostMapping(produces = "application/json", consumes = "application/json")
    @PreAuthorize("(hasAnyRole('ROLE_SENDER', 'ROLE_SUBMITTER') AND checkParam('isNoneSubmitBoxSecuFormSubmittingSessionPermissionChecker')) OR (checkParam('isSecuFormFromSubmittingSessionPermissionChecker') OR checkParam('isSubmitBoxSecuFormSubmittingSessionPermissionChecker'))")
    @Transactional
    public DRAVANIXMailWrapper registerMail(@RequestBody @Validated MailRESTWrapper mailRESTWrapper) throws Exception {

        // Creates a share in one of three ways chosen by the mail type and returns the mapped
        // share, or an error entry when no share was created.
        DRAVANIXMail mail = mailRESTWrapper.getMail();
        Long expirationPeriod = mail.getExpirationPeriod();
        // The expiration defaults to the maximum from ShareExpirationInformer. A period sent by
        // the client is in milliseconds and is converted to days with DateTimeUtil.millisToDays.
        int expirationTimeInDays = shareExpirationInformer.getMaxExpirationTimeInDays(Optional.empty());
        if (expirationPeriod != null) {
            expirationTimeInDays = DateTimeUtil.millisToDays(expirationPeriod);
        }

        DRAVANIXMail.MailType mailType = mail.getType();
        IDeliveryShare share;
        // A null type makes the enum switch throw NullPointerException. Any type other than
        // SECUFORM or SUBMITBOX takes the default branch.
        switch (mailType) {
            case SECUFORM -> {
                log.debug("Handling secuform delivery");
                // Recipients and subject are checked against the form before anything is created,
                // and the share takes the form's security level instead of the client's.
                final ISecuForm secuForm = this.secuFormManager.getSecuFormByUuid(mail.getSecuFormIdentifier());
                final String recipientsAddressCommaSeparated = ensureValidSecuFormRecipients(secuForm, mail);
                final String subject = ensureValidSecuFormSubject(secuForm, mail);

                // The casts below assume that createDelivery returns a SecuFormShare when its last
                // argument is true.
                share = restDeliveryManager.createDelivery(subject, mail.getBody()
                        , secuForm.getSecurityLevel(), recipientsAddressCommaSeparated
                        , expirationTimeInDays, true);
                ((SecuFormShare) share).setSecuForm(secuForm);

                List<String> submittersEmails = mailRESTWrapper.getMail().getSubmitterEmails();
                ((SecuFormShare) share).setSubmitter(retrieveValidSubmitterEmails(submittersEmails));
                // The form and submitters are set after the share has been created, so the share
                // is saved explicitly for them to be stored.
                deliveryShareRepository.save(((SecuFormShare) share));
            }
            case SUBMITBOX -> {
                log.debug("Handling submitBox delivery");
                // A submit share is created for the form identifier, and its deliveries are then
                // registered with the mail's subject and body; the expiration is not used in this
                // branch.
                String submitShareUuid = this.submitManager.createSubmitShare(mail.getSecuFormIdentifier());
                share = this.deliveryManager.registerDeliveries(submitShareUuid, mail.getSubject(), mail.getBody());
            }
            default -> {
                // The Bcc list is joined with semicolons for createDelivery, and the
                // client-supplied security level is used.
                final String bccRecipients = StringUtil.convertListToString(mail.getBccRecipients(), ";");
                share = restDeliveryManager.createDelivery(mail.getSubject(), mail.getBody()
                        , mail.getSecurityLevel(), bccRecipients, expirationTimeInDays, false);
            }
        }

        MailRESTWrapper mailRESTWrapperResponse = new MailRESTWrapper();
        if (share != null) {
            MailREST assembledMail = this.getAssembler().map(share, MailREST.class);
            assembledMail.setTotalSize(this.deliveryManager.getTotalSizeOfDeliveryShare(share));
            // The form identifier from the request is echoed for every type, including plain
            // mails.
            assembledMail.setSecuFormIdentifier(mail.getSecuFormIdentifier());
            mailRESTWrapperResponse.setMail(assembledMail);
        } else {
            final ErrorREST errorREST = new ErrorREST();
            errorREST.setMessage("SecuForm delivery can not be send, the requested secuform does not exist");
            mailRESTWrapperResponse.setError(errorREST);
        }
        return mailRESTWrapperResponse;
    }

    /**
     * Keeps valid addresses in their original order and cuts them off at MAX_NUMBER_OF_SUBMITTERS.
     * For example, 120 entries with 5 invalid ones give 100 kept, and the warning is logged.
     */
    private List<String> retrieveValidSubmitterEmails(List<String> submittersEmails) {
        final var validEmails = submittersEmails.stream()
                .filter(EmailValidator.getInstance()::isValid)
                .limit(MAX_NUMBER_OF_SUBMITTERS).toList();
        if (validEmails.size() != submittersEmails.size()) {
            log.warn("Too many submitters and/or not-valid emails, restricting to maximal number ({}) and/or valid ones", MAX_NUMBER_OF_SUBMITTERS);
        }
        return validEmails;
    }

    /**
     * Every Bcc recipient must be accepted by the form. A single rejected one fails the whole
     * request with AccessDeniedException, and the invalid addresses are logged.
     */
    private String ensureValidSecuFormRecipients(final ISecuForm secuForm, final DRAVANIXMail mail) {
        final var invalidRecipients = mail.getBccRecipients().stream().filter(Predicate.not(secuForm::isValidRecipient)).collect(Collectors.toSet());
        if (!invalidRecipients.isEmpty()) {
            log.error("Received invalid recipients '{}' from client for SecuForm with uuid [{}]!", invalidRecipients.stream().reduce("", (result, next) -> result.concat(", ").concat(next)), secuForm.getUuid());
            throw new AccessDeniedException("Received invalid recipients for SecuForm!");
        }
        // The result is semicolon separated, the same format the default branch of registerMail
        // passes to createDelivery.
        return String.join(";", mail.getBccRecipients());
    }

    private String ensureValidSecuFormSubject(final ISecuForm secuForm, final DRAVANIXMail mail) {
        final var subject = mail.getSubject();
        // The subject must be accepted by the form; otherwise the request fails with
        // AccessDeniedException, as for recipients.
        if (!secuForm.isValidSubject(subject)) {
            log.error("Received invalid subject '{}' from client for SecuForm with uuid [{}]!", subject, secuForm.getUuid());
            throw new AccessDeniedException("Received invalid subject for SecuForm!");
        }
        return subject;
    }

    /**
     * Sends the share. Pending uploads are committed, the share may be rejected when it has no
     * files, the deliveries are made, and the mapped share is returned with the owner's delivery
     * uuid and the total size.
     */
    protected DRAVANIXMailWrapper send(String mailUuid, boolean suppressServerNotification, boolean rejectDeliveriesWithoutAttachmentWhenDisallowed) throws Exception {
        IDeliveryShare deliveryShare = this.deliveryManager.findDeliveryShareByUuid(mailUuid);

        // Uploads are committed before the children are listed, so the empty-share check sees the
        // share after the commit.
        commitUploadTickets(deliveryShare.getUuid());

        List<?> children = shareManager.findChildren(deliveryShare.getUuid());
        // A share without children is rejected only when the caller asks for it and the
        // configuration does not allow deliveries without files.
        if (rejectDeliveriesWithoutAttachmentWhenDisallowed && children.size() == 0 && !allowDeliveriesWithoutFiles) {
            throw new DeliveriesWithoutFilesDisallowedException("Creating deliveries without attachments is disabled by configuration.");
        }


        // suppressServerNotification is passed through to the delivery manager with the mail uuid.
        Set<IDelivery> deliveries = this.deliveryManager.deliver(mailUuid, suppressServerNotification);
        // Find the delivery of the logged in sender without recipient: his own one
        IUser sender = this.securityManager.findLoggedInUser();
        Assert.notNull(sender, "User must be logged in to perform send!");
        IDelivery ownerDelivery = null;
        if (deliveries != null) {
            final String senderUuid = sender.getUuid();
            // The owner's delivery is the one without a recipient whose sender uuid matches the
            // logged-in user, compared ignoring case. When none exists, the response has no owner
            // delivery uuid.
            ownerDelivery = deliveries.stream().filter(d -> d.getRecipient() == null && senderUuid.equalsIgnoreCase(d.getSender().getUuid())).findFirst().orElse(null);
        }

        MailREST mail = this.getAssembler().map(deliveryShare, MailREST.class);

        // Append additional ownerDeliveryUuid info
        if (ownerDelivery != null)
            mail.setOwnerDeliveryUuid(ownerDelivery.getUuid());

        // Append the total size of the delivery share
        mail.setTotalSize(deliveryManager.getTotalSizeOfDeliveryShare(deliveryShare));

        MailRESTWrapper wrapper = new MailRESTWrapper(mail);
        return wrapper;
    }

    /**
     * Commits every upload ticket that targets the share folder and has a state below 30. An
     * exception from commitUpload stops the loop and leaves the remaining tickets uncommitted.
     */
    private void commitUploadTickets(String deliveryShareUuid) throws TransferException {
        var uploadTickets = this.uploadTicketRepository.findAllByTargetFolderUuidAndStateLessThan(deliveryShareUuid, 30);
        for (IUploadTicket uploadTicket : uploadTickets) {

            // Submit tickets are raised to state 8 before they are committed
            if (uploadTicket instanceof SubmitTicket) {
                // Submit tickets below state 8 are raised to 8 before their commit; other tickets
                // are committed in their current state.
                SubmitTicket submitTicket = (SubmitTicket) uploadTicket;
                if (submitTicket.getState() < 8) {
                    submitTicket.setState(8);
                }
            }

            this.uploadManager.commitUpload(uploadTicket.getUuid());
        }
    }

    /**
     * This variant never rejects a share without files, whatever the configuration says.
     */
    @PostMapping(value = "/{mailUuid}/send", produces = "application/json")
    @PreAuthorize("(hasRole('ROLE_SENDER') AND checkParam('ownerAccessSharePermissionChecker')) OR (hasRole('ROLE_SUBMITTER') AND checkParam('accessSubmitSharePermissionChecker')) OR (checkParam('isShareForSecuFormFromSubmittingSessionPermissionChecker') OR checkParam('isShareForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @Transactional
    public DRAVANIXMailWrapper sendMail(@PathVariable String mailUuid, @RequestParam(value = "suppressNotification", required = false, defaultValue = "false") boolean suppressServerNotification) throws Exception {
        return send(mailUuid, suppressServerNotification, false);
    }

    /**
     * Sends with options from the request body. A share without files is rejected only for Outlook
     * add-in clients, depending on their version and the configured one.
     */
    @PostMapping(value = "/{mailUuid}/sendMail", produces = "application/json")
    @PreAuthorize(" (hasRole('ROLE_SENDER') AND checkParam('ownerAccessSharePermissionChecker'))  OR (hasRole('ROLE_SUBMITTER') AND checkParam('accessSubmitSharePermissionChecker'))")
    @Transactional
    public DRAVANIXMailWrapper sendMail(@PathVariable String mailUuid, @RequestBody MailSendRESTWrapper mailSendRestWrapper, @RequestHeader(value = "User-Agent") String userAgent) throws Exception {
        // The User-Agent header is required by the mapping, so a request without it fails before
        // this method runs.
        boolean suppressNotification = mailSendRestWrapper.getMailSend().isSuppressNotification();

        boolean rejectDeliveriesWithoutAttachment = false;

        try {
            // The flag is true only when the add-in is detected and cmpVersions of the configured
            // version against the client's version returns zero or less. Any exception while
            // parsing leaves the flag false.
            rejectDeliveriesWithoutAttachment =
                    WebuiTools.isOutlookAddIn(userAgent)
                            && OutlookUtil.cmpVersions(
                            allowDeliveriesWithoutFilesOutlookVersion,
                            OutlookUtil.extractOTLVersion(userAgent)) <= 0;
        } catch (Exception e) {
            // an unparsable user agent keeps the default
        }

        return send(mailUuid, suppressNotification, rejectDeliveriesWithoutAttachment);
    }

    @Autowired
    public void setAccountService(@Qualifier("accountService") IAccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * Overrides the value injected from dravanix.delivery.allow.no.files.
     */
    public void setAllowDeliveriesWithoutFiles(boolean allowDeliveriesWithoutFiles) {
        this.allowDeliveriesWithoutFiles = allowDeliveriesWithoutFiles;
    }

    /**
     * Overrides the value injected from dravanix.delivery.allow.no.files.outlook.version.
     */
    public void setAllowDeliveriesWithoutFilesOutlookVersion(String allowDeliveriesWithoutFilesOutlookVersion) {
        this.allowDeliveriesWithoutFilesOutlookVersion = allowDeliveriesWithoutFilesOutlookVersion;
    }

    @Autowired
    @PreAuthorize("denyAll")
    protected void setDeliveryManager(IDeliveryManager deliveryManager) {
        this.deliveryManager = deliveryManager;
    }

    @Autowired
    @PreAuthorize("denyAll")
    protected void setDeliveryNoCycleManager(IDeliveryNoCycleManager deliveryNoCycleManager) {
        this.deliveryNoCycleManager = deliveryNoCycleManager;
    }

    @Autowired
    public void setDeliveryService(@Qualifier("deliveryService") IDeliveryService deliveryService) {
        this.deliveryService = deliveryService;
    }

    @Autowired
    public void setDeliveryShareRepository(final IDeliveryShareRepository deliveryShareRepository) {
        this.deliveryShareRepository = deliveryShareRepository;
    }

    @Autowired
    public void setDownloadManager(@Qualifier("downloadManager") IDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Autowired
    public void setFindCurrentlyAuthenticatedService(final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService) {
        this.findCurrentlyAuthenticatedService = findCurrentlyAuthenticatedService;
    }

    /**
     * With no InboxForwardingIfAllowed bean, Spring supplies Optional.empty(), and
     * findOriginalRecipientsByDeliveryShare then returns an empty list.
     */
    @Autowired(required = false)
    public void setInboxForwardingIfAllowedOptional(Optional<InboxForwardingIfAllowed> inboxForwardingIfAllowedOptional) {
        this.inboxForwardingIfAllowedOptional = inboxForwardingIfAllowedOptional;
    }

    @Autowired
    public void setRestDeliveryManager(RestDeliveryManager restDeliveryManager) {
        this.restDeliveryManager = restDeliveryManager;
    }

    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setShareExpirationInformer(ShareExpirationInformer shareExpirationInformer) {
        this.shareExpirationInformer = shareExpirationInformer;
    }

    @Autowired
    @PreAuthorize("denyAll")
    protected void setShareManager(IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setSubmitManager(@Qualifier("submitManager") ISubmitManager submitManager) {
        this.submitManager = submitManager;
    }

    @Autowired
    public void setUploadManager(@Qualifier("uploadManager") IUploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    @Autowired
    public void setUploadTicketRepository(IUploadTicketRepository uploadTicketRepository) {
        this.uploadTicketRepository = uploadTicketRepository;
    }

    @Autowired
    public void setUserService(@Qualifier("userService") IUserService userService) {
        this.userService = userService;
    }

    /**
     * Registers the deliveries of an existing share with the new subject and body and returns the
     * mapped share with its total size. An empty uuid is rejected first.
     */
    @PutMapping(produces = "application/json")
    @PreAuthorize("(hasRole('ROLE_SENDER') AND checkParam('ownerAccessSharePermissionChecker')) OR (hasRole('ROLE_SUBMITTER') AND checkParam('accessSubmitSharePermissionChecker'))")
    @Transactional
    public DRAVANIXMailWrapper updateMail(@RequestBody @Validated MailRESTWrapper mailRESTWrapper) throws NoRecipientsForShareAvailableException, RecipientNotAllowedException, InviteUserToShareException {

        DRAVANIXMail mail = mailRESTWrapper.getMail();
        String mailUuid = mail.getUuid();
        Assert.notNullOrEmpty(mailUuid, "Mail uuid must not be empty!");

        // The same registerDeliveries call completes a submit box share in registerMail; here it
        // receives the uuid sent by the client.
        IDeliveryShare deliveryShare = this.deliveryManager.registerDeliveries(mailUuid, mail.getSubject(), mail.getBody());

        MailREST assembledMail = this.getAssembler().map(deliveryShare, MailREST.class);

        assembledMail.setTotalSize(this.deliveryManager.getTotalSizeOfDeliveryShare(deliveryShare));
        MailRESTWrapper mailRESTWrapperResponse = new MailRESTWrapper(assembledMail);
        return mailRESTWrapperResponse;
    }

}
