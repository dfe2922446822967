/*
 * Amplitude event for an account created from a signup. from copies the account type from the PIP
 * event, and buildEvent sends it with the NONE referrer.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountCreated;
import com.amplitude.ampli.Event;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSignupPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedPipEvent;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = true)
@ToString
@Value
public class AccountCreatedFromSignupAmpliEvent extends AccountCreatedAmpliEvent implements AmpliEvent {

    private AccountCreatedFromSignupAmpliEvent(@NonNull AccountCreatedPipEvent.AccountTypeForTracking accountType) {
        super(accountType);
    }

    public static AccountCreatedFromSignupAmpliEvent from(AccountCreatedFromSignupPipEvent accountCreatedFromSignupPipEvent){
        return new AccountCreatedFromSignupAmpliEvent(accountCreatedFromSignupPipEvent.getAccountType());
    }

    @Override
    public Event buildEvent() {
        // The built event has the same shape as the SAML variant's: the account type plus the NONE
        // referrer, with no delivery or dataroom id.
        return AccountCreated.builder()
                .accountType(mapToAmpliAccountType(accountType))
                .registrationReferrer(AccountCreated.RegistrationReferrer.NONE)
                .build();
    }
}
