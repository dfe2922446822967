/*
 * Contract for login verification by emailed code: issue a code, check a submitted one, ask
 * whether verification applies, and clear state after a successful login.
 */
package com.dravanix.server.manager.verification;

import jakarta.servlet.http.HttpServletRequest;

public interface ILoginAccountVerificationManager {
    void generateVerificationCodeAndSendNotification(String userIdentifier);

    void solveCodeForUser(HttpServletRequest httpServletRequest, String userIdentifier, String code);

    boolean isVerificationRequired(String userIdentifier);

    void registerSuccessfulLogin(String userIdentifier);
}
