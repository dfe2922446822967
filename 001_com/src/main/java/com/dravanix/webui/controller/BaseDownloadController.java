package com.dravanix.webui.controller;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.service.IDeliveryNoCycleService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.IDownloadService;
import com.dravanix.service.IProcessService;
import com.dravanix.webui.util.LoginMessageUtil;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for all controllers providing download functionality.
 *
 */
@Log4j2
public abstract class BaseDownloadController {

	protected static final String DELIVERY_UUID_PARAM_NAME = "deliveryUuid";
	protected static final String ATTRIBUTE_REDIRECT = "redirect";

	@Autowired
	private IDeliveryService deliveryService;

	@Setter
	@Autowired
	private IDeliveryNoCycleService deliveryNoCycleService;

	@Autowired
	private IDownloadService downloadService;

	@Autowired
	private IProcessService processService;

	/**
	 * Extracts the delivery uuid from the given request. The value of the request parameter
	 * {@value #DELIVERY_UUID_PARAM_NAME} will be considered.
	 *
	 * @param request The incoming {@link HttpServletRequest request}
	 * @return The delivery uuid
	 */
	protected String extractDeliveryUuidFromRequest(HttpServletRequest request) {
		String deliveryUuid = request.getParameter(DELIVERY_UUID_PARAM_NAME);
		if (StringUtils.isEmpty(deliveryUuid)) {
			return null;
		}

		if (deliveryUuid.contains("?")) {
			deliveryUuid = deliveryUuid.substring(0, deliveryUuid.indexOf('?'));
		}

		return URLEncoder.encode(deliveryUuid, StandardCharsets.UTF_8);
	}

	/**
	 * Getter method for {@link #setDeliveryService(IDeliveryService) deliveryService} property.
	 *
	 * @return The {@link #setDeliveryService(IDeliveryService) deliveryService} property.
	 * @see #setDeliveryService(IDeliveryService)
	 */
	protected IDeliveryService getDeliveryService() {
		return deliveryService;
	}

	/**
	 * Getter method for {@link #setDeliveryNoCycleService(IDeliveryNoCycleService) deliveryNoCycleService} property.
	 *
	 * @return The {@link #setDeliveryNoCycleService(IDeliveryNoCycleService) deliveryNoCycleService} property.
	 * @see #setDeliveryNoCycleService(IDeliveryNoCycleService)
	 */
	protected IDeliveryNoCycleService getDeliveryNoCycleService() {
		return deliveryNoCycleService;
	}

	/**
	 * Setter method for {@link #getDeliveryService() deliveryService} property.
	 *
	 * @param deliveryService The {@link IDeliveryService DeliveryService} to be used
	 * @see #getDeliveryService()
	 */
	public void setDeliveryService(IDeliveryService deliveryService) {
		this.deliveryService = deliveryService;
	}

	/**
	 * Getter method for {@link #setDownloadService(IDownloadService) downloadService} property.
	 *
	 * @return The {@link #setDownloadService(IDownloadService) downloadService} property.
	 * @see #setDownloadService(IDownloadService)
	 */
	protected IDownloadService getDownloadService() {
		return downloadService;
	}

	/**
	 * Setter method for {@link #getDownloadService() downloadService} property.
	 *
	 * @param downloadService The {@link IDownloadService DownloadService} to be used
	 * @see #getDownloadService()
	 */
	public void setDownloadService(IDownloadService downloadService) {
		this.downloadService = downloadService;
	}

	/**
	 * Retrieves the security level of the Delivery specified in the given request.
	 *
	 * @param request The incoming {@link HttpServletRequest request}
	 * @return The security level of the Delivery
	 */
	protected int getSecurityLevelOfDelivery(HttpServletRequest request) {
		String deliveryUuid = extractDeliveryUuidFromRequest(request);
		return deliveryService.findSecurityLevelOfDeliveryShareByDelivery(deliveryUuid);
	}

	/**
	 * Determines whether authorization is required.
	 *
	 * @param request The incoming {@link HttpServletRequest request}
	 * @return <code>true</code> if authorization is required
	 */
	private boolean isAuthorizationRequired(HttpServletRequest request) {
		IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
		boolean isMemberOfRecipientRole = loggedInUser != null && loggedInUser.isMemberOfRole("ROLE_RECEIVER");
		boolean isAuthorizationRequired = getSecurityLevelOfDelivery(request) > 0;
		return isAuthorizationRequired && !isMemberOfRecipientRole;
	}

	/**
	 * Loads a the specified delivery. The delivery uuid is read from the
	 * given request. See {@link #extractDeliveryUuidFromRequest(HttpServletRequest)}
	 *
	 * @param request The incoming {@link HttpServletRequest request}
	 * @return the specified {@link IDelivery Delivery}
	 */
	protected IDelivery loadDelivery(HttpServletRequest request) {
		String deliveryUuid = extractDeliveryUuidFromRequest(request);
		return deliveryNoCycleService.findDeliveryByUuid(deliveryUuid);
	}

	/**
	 * Executes some pre-checks on the specified delivery and redirects to certain pages if necessary. This technique
	 * makes sure that no unauthorized user tries to download the protected ressource.
	 * <p>
	 * It is executed the following way:
	 * <ol>
	 * <li>Checks if the specified delivery is available. If not, the user will be redirected to the {@link #redirectToMsgPage(HttpServletRequest, HttpServletResponse) notFound message page}.</li>
	 * <li>Checks if the Delivery requires authorization. If so, an unregistered recipient will be redirected to the start process page (see {@link IProcessService}), otherwise to the login required download details page.</li>
	 * <li>If the specified delivery can not be loaded, the user will be redirected to the {@link #redirectToMsgPage(HttpServletRequest, HttpServletResponse) notFound message page}</li>
	 * </ol>
	 *
	 * @param request The incoming {@link HttpServletRequest request}
	 * @param response The incoming {@link HttpServletResponse response}
	 * @return The uuid of the specified delivery
	 */
	protected String preauthorizeDelivery(HttpServletRequest request, HttpServletResponse response) {
		// avoid caching
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 1);

		String deliveryUuid = extractDeliveryUuidFromRequest(request);
		if (!deliveryService.isDeliveryAvailable(deliveryUuid)) {
			log.warn("Can not preauthorize Delivery [{}]. Not found in System.", deliveryUuid);
			redirectToMsgPage(request, response);
			return null;
		}

		if (isAuthorizationRequired(request)) {
			boolean isRecipientNotRegistered = !deliveryService.isRecipientRegistered(deliveryUuid);
			int securityLevelOfDelivery = getSecurityLevelOfDelivery(request);
			if (isRecipientNotRegistered) {
				String processTicket;
				if (securityLevelOfDelivery >= 20) {
					processTicket = processService.createDownloadSignUpAndSecuPassActivationProcessTicket(deliveryUuid);
				} else {
					processTicket = processService.createDownloadSignUpProcessTicket(deliveryUuid);
				}
				redirectToPage(request, response, "/webui/startProcess.html?process=" + processTicket);
			} else {
				LoginMessageUtil.setMessage("authorizedDownload.loginRequired", request.getSession(false));
				redirectToPage(request, response, "/authorized-download/downloadDetails.html?deliveryUuid=" + deliveryUuid);
			}
			return null; // user is not authorized
		}

		IDelivery delivery = loadDelivery(request);

		if (delivery == null) {
			redirectToMsgPage(request, response);
			return null;
		}

		return deliveryUuid;
	}

	/**
	 * Redirects to the Message page. See {@link MessageController.Message#DELIVERY_NOT_FOUND}.
	 *
	 * @param request  The incoming {@link HttpServletRequest request}
	 * @param response The incoming {@link HttpServletResponse response}
	 */
	protected void redirectToMsgPage(HttpServletRequest request, HttpServletResponse response) {
		RedirectUtil.redirectToMessagePageWithoutRequestParameters(request, response,
				MessageController.Message.DELIVERY_NOT_FOUND, "/secumails/inbox");
	}

	/**
	 * Redirects the given request to the given target.
	 *
	 * @param request The incoming {@link HttpServletRequest request}
	 * @param response The incoming {@link HttpServletResponse response}
	 * @param target The target uri to redirect to
	 */
	protected void redirectToPage(HttpServletRequest request, HttpServletResponse response, String target) {
		RedirectUtil.redirectToPage(request, response, target);
	}

}
