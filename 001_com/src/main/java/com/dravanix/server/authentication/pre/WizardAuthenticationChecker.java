/*
 * Blocks every login attempt until the management manager reports that the initial setup wizard is
 * finished. Its order 1 places it ahead of the order-2 captcha checker.
 */
package com.dravanix.server.authentication.pre;

import com.dravanix.server.authentication.exception.aborting.WizardAuthenticationException;
import com.dravanix.server.manager.management.IManagementManager;

import lombok.AllArgsConstructor;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/** Check if the wizard for the initial setup has been finished. */
@Component("wizardAuthChecker")
@Order(1)
@AllArgsConstructor
public class WizardAuthenticationChecker implements PreAuthenticationChecker {
    private final IManagementManager managementManager;

    @Override
    public void checkAuthentication(Authentication authentication) {
        // No username or detail is consulted, so while the wizard is unfinished every user gets
        // the same WizardAuthenticationException.
        if (! managementManager.isWizardFinished()) {
            throw new WizardAuthenticationException("Setup wizard not finished yet."
                    + " Run the wizard before using the DRAVANIX system.");
        }
    }
}
