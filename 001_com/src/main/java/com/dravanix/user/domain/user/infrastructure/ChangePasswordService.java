/*
 * Applies a password change carried by a SecutransferUserPasswordChanged event. The listener loads
 * the user by UUID, stores the encoded password, clears the forced-change date and sends a success
 * notification. For a user who has never logged in, it then publishes a
 * NewUserAccountVerificationEvent carrying the injected request, which
 * PipTrackAccountVerifiedService handles. Final fields come from the constructor; the notification
 * service and the request come from setters.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutPasswordResetSuccessfulService;
import com.dravanix.server.event.NewUserAccountVerificationEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.SecutransferUserPasswordChanged;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Log4j2
public class ChangePasswordService {
    private final PasswordEncoder passwordEncoder;
    private final IUserRepository userRepository;
    private final IServerEventPublisher serverEventPublisher;
    /**
     * This field is set by setRequest and is not final, so it is left out of the Lombok-generated
     * constructor.
     */
    private HttpServletRequest request;

    private NotifyAboutPasswordResetSuccessfulService notifyAboutPasswordResetSuccessfulService;

    @Transactional
    @EventListener
    public void changePasswordOfUserAndSendNotification(
            SecutransferUserPasswordChanged secutransferUserPasswordChanged
    ) {
        IUser user = userRepository.findByUuid(
                secutransferUserPasswordChanged.getSecutransferUserId().toString()
        );

        // An unknown UUID is logged and then stops the whole change. No hash, date or notification
        // is written.
        if (user == null) {
            log.error("Published PasswordChangeEvent for not existent User with id: [{}]",
                    secutransferUserPasswordChanged.getSecutransferUserId().toString()
            );

            throw new IllegalStateException("Can't change password for user");
        }

        // The raw password from the event is passed straight to the encoder, and only the
        // encoder's output is stored on the user.
        user.setPasswordHash(
                passwordEncoder
                        .encode(secutransferUserPasswordChanged.getSecutransferUserPassword().getPassword().value())
        );
        // Setting 0L here clears any pending forced-password-change date.
        user.setForceNewPasswordDate(0L);

        notifyAboutPasswordResetSuccessfulService.notifyAboutPasswordResetSuccessful(user);

        // For example, a user created but never logged in gets a verification event after the
        // first password set. A user who has logged in before only gets the notification.
        if (user.hasNotLoggedInYet()) {
            serverEventPublisher.publishEvent(new NewUserAccountVerificationEvent(user, request));
        }
    }

    @Autowired
    public void setNotifyAboutPasswordResetSuccessfulService(
            NotifyAboutPasswordResetSuccessfulService notifyAboutPasswordResetSuccessfulService) {
        this.notifyAboutPasswordResetSuccessfulService = notifyAboutPasswordResetSuccessfulService;
    }

    @Autowired
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
