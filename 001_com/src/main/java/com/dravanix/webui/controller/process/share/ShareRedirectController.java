package com.dravanix.webui.controller.process.share;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.user.IUserService;
import com.dravanix.util.Assert;
import com.dravanix.util.SecurityUtil;
import com.dravanix.util.ValidationUtil;
import com.dravanix.webui.form.RecipientFormBean;
import com.dravanix.webui.util.RedirectUtil;
import com.dravanix.webui.validation.ShareRedirectValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

/**
 * Entry point for share links. GET redirects logged-in or anonymous visitors. POST takes a
 * recipient address, adds it to a level-0 share if needed, and redirects to the delivery or to
 * sign-up.
 */
@Controller
@RequestMapping(value = "deliveryshare/shareRedirect.html")
@Log4j2
public class ShareRedirectController {

	/**
	 * Session key, under which the caught (if used) username (e.g. after a recipient redirect) is bound to the session.
	 */
	public static final String PREFILLED_USERNAME_SESSION_KEY = "prefilledLoginUsername";

	/**
	 * Model attribute name for binding the recipient object.
	 */
	public static final String MODEL_ATTRIBUTE_NAME = "recipientBean";

	private static final String MAIL_UUID_PARAM = "mail";

	private static final String SECLEVEL_PARAM = "level";

	private static final String OWNER_DELIVERY_PARAM = "owner";

	private IDeliveryService deliveryService;

	private IUserService userService;

	private ShareRedirectValidator shareRedirectValidator;

	private IConfigManager configManager;

	private IAccountService accountService;

	/**
	 * Adds a recipient to the share represented by the provided share UUID. Throws an exception in case no recipient was
	 * provided.
	 * 
	 * @param recipient The email address of the recipient
	 * @param shareUuid The UUID of a share.
	 */
	private void addRecipient(final String recipient, final String shareUuid) {
		// This check sits outside the try, so a missing or empty recipient is reported by Assert
		// itself. Failures from the delivery service are wrapped with the recipient and the share.
		Assert.notNullOrEmpty(recipient, "Recipient must not be null to deliver");
		try {
			deliveryService.deliver(shareUuid, recipient);
			log.debug("Added recipient '{}' to share [{}]", recipient, shareUuid);
		} catch (Exception e) {
			throw new IllegalStateException("Can not add recipient " + recipient + " to share " + shareUuid, e);
		}
	}

	/**
	 * Adds a recipient to the share represented by the provided share UUID. Throws an exception in case no recipient was
	 * provided.
	 * 
	 * @param recipientDTO Represents the recipient that is to be added.
	 * @param deliveryShareUuid The UUID of a share.
	 * @return The user found for the recipient's address.
	 */
	protected IUser deliver(@Validated @ModelAttribute(MODEL_ATTRIBUTE_NAME) RecipientFormBean recipientDTO,
			String deliveryShareUuid) {
		// Any failure, including the recipient check, is wrapped again here. The returned user is
		// null when no user exists for the address after delivering.
		try {
			addRecipient(recipientDTO.getAddress(), deliveryShareUuid);
			return userService.findUserByEmail(recipientDTO.getAddress());
		} catch (Exception e) {
			throw new IllegalStateException("Can not add recipient " + recipientDTO.getAddress() + " to share ["
					+ deliveryShareUuid + "]", e);
		}
	}

	/**
	 * Creates the recipient backing object from the request parameters.
	 * 
	 * @param deliveryShareUuid Phrases the UUID of the share to be opened
	 * @param ownerDeliveryUuid Identifies the delivery (if available) of the share's owner
	 * @param secLevel Integer value representing the security level from the share referenced by the provided UUID.
	 * @return A bean to back the recipient data.
	 */
	@ModelAttribute(MODEL_ATTRIBUTE_NAME)
	public RecipientFormBean formBackingObject(@RequestParam(MAIL_UUID_PARAM) String deliveryShareUuid,
			@RequestParam(name = OWNER_DELIVERY_PARAM, required = false) String ownerDeliveryUuid,
			@RequestParam(SECLEVEL_PARAM) String secLevel) throws UnsupportedEncodingException {
		log.debug("Creating recipient for: share [{}], owner delivery [{}], level [{}]", deliveryShareUuid,
				ownerDeliveryUuid, secLevel);
		// Only a valid share UUID yields a populated bean; anything else yields an empty bean
		// without a share UUID.
		if (ValidationUtil.isValidUUID(deliveryShareUuid)) {
			// the UUIDs may arrive URL-encoded
			deliveryShareUuid = URLDecoder.decode(deliveryShareUuid, StandardCharsets.UTF_8);
			// A missing owner parameter becomes an empty string, not null.
			ownerDeliveryUuid = URLDecoder.decode(Objects.toString(ownerDeliveryUuid, ""), StandardCharsets.UTF_8);
			// The address starts as null and is filled in by binding on POST. A non-numeric level
			// throws NumberFormatException, but only on this path.
			return new RecipientFormBean(null, deliveryShareUuid, ownerDeliveryUuid, Integer.parseInt(secLevel));
		}
		return new RecipientFormBean();
	}

	@InitBinder(MODEL_ATTRIBUTE_NAME)
	public void initBinder(WebDataBinder binder) {
		// This validator applies only to the recipient bean binder.
		binder.setValidator(shareRedirectValidator);
	}

	@PostMapping
	public ModelAndView onSubmit(@Validated @ModelAttribute(MODEL_ATTRIBUTE_NAME) RecipientFormBean recipientDTO,
			BindingResult bindingResult, HttpServletRequest request, HttpServletResponse response,
			ModelAndView modelAndView) {

		// On validation errors the same model is returned, with the binding result under "errors",
		// and no delivery is touched.
		if (bindingResult.hasErrors()) {
			modelAndView.addObject("errors", bindingResult);
			return modelAndView;
		} else {
			// retrieve and check for security level of share
			String deliveryShareUuid = recipientDTO.getDeliveryShareUuid();
			// The level is read from the service. The level request parameter is only used to
			// build the bean.
			int secLevel = deliveryService.findSecurityLevelOfDeliveryShare(deliveryShareUuid);
			if (SecurityUtil.isInvalidSecurityLevel(secLevel)) {
				throw new IllegalArgumentException("Can not find requested delivery share [" + deliveryShareUuid + "]");
			}
			// null if no user exists for the recipient's address
			IUser user = userService.findUserByEmail(recipientDTO.getAddress());
			// On a level-0 share, an unknown address is added as a recipient. The assert below
			// requires that delivering leaves a user findable by that address.
			if (user == null && secLevel == 0) {
				// add user as recipient
				user = deliver(recipientDTO, deliveryShareUuid);
				Assert.notNull(user, "It is not possible to deliver for: " + recipientDTO);
				log.info(
						"Redirecting to level 1 delivery. Recipient '{}' for delivery share [{}] not yet registered in system",
						user.getAddress(), deliveryShareUuid);
			}

			// look for delivery for current user and delivery share
			String deliveryUuid = deliveryService
					.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(deliveryShareUuid, user);

			if (deliveryUuid != null) {
				redirect(request, response, deliveryUuid, recipientDTO.getAddress());
			} else {
				// no delivery for user for current security level is found
				// if level is 0 and no delivery is found --> user must be added as recipient for level 0 share
				if (secLevel == 0) {
					// An existing user without a delivery on a level-0 share is added now, and the
					// lookup is repeated; it must then find a delivery.
					user = deliver(recipientDTO, deliveryShareUuid);
					Assert.notNull(user, "recipient for level1 delivery must be defined.");

					deliveryUuid = deliveryService
							.findDeliveryUuidByDeliveryShareUuidAndRecipientOrSender(deliveryShareUuid, user);
					Assert.notNull(deliveryUuid, "No delivery found for recipient, but this is mandatory here.");
					log.info(
							"Redirecting to level 1 delivery [{}]. Adding existing user '{}' as recipient for delivery share [{}]",
							deliveryUuid, user.getEmail(), deliveryShareUuid);
					redirect(request, response, deliveryUuid, recipientDTO.getAddress());
				} else {
					// Above level 0, recipients are never added here; an existing delivery is
					// required.
					throw new IllegalArgumentException("Can not redirect to share [" + deliveryShareUuid
							+ "] and user '" + recipientDTO.getAddress() + "'(level: " + secLevel + ").  No delivery was found.");
				}
			}
		}
		return modelAndView;
	}

	/**
	 * Enabled recipients and the share's sender go straight to the delivery. Everyone else is sent
	 * to the download sign-up.
	 */
	protected void redirect(HttpServletRequest request, HttpServletResponse response, String deliveryUuidForRecipient,
			String recipientAddress) {
		// if recipient is enabled or is the sender -> redirect to delivery
		if (deliveryService.isRecipientEnabled(deliveryUuidForRecipient)
				|| deliveryService.isSenderRecipient(deliveryUuidForRecipient, recipientAddress)) {
			redirectToDelivery(request, response, deliveryUuidForRecipient, recipientAddress);
		} else {
			// user is not registered yet, so redirect to sign up
			redirectToSignUp(request, response);
		}
	}

	@GetMapping
	public ModelAndView redirectLoggedInUser(HttpServletRequest request, HttpServletResponse response,
			@ModelAttribute(MODEL_ATTRIBUTE_NAME) RecipientFormBean recipientDTO, ModelAndView modelAndView) {
		// The bean comes from formBackingObject. An invalid share UUID in the query gives a null
		// share UUID here.
		String deliveryShareUuid = recipientDTO.getDeliveryShareUuid();
		IUser user = accountService.findLoggedInUser();
		IDelivery delivery = null;
		// if they are logged in, find delivery for deliveryShareUuid and logged in user
		if (!SecurityUtil.isAnonymousUser(user)) {
			// Deliveries are only looked up for logged-in users, so anonymous visitors always take
			// the branch below.
			delivery = deliveryService.findDeliveryFromShareByLoggedInUser(deliveryShareUuid);
		}
		int secLevel = deliveryService.findSecurityLevelOfDeliveryShare(deliveryShareUuid);
		// if exists -> redirect to delivery
		if (delivery != null && delivery.getRecipient() != null) {
			// A delivery without a recipient is treated like no delivery and falls through to the
			// anonymous or email-prompt path.
			redirect(request, response, delivery.getUuid(), delivery.getRecipient().getAddress());
		} else {
			// else if
			// * security level 0
			// * anonymous download is enabled
			// -> redirect the anonymous user to the download page
			if (secLevel == 0
					&& Boolean.TRUE.equals(configManager.findValueBoolean("dravanix.download.level.1.anonymous"))) {
				// Anonymous level-0 downloads all share the single "anonymoususer" account. Its
				// delivery on a share is created once and then reused.
				IUser anonymous = userService.findUserByUsername("anonymoususer");
				IDelivery anonymousDelivery = deliveryService
						.findDeliveryByDeliveryShareUuidAndRecipient(deliveryShareUuid, anonymous);
				if (anonymousDelivery == null) {
					// add recipient
					addRecipient(anonymous.getAddress(), deliveryShareUuid);
					anonymousDelivery = deliveryService
							.findDeliveryByDeliveryShareUuidAndRecipient(deliveryShareUuid, anonymous);
					Assert.notNull(anonymousDelivery,
							"No delivery found for anonymous recipient. Anonymous recipient could not be added to deliveryShare.");
				}

				// Null is returned because the response is already a redirect and no view is
				// rendered.
				RedirectUtil.redirectToPage(request, response, "/secumails/download?deliveryUuid=" + anonymousDelivery.getUuid());
				return null;

			} else {
				// Without anonymous access, or above level 0, the visitor is asked for an email
				// address for this share.
				RedirectUtil.redirectToPage(request, response, "/secumails/download-email-prompt/" + deliveryShareUuid);
				return null;
			}
		}
		return modelAndView;
	}

	/**
	 * Performs a redirect to the delivery page.
	 * 
	 * @param recipientAddress The recipient's email address
	 * @param deliveryUuid The UUID of the delivery to be presented
	 */
	private void redirectToDelivery(HttpServletRequest request, HttpServletResponse response, String deliveryUuid,
			String recipientAddress) {
		// store username of selected recipient in session, usable with PREFILLED_USERNAME_SESSION_KEY
		request.getSession().setAttribute(PREFILLED_USERNAME_SESSION_KEY, recipientAddress);
		// getSession() creates a session if none exists yet.
		redirectToDeliveryUrl(request, response, deliveryUuid);
	}

	private void redirectToDeliveryUrl(HttpServletRequest request, HttpServletResponse response, String deliveryUuid) {
		// A plain UUID contains only hex digits and hyphens, so encoding leaves it unchanged, e.g.
		// "/download/" followed by the UUID as is.
		RedirectUtil.redirectToPage(request, response,
				"/download/" + UriUtils.encodeQuery(deliveryUuid, StandardCharsets.UTF_8.name()));
	}

	private void redirectToSignUp(HttpServletRequest request, HttpServletResponse response) {
		RedirectUtil.redirectToPage(request, response, "/webui/process/download/downloadProcessSignUp.html");
	}

	@Autowired
	public void setAccountService(@Qualifier("accountService") IAccountService accountService) {
		this.accountService = accountService;
	}

	@Autowired
	public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

	@Autowired
	public void setDeliveryService(@Qualifier("deliveryService") IDeliveryService deliveryService) {
		this.deliveryService = deliveryService;
	}

	@Autowired
	public void setShareRedirectValidator(
			@Qualifier("shareRedirectValidator") ShareRedirectValidator shareRedirectValidator) {
		this.shareRedirectValidator = shareRedirectValidator;
	}

	@Autowired
	public void setUserService(@Qualifier("userService") IUserService userService) {
		this.userService = userService;
	}

}
