package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.wrapper.SendDarCodeViaDataroomRESTWrapper;
import com.dravanix.dto.rest.wrapper.SendDarCodeViaDeliveryRESTWrapper;
import com.dravanix.dto.rest.wrapper.SignUpViaDataroomInviteRESTWrapper;
import com.dravanix.dto.rest.wrapper.SignUpViaDeliveryRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSignUp;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCreatedService;
import com.dravanix.server.manager.notification.exception.TfaRuntimeException;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.server.model.User;
import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.user.domain.user.model.SignUpSource;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Objects;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for secure and direct registration procedure for {@link User users}. Here user can sign up over the delivery or over the shared upload portal
 */
@RestController(value = "signUpApiService")
@RequestMapping("/api/2/signup")
@Log4j2
@RequiredArgsConstructor
public class SignUpApiService {

    /**
     * sendDarCode writes this session key, and handleTfaObligationForUserDuringSignup reads and
     * removes it.
     */
    public static final String DAR_CODE_SESSION_ATTRIBUTE = "darCode";
    /**
     * Session key holding the uuid of the user the stored DAR code was sent to.
     */
    private static final String DAR_CODE_USER_SESSION_ATTRIBUTE = "darCodeUser";
    /**
     * Value of the API_ERROR response header when sending the DAR code fails.
     */
    public static final String SIGNUP_DAR_ERROR = "signup.dar";
    public static final String API_ERROR = "api-error";
    private final TwoFactorAuthenticator twoFactorAuthenticator;
    private final UserManager userManager;
    private final ISecurityManager securityManager;
    private final SecutransferUsers secutransferUsers;
    private NotifyAboutAccountCreatedService notifyAboutAccountCreatedService;

    /**
     * Sends the DAR code via delivery using the delivery address information.
     *
     * @param sendDarCodeWrapper containing the delivery address information to which the dar code should be sent to.
     * @param session            the HTTP session, so the code can be added as an attribute, to be verified in the signup request.
     * @apiNote Special permission checks in security configuration
     */
    @PostMapping("/delivery/dar/send")
    @PreAuthorize("checkParam('signUpRequiredPermissionChecker') and checkParam('isDarRequiredForUserPermissionChecker') and checkParam('recipientAndDeliveryMatchPermissionChecker')")
    public void sendDarCodeViaDeliveryInvite(@RequestBody SendDarCodeViaDeliveryRESTWrapper sendDarCodeWrapper, HttpSession session,
                                             HttpServletResponse response) {
        // Both send endpoints share this logic and differ only in their permission checks.
        sendDarCode(session, response, sendDarCodeWrapper.getCommand().getAddress());
    }


    /**
     * Sends the DAR code using the information from the dataroom invitation.
     *
     * @param sendDarCodeWrapper containing the shared upload address information to which the dar code should be sent to.
     * @param session            the HTTP session, so the code can be added as an attribute, to be verified in the signup request.
     * @apiNote Special permission checks in security configuration
     */
    @PostMapping("/dataroom/dar/send")
    @PreAuthorize("checkParam('signUpRequiredPermissionChecker') and checkParam('isDarRequiredForUserPermissionChecker') and checkParam('isValidSignUpFromDataroomInvitePermissionChecker')")
    public void sendDarCodeViaDataroomInvite(@RequestBody SendDarCodeViaDataroomRESTWrapper sendDarCodeWrapper, HttpSession session,
                                             HttpServletResponse response) {
        sendDarCode(session, response, sendDarCodeWrapper.getCommand().getAddress());
    }

    @Autowired
    public void setNotifyAboutAccountCreatedService(NotifyAboutAccountCreatedService notifyAboutAccountCreatedService) {
        this.notifyAboutAccountCreatedService = notifyAboutAccountCreatedService;
    }


    /**
     * Sign up a {@link User} using the delivery address information and valid personal information, and optionally using a dar code
     * to authenticate the user using 2FA.
     *
     * @param signUpViaDeliveryRESTWrapper containing the delivery address information
     * @param httpSession                  the HTTP session to remove the DAR code or skip this step, in case it's not required.
     * @apiNote Special permission checks in security configuration
     */
    @PostMapping("/delivery")
    @PreAuthorize("checkParam('signUpRequiredPermissionChecker') and checkParam('recipientAndDeliveryMatchPermissionChecker')")
    public void signUpViaDeliveryDownload(@RequestBody SignUpViaDeliveryRESTWrapper signUpViaDeliveryRESTWrapper, HttpSession httpSession) {
        // The source is carried into the signed-up event to record where the sign-up came from.
        handleSignUp(signUpViaDeliveryRESTWrapper.getCommand(), httpSession, SignUpSource.DOWNLOAD_PROCESS_SIGNUP);
    }

    /**
     * Sign up a {@link User} over invitation to shared upload portal and valid personal information, and optionally using
     * a dar code to authenticate the user using 2FA.
     *
     * @param signUpRESTWrapper containing the shared upload address information.
     * @param httpSession       the HTTP session to remove the DAR code or skip this step, in case it's not required.
     * @apiNote Special permission checks in security configuration
     */
    @PostMapping("/dataroom")
    @PreAuthorize("checkParam('signUpRequiredPermissionChecker') and checkParam('isValidSignUpFromDataroomInvitePermissionChecker')")
    public void signUpViaDataroomInvite(@RequestBody SignUpViaDataroomInviteRESTWrapper signUpRESTWrapper, HttpSession httpSession) {
        handleSignUp(signUpRESTWrapper.getCommand(), httpSession, SignUpSource.DATAROOM_INVITE_SIGNUP);
    }


    /**
     * The user is looked up by email, so sign-up completes an existing record. The DAR check runs
     * first so that an invalid code throws before anything is saved, notified or published.
     */
    private void handleSignUp(DRAVANIXSignUp apiSignUp, HttpSession httpSession, SignUpSource signUpSource) {
        User user = userManager.findUserByEmail(apiSignUp.getAddress());
        handleTfaObligationForUserDuringSignup(httpSession, user, apiSignUp.getDarCode());
        saveNewUserAndSendNotification(user, apiSignUp);
        tiggerSecutransferUserSignedUpEvent(user, signUpSource);
    }

    private void handleTfaObligationForUserDuringSignup(HttpSession httpSession, User user, String darCode) {
        // Without a TFA obligation the whole check is skipped, and darCode may be absent.
        if (!securityManager.checkTfaObligationForUser(user)) return;
        // The attempt limit is consulted before the code is compared.
        twoFactorAuthenticator.checkTfaAttempts(user);

        // This holds the hashed code stored by sendDarCode. It is null if no code was sent in this
        // session or the code was already consumed.
        TwoFactorAuthenticator.TfaCode sentTfaCode = (TwoFactorAuthenticator.TfaCode) httpSession.getAttribute(DAR_CODE_SESSION_ATTRIBUTE);
        if (sentTfaCode == null || !Objects.equals(user.getUuid(), httpSession.getAttribute(DAR_CODE_USER_SESSION_ATTRIBUTE))) {
            throw new IllegalArgumentException("Expected Code couldn't be retrieved");
        }
        // Each failed comparison is recorded per user, which feeds the attempt check above.
        if (!twoFactorAuthenticator.isValidSecondFactor(sentTfaCode, darCode)) {
            twoFactorAuthenticator.updateAuthFailList(user);
            throw new IllegalArgumentException("DAR Code was not valid");
        }
        // The obligation is cleared and the code removed only after a successful check, so one
        // code cannot be used twice in a session.
        securityManager.setTfaObligationOnUserAndSave(user, false);
        httpSession.removeAttribute(DAR_CODE_SESSION_ATTRIBUTE);
        httpSession.removeAttribute(DAR_CODE_USER_SESSION_ATTRIBUTE);
    }

    private void saveNewUserAndSendNotification(User user, DRAVANIXSignUp apiSignUp) {
        securityManager.setLanguageOnUser(user, apiSignUp.getLanguage());
        // Marks the existing record as a real account from now on.
        user.setAutomaticallyGenerated(false);
        // raise the user state to at least 40
        if (user.getState() < 40) {
            user.setState(40);
        }
        // The user is saved with the password before the notification is sent.
        securityManager.saveUserWithNewPassword(user, apiSignUp.getPassword());
        notifyAboutAccountCreatedService.notifyAboutAccountCreated(user);
    }

    private void tiggerSecutransferUserSignedUpEvent(User user, SignUpSource source) {
        // UUID.fromString throws IllegalArgumentException if the stored uuid is not a valid UUID
        // string.
        SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));
        // If the email cannot be parsed, this throws and no event is triggered.
        SecutransferUserEmail email = SecutransferUserEmail.from(user.getEmail()).getOrElseThrow(() -> new IllegalArgumentException("Could not parse valid secutransfer user email from %s!".formatted(user)));
        secutransferUsers.trigger(SecuTransferUserSignedUp.now(userId, email, source));
    }

    private void sendDarCode(HttpSession session, HttpServletResponse response, String address) {
        final User user = userManager.findUserByEmail(address);
        // The per-attempt SMS limit is checked before a new code is generated.
        if (twoFactorAuthenticator.isMaxNumberOfSMSReached(user)) {
            log.warn("Sent maximum amount of DAR SMS ({}) to user [{}]. No further SMS can be sent in this registration attempt", twoFactorAuthenticator.getMaxAllowedSendings(), user.getUuid());
            throw new IllegalStateException("No more DAR SMS can be sent in this authentication attempt");
        }
        TwoFactorAuthenticator.TfaCode secondFactor = twoFactorAuthenticator.generateTfaCode();
        try {
            // The sent list and the session code are updated only if sending did not throw.
            twoFactorAuthenticator.executeTfaSending(user, secondFactor);
            twoFactorAuthenticator.updateSentSMSList(user);
            // Only the hashed code goes into the session; the plain code is never stored.
            session.setAttribute(DAR_CODE_SESSION_ATTRIBUTE, twoFactorAuthenticator.hashTfaCode(secondFactor));
            session.setAttribute(DAR_CODE_USER_SESSION_ATTRIBUTE, user.getUuid());
        } catch (TfaRuntimeException ex) {
            // The method returns normally here. Any code stored earlier in the session is left
            // untouched.
            response.setStatus(500);
            response.setHeader(API_ERROR, SIGNUP_DAR_ERROR);
        }

    }


}
