/*
 * Serves and records the login and download disclaimers under /api/2/disclaimer. Both GET
 * endpoints look up a disclaimer hash: the login one for the logged-in user, the download one for
 * that user or a default when nobody is logged in. A filled disclaimer goes back only while it is
 * still due; otherwise an empty one is mapped and wrapped. Login acceptance goes to the license
 * service with the hash and language the client sends back. Download acceptance first resolves a
 * delivery from the mail UUID, trying a direct delivery and then a share-based one, and then
 * attaches the time, client IP and hash to it.
 */
package com.dravanix.server.rest.service;

import static com.dravanix.model.IDisclaimerAcceptedDescriptor.DisclaimerType.DOWNLOAD_DISCLAIMER;
import static com.dravanix.model.IDisclaimerAcceptedDescriptor.DisclaimerType.LOGIN_DISCLAIMER;

import com.dravanix.dto.DisclaimerDTO;
import com.dravanix.dto.rest.DisclaimerREST;
import com.dravanix.dto.rest.wrapper.DisclaimerRESTWrapper;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDisclaimer;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXDisclaimer;
import com.dravanix.model.rest.wrapper.DRAVANIXDisclaimerWrapper;
import com.dravanix.server.manager.disclaimer.IDisclaimerManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.EmptyJsonResponse;
import com.dravanix.server.service.DeliveryNoCycleServiceImpl;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDeliveryService;
import com.dravanix.service.ILicenseService;
import com.dravanix.util.Assert;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller("disclaimerApiService")
@RequestMapping("/api/2/disclaimer")
public class DisclaimerApiService extends ApiService {

    @Autowired
    private ILicenseService licenseService;

    @Autowired
    private IAccountService accountService;

    @Autowired
    private IDisclaimerManager disclaimerManager;

    @Autowired
    private IDeliveryService deliveryService;

    /**
     * Used only when nobody is logged in, to resolve the recipient for a share-based delivery
     * lookup.
     */
    @Autowired
    private IUserManager userManager;

    /**
     * Injected as the concrete class rather than an interface, and used only for the first, direct
     * delivery lookup by UUID.
     */
    @Autowired
    private DeliveryNoCycleServiceImpl deliveryNoCycleService;

    @ResponseBody
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public DRAVANIXDisclaimerWrapper getLoginDisclaimer() {
        IUser loggedInUser = accountService.findLoggedInUser();
        String disclaimerHash = disclaimerManager.findLoginDisclaimerHashForUser(loggedInUser);

        // if the hash is not null or empty, and the login disclaimer was not yet accepted, we will send it to the user
        DisclaimerDTO disclaimer = new DisclaimerDTO();
        // Acceptance is checked for this user, hash, login type and the user's current language
        // together, so an acceptance recorded under another hash or language does not stop the
        // disclaimer from being returned.
        if (disclaimerHash != null && !disclaimerHash.isEmpty()
                && !disclaimerManager.hasUserAcceptedDisclaimer(loggedInUser, disclaimerHash, LOGIN_DISCLAIMER, loggedInUser.getLanguage())) {
            String disclaimerText = disclaimerManager.findLoginDisclaimer(loggedInUser.getLanguage());
            disclaimer = new DisclaimerDTO(loggedInUser, disclaimerText, disclaimerHash, LOGIN_DISCLAIMER, loggedInUser.getLanguage(), 0L);
        }

        // When no disclaimer is due, the empty DTO is still mapped, so the client always receives
        // a wrapper and must check its contents rather than expect a missing body.
        DisclaimerREST disclaimerREST = getAssembler().map(disclaimer, DisclaimerREST.class);
        DisclaimerRESTWrapper wrapper = new DisclaimerRESTWrapper();
        wrapper.setDisclaimer(disclaimerREST);
        return wrapper;
    }

    @ResponseBody
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public void acceptLoginDisclaimer(final HttpServletRequest request, @RequestBody final DisclaimerRESTWrapper disclaimerRESTWrapper) {
        IUser user = accountService.findLoggedInUser();
        String remoteAddress = request.getRemoteAddr();
        // The hash and language recorded below come from the client's request body, not from a
        // fresh server lookup.
        IDisclaimer disclaimer = getAssembler().map(disclaimerRESTWrapper.getDisclaimer(), DisclaimerDTO.class);

        // Unlike the manager calls above, the license service takes the type's value rather than
        // the enum constant.
        licenseService.acceptDisclaimer(disclaimer.getDisclaimerHash(), user, LOGIN_DISCLAIMER.getValue(), disclaimer.getLanguage(), remoteAddress);
    }

    @ResponseBody
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    @PostMapping("/downloadDisclaimer")
    public ResponseEntity<Object> acceptDownloadDisclaimer(HttpServletRequest request, @RequestBody DRAVANIXDisclaimer downloadDisclaimer) {
        // The mail UUID is required before any lookup, because every step in
        // findDeliveryForDisclaimer searches by it.
        Assert.notNullOrEmpty(downloadDisclaimer.getMailUuid(), "MailUuid may not be null or empty");

        IDelivery delivery = findDeliveryForDisclaimer(downloadDisclaimer);

        Assert.notNull(delivery, "No valid Delivery could be found for MailUuid [" + downloadDisclaimer.getMailUuid() + "]");

        String clientIp = request.getRemoteAddr();
        // The acceptance time is taken on the server at the moment of the request; the client
        // supplies no date.
        Date disclaimerAcceptanceDate = new Date();

        // The delivery's own UUID is used here, which can differ from the mail UUID when the
        // delivery was found through a share.
        deliveryService.attachDisclaimerInformationToDelivery(delivery.getUuid(), disclaimerAcceptanceDate, clientIp, downloadDisclaimer.getDisclaimerHash());

        // An empty JSON object is returned with 200 instead of an empty body, so clients that
        // parse JSON do not fail.
        return new ResponseEntity<>(new EmptyJsonResponse(), HttpStatus.OK);
    }

    /**
     * Lookup order matters: a direct delivery with this UUID wins, and only when none exists is
     * the UUID treated as a share, looked up by the logged-in user or else by the request's
     * recipient.
     */
    private IDelivery findDeliveryForDisclaimer(DRAVANIXDisclaimer downloadDisclaimer) {
        String mailUuid = downloadDisclaimer.getMailUuid();
        IDelivery delivery;

        // A) check for a normal delivery identified by UUID
        delivery = deliveryNoCycleService.findDeliveryByUuid(mailUuid);
        if (delivery != null) {
            return delivery;
        }

        // B) There is no delivery, so we check for a SharedDelivery identified by UUID
        //   -> a user could be logged in. In this case, we must check the user as well.
        if (accountService.findLoggedInUser() != null) {
            // This result is returned without the check at the end of this method, so an empty
            // result reaches the check in acceptDownloadDisclaimer instead.
            return deliveryService.findDeliveryFromShareByLoggedInUser(mailUuid);
        } else {
            //   -> an anonymous user might register the disclaimer. In this case, we search for the recipient given in the downloadDisclaimer, and if no recipient is given, we search for the anonymous one.
            String recipientUuid = downloadDisclaimer.getRecipientUuid();
            IUser recipient;
            // Only null selects the shared "anonymoususer" account; an empty recipient UUID still
            // goes to findUserByUuid.
            if (recipientUuid == null) {
                recipient = userManager.findUserByUsername("anonymoususer");
            } else {
                recipient = userManager.findUserByUuid(recipientUuid);
            }

            delivery = deliveryService.findDeliveryByDeliveryShareUuidAndRecipient(mailUuid, recipient);
        }

        Assert.notNull(delivery, "No delivery could be found for MailUuid [" + mailUuid + "], which is not supported. Make sure to register the download beforehand");
        return delivery;
    }

    @ResponseBody
    @GetMapping(value = "/downloadDisclaimer", produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public DRAVANIXDisclaimerWrapper getDownloadDisclaimer() {
        // The endpoint handles both cases: with no logged-in user the default hash, text and
        // language are used, otherwise the user's own.
        IUser user = accountService.findLoggedInUser();
        // use user information for user-specific disclaimer. If user == null, use the default disclaimer text.
        String disclaimerHash = user == null ? disclaimerManager.findDefaultDownloadDisclaimerHash() : disclaimerManager.findDownloadDisclaimerHashForUser(user);

        // if the hash is not null or empty, and (the user is anonymous or didn't accept the disclaimer)
        DisclaimerDTO disclaimer = new DisclaimerDTO();
        // isNotEmpty rejects both null and "". For an anonymous caller acceptance is never
        // checked, so the default disclaimer is returned on every call while its hash is not
        // empty.
        if (StringUtils.isNotEmpty(disclaimerHash) && (user == null || !disclaimerManager.hasUserAcceptedDisclaimer(user, disclaimerHash, DOWNLOAD_DISCLAIMER, user.getLanguage()))) {
            String disclaimerText = user == null ? disclaimerManager.findDownloadDisclaimerByDefaultLocale() : disclaimerManager.findDownloadDisclaimer(user.getLanguage());
            // The language sent back is the one the text was chosen for, the default one or the
            // user's, so a later acceptance can carry the same language.
            disclaimer = new DisclaimerDTO(user, disclaimerText, disclaimerHash, DOWNLOAD_DISCLAIMER, user == null ? disclaimerManager.getDefaultDisclaimerLanguage() : user.getLanguage(), 0L);
        }

        DisclaimerREST disclaimerREST = getAssembler().map(disclaimer, DisclaimerREST.class);
        DisclaimerRESTWrapper wrapper = new DisclaimerRESTWrapper();
        wrapper.setDisclaimer(disclaimerREST);
        return wrapper;
    }
}
