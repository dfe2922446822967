/*
 * Amplitude event for an account created after a dataroom invitation. from copies the account type
 * and dataroom id from the matching PIP event, and buildEvent sends both with the DATAROOM_INVITE
 * referrer.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountCreated;
import com.amplitude.ampli.Event;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromDataroomInvitationPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedPipEvent;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = true)
@ToString
@Value
public class AccountCreatedFromDataroomInvitationAmpliEvent extends AccountCreatedAmpliEvent {

    /**
     * Id of the dataroom the invitation came from, sent to Amplitude so the new account can be
     * tied to that dataroom.
     */
    @NonNull String dataroomId;

    private AccountCreatedFromDataroomInvitationAmpliEvent(@NonNull AccountCreatedPipEvent.AccountTypeForTracking accountType,
                                                           @NonNull String dataroomId) {
        super(accountType);
        this.dataroomId = dataroomId;
    }

    public static AccountCreatedFromDataroomInvitationAmpliEvent from(
            AccountCreatedFromDataroomInvitationPipEvent accountCreatedFromDataroomInvitationPipEvent) {
        return new AccountCreatedFromDataroomInvitationAmpliEvent(
                accountCreatedFromDataroomInvitationPipEvent.getAccountType(),
                accountCreatedFromDataroomInvitationPipEvent.getDataroomId());
    }

    @Override
    public Event buildEvent() {
        // Unlike the admin, signup and SAML variants, this builder also sets dataroomId.
        return AccountCreated.builder()
                .accountType(mapToAmpliAccountType(accountType))
                .dataroomId(dataroomId)
                .registrationReferrer(AccountCreated.RegistrationReferrer.DATAROOM_INVITE)
                .build();
    }
}
