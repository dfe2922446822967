/*
 * Amplitude event for an account that an administrator created. from copies the account type out
 * of the AccountCreatedByAdminPipEvent, and buildEvent turns it into an AccountCreated event.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountCreated;
import com.amplitude.ampli.Event;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedByAdminPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedPipEvent;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = true)
@ToString
@Value
public class AccountCreatedByAdminAmpliEvent extends AccountCreatedAmpliEvent implements AmpliEvent {

    /**
     * The constructor is private, so from is the only entry point, and a null account type raises
     * NullPointerException.
     */
    private AccountCreatedByAdminAmpliEvent(@NonNull AccountCreatedPipEvent.AccountTypeForTracking accountType) {
        super(accountType);
    }

    public static AccountCreatedByAdminAmpliEvent from(AccountCreatedByAdminPipEvent accountCreatedByAdminPipEvent){
        return new AccountCreatedByAdminAmpliEvent(accountCreatedByAdminPipEvent.getAccountType());
    }

    @Override
    public Event buildEvent() {
        // The referrer is fixed to CREATED_BY_ADMIN, which sets this event apart from the signup
        // and SAML variants that send NONE.
        return AccountCreated.builder()
                .accountType(mapToAmpliAccountType(accountType))
                .registrationReferrer(AccountCreated.RegistrationReferrer.CREATED_BY_ADMIN)
                .build();
    }
}
