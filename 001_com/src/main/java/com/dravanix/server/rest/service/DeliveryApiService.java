/*
 * Returns a delivered mail as JSON at /api/2/delivery/{uuid} to callers holding ROLE_ANONYMOUS.
 * The handler resolves the delivery for the logged-in user through GetDelivery and passes any
 * failure to the authentication failure handler. Otherwise it finds the delivery share and maps it
 * to MailREST. createMail then adds the disclaimer flag, sender, BCC list, total size and, where
 * inbox forwarding allows it, the original recipients. All collaborators arrive through setter
 * injection.
 */
package com.dravanix.server.rest.service;

import static java.lang.Boolean.TRUE;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.dto.rest.MailREST;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.exception.MailAccessDeniedException;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.ISender;
import com.dravanix.model.ITransferEndpoint;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.GetDelivery;
import com.dravanix.secumails.domain.delivery.infrastructure.rest.DeliveryRestAuthenticationFailureHandler;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingIfAllowed;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.download.IDownloadManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.rest.ApiService;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.repository.query.Param;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "deliveryApiService")
@RequestMapping(value = "/api/2/delivery")
@Log4j2
@NoArgsConstructor
public class DeliveryApiService extends ApiService {

	private ISecurityManager securityManager;
	private GetDelivery getDelivery;
	private IDownloadManager downloadManager;
	/**
	 * Injected as an Optional, so the forwarding rule may be absent. When it is,
	 * original-recipient lookup yields an empty list.
	 */
	private Optional<InboxForwardingIfAllowed> inboxForwardingIfAllowedOptional;
	private IDeliveryShareRepository deliveryShareRepository;
	private FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
	private DeliveryRestAuthenticationFailureHandler  deliveryRestAuthenticationFailureHandler;
	private IDeliveryManager deliveryManager;
	private IDeliveryNoCycleManager deliveryNoCycleManager;
	private IShareManager shareManager;

	/**
	 * If the lookup fails, the failure handler writes the response using the failure reason, and
	 * the method returns null. A share at security level 0 is mapped directly. For any other
	 * level, or when no share is found, the share is looked up by the path uuid and mapped the
	 * same way.
	 */
	@Transactional
	@GetMapping(value = "/{uuid}", produces = APPLICATION_JSON_VALUE)
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public MailRESTWrapper getMailByDeliveryUuid(@Param("uuid") @PathVariable String uuid, HttpServletResponse response) throws IOException {
		IUser user = securityManager.findLoggedInUser();

		Either<DeliveryError, IDelivery> deliveryResult = getDelivery.findDelivery(uuid, user);
		if (Result.hasFailed(deliveryResult)) {
			deliveryRestAuthenticationFailureHandler.handleDeliveryAuthenticationError(response, Result.getFailure(deliveryResult).getReason(), uuid);
			return null;
		}

		final var delivery = deliveryResult.get();
		return fromLevel1Delivery(delivery)
				.orElseGet(() -> new MailRESTWrapper(createSneakyMail(deliveryNoCycleManager.findDeliveryShareByDelivery(uuid), delivery)));
	}

	/**
	 * Lets the checked MailAccessDeniedException escape from the supplier and the ternary without
	 * a throws clause. Lombok rethrows it unchanged.
	 */
	@SneakyThrows
	private MailREST createSneakyMail(final IDeliveryShare deliveryShare, final IDelivery delivery) {
		return createMail(deliveryShare, delivery);
	}

	/**
	 * When a delivery is given, only the disclaimer flag needs looking up. Without one, a delivery
	 * must be found by the share UUID with the logged-in user as sender. Otherwise the method
	 * throws with that user's address.
	 */
	private MailREST createMail(final IDeliveryShare share, final IDelivery delivery) throws MailAccessDeniedException {
		MailREST mail = getAssembler().map(share, MailREST.class);

		IDelivery deliveryCopy = delivery;
		if (deliveryCopy != null) {
			mail.setDisclaimerAcceptanceRequired(downloadManager.isDisclaimerAcceptanceRequired(deliveryCopy.getUuid()));
		} else {
			IUser loggedInUser = securityManager.findLoggedInUser();
			deliveryCopy = deliveryManager.findDeliveryByDeliveryShareUuidAndSender(share.getUuid(), loggedInUser);
			if (deliveryCopy == null) {
				String userAddress = loggedInUser.getAddress();
				throw new MailAccessDeniedException(userAddress,
						"The Logged in User " + userAddress + " does not have permission to access this Mail");
			}
		}

		ISender sender = deliveryCopy.getSender();
		if (sender != null) {
			mail.setFrom(sender.getAddress());
		}
		// The share owner sees every recipient address as BCC, skipping deliveries that have no
		// recipient. Anyone else sees only their own address. Example: an owner viewing three
		// deliveries, one without a recipient, gets two addresses.
		IUser currentlyLoggedInUser = securityManager.findLoggedInUser();
		if (currentlyLoggedInUser.getUuid().equals(share.getOwner().getShareMember().getUuid())) {
			mail.setBccRecipients(share.getDeliveries().stream()
					.map(IDelivery::getRecipient)
					.filter(Objects::nonNull)
					.map(ITransferEndpoint::getAddress)
					.toList());
		} else {
			mail.setBccRecipients(List.of(currentlyLoggedInUser.getAddress()));
		}
		mail.setTotalSize(shareManager.findTotalSizeOfShare(share));
		mail.setOriginalRecipients(findOriginalRecipientsByDeliveryShare(share));
		return mail;
	}

	/**
	 * Original recipients are returned only when the rule bean exists, someone is authenticated
	 * and the rule allows that user. Every other case yields an empty list. equals(TRUE) compares
	 * without unboxing.
	 */
	private List<String> findOriginalRecipientsByDeliveryShare(IDeliveryShare deliveryShare) {
		if(inboxForwardingIfAllowedOptional.isPresent()) {
			InboxForwardingIfAllowed inboxForwardingIfAllowed = inboxForwardingIfAllowedOptional.get();
			Optional<SecutransferUser> authenticatedCurrently = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated();
			Boolean isAllowedForUser = authenticatedCurrently.map(inboxForwardingIfAllowed::isAllowedForUser).orElse(false);
			if(isAllowedForUser.equals(TRUE)) {
				return deliveryShareRepository.findOriginalRecipientsByDeliveryShareId(deliveryShare.getUuid());
			}
		}
		return Collections.emptyList();
	}

	private Optional<MailRESTWrapper> fromLevel1Delivery(@NonNull final IDelivery delivery) {
		IDeliveryShare share = deliveryNoCycleManager.findDeliveryShareByDelivery(delivery.getUuid());

		if(share != null){
			return share.getSecurityLevel() == 0
					? Optional.of(new MailRESTWrapper(createSneakyMail(share, delivery)))
					: Optional.empty();
		}
		return Optional.empty();
	}

	/**
	 * Not required, so the context can start without an InboxForwardingIfAllowed bean.
	 */
	@Autowired(required = false)
	public void setInboxForwardingIfAllowedOptional(Optional<InboxForwardingIfAllowed> inboxForwardingIfAllowedOptional) {
		this.inboxForwardingIfAllowedOptional = inboxForwardingIfAllowedOptional;
	}

	@Autowired
	public void setDeliveryShareRepository(IDeliveryShareRepository deliveryShareRepository) {
		this.deliveryShareRepository = deliveryShareRepository;
	}

	@Autowired
	public void setFindCurrentlyAuthenticatedService(FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService) {
		this.findCurrentlyAuthenticatedService = findCurrentlyAuthenticatedService;
	}

	@Autowired
	public void setDeliveryRestAuthenticationFailureHandler( DeliveryRestAuthenticationFailureHandler deliveryRestAuthenticationFailureHandler ) {
		this.deliveryRestAuthenticationFailureHandler = deliveryRestAuthenticationFailureHandler;
	}

	@Autowired
	public void setDownloadManager(@Qualifier("downloadManager") IDownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Autowired
	public void setGetDelivery(GetDelivery getDelivery) {
		this.getDelivery = getDelivery;
	}

	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	/**
	 * These three setters carry denyAll, so calls through Spring Security's method proxy are
	 * refused. Spring injects into the bean itself during startup.
	 */
	@Autowired
	@PreAuthorize("denyAll")
	protected void setDeliveryManager(final IDeliveryManager deliveryManager) {
		this.deliveryManager = deliveryManager;
	}

	@Autowired
	@PreAuthorize("denyAll")
	protected void setDeliveryNoCycleManager(final IDeliveryNoCycleManager deliveryNoCycleManager) {
		this.deliveryNoCycleManager = deliveryNoCycleManager;
	}

	@Autowired
	@PreAuthorize("denyAll")
	protected void setShareManager(final IShareManager shareManager) {
		this.shareManager = shareManager;
	}
}
