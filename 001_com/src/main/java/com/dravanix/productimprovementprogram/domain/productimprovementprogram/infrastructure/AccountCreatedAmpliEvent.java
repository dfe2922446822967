/*
 * Shared base for the account-created Amplitude events. It holds the tracked account type and
 * translates it into the Ampli AccountCreated.AccountType that each subclass's buildEvent passes
 * to the builder.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountCreated;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedPipEvent;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public abstract class AccountCreatedAmpliEvent implements AmpliEvent {
    @NonNull AccountCreatedPipEvent.AccountTypeForTracking accountType;

    static AccountCreated.AccountType mapToAmpliAccountType(AccountCreatedPipEvent.AccountTypeForTracking accountTypeFromUser) {
        // The switch expression has no default, so a constant added to AccountTypeForTracking
        // stops compilation here until it is mapped.
        return switch (accountTypeFromUser) {
            case SAML -> AccountCreated.AccountType.SAML;
            case LDAP -> AccountCreated.AccountType.LDAP;
            case EMAIL -> AccountCreated.AccountType.EMAIL;
            case UNDEFINED -> AccountCreated.AccountType.UNDEFINED;
        };
    }
}
