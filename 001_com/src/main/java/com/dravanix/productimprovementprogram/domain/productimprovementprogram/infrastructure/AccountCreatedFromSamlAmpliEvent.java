/*
 * Amplitude event for an account created through SAML. from copies only the account type from the
 * PIP event, and buildEvent sends it with the NONE referrer.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountCreated;
import com.amplitude.ampli.Event;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSamlPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedPipEvent;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = true)
@ToString
@Value
public class AccountCreatedFromSamlAmpliEvent extends AccountCreatedAmpliEvent implements AmpliEvent {
    /**
     * The constructor is private, so from is the only factory, and a null account type raises
     * NullPointerException.
     */
    private AccountCreatedFromSamlAmpliEvent(@NonNull AccountCreatedPipEvent.AccountTypeForTracking accountType) {
        super(accountType);
    }

    public static AccountCreatedFromSamlAmpliEvent from(AccountCreatedFromSamlPipEvent accountCreatedFromSamlPipEvent){
        return new AccountCreatedFromSamlAmpliEvent(accountCreatedFromSamlPipEvent.getAccountType());
    }

    @Override
    public Event buildEvent() {
        // The referrer is NONE, the same as in the signup variant, so only the account type can
        // tell the two built events apart in Amplitude.
        return AccountCreated.builder()
                .accountType(mapToAmpliAccountType(accountType))
                .registrationReferrer(AccountCreated.RegistrationReferrer.NONE)
                .build();
    }
}
