/*
 * Listens to Spring Security authentication events and, while the enabled flag is true, passes
 * each bad-credentials failure to the brute force manager along with the attempted user name and a
 * details string. The details string holds the remote address and a masked session id. All other
 * event types, and every event while the flag is false, are ignored.
 */
package com.dravanix.server.listener;

import com.dravanix.server.manager.bruteforce.IBruteForceManager;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.lang.NonNull;
import org.springframework.security.authentication.event.AbstractAuthenticationEvent;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Component("bruteForceAttackListener")
public class BruteForceAttackListener implements ApplicationListener<AbstractAuthenticationEvent> {

    public static final String LOG_INFO_REMOTE_ADDRESS_PREFIX = "RemoteAddress:";
    public static final String LOG_INFO_SESSION_ID_PREFIX = "SessionID:";
    public static final String LOG_INFO_SEPARATOR = ";";

    /**
     * Injected from the property at startup and read again on each event, so changing it through
     * the setter takes effect on the next event.
     */
    @Setter
    @Value("${dravanix.bruteforce.protection.enabled}")
    private boolean enabled;

    private final IBruteForceManager bruteForceManager;

    private void doAuthenticationFailed(AuthenticationFailureBadCredentialsEvent event) {

        String remoteAddress;
        String sessionId;

        // Only web logins carry WebAuthenticationDetails; other logins get "N/A" for both values.
        // The session id regex keeps the first three characters and replaces the rest with five
        // stars: "ABCDEFG" becomes "ABC*****". An id of three characters or fewer stays unchanged.
        if (event.getAuthentication().getDetails() instanceof WebAuthenticationDetails details) {
            remoteAddress = details.getRemoteAddress();

            // We don't want to log the full session id, just the first three chars.
            sessionId = details.getSessionId() == null
                    ? "N/A"
                    : details.getSessionId().replaceAll("(?<=.{3}).+", "*****");
        } else {
            remoteAddress = "N/A";
            sessionId = "N/A";
        }

        String loginAttemptUserName = event.getAuthentication().getName();

        String logDetails =
                LOG_INFO_REMOTE_ADDRESS_PREFIX + remoteAddress + LOG_INFO_SEPARATOR +
                        LOG_INFO_SESSION_ID_PREFIX + sessionId;

        bruteForceManager.registerAuthenticationFailure(loginAttemptUserName, logDetails);

    }

    /**
     * Events arrive through Spring's listener proxy, so the manager's registration runs inside a
     * transaction.
     */
    @Transactional
    @Override
    public void onApplicationEvent(@NonNull AbstractAuthenticationEvent event) {
        if (enabled) {
            if (event instanceof AuthenticationFailureBadCredentialsEvent theEvent) {
                doAuthenticationFailed(theEvent);
            }
        } // else: no logging needed
    }

}
