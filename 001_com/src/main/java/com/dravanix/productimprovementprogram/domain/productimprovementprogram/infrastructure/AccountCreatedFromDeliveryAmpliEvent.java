/*
 * Amplitude event for an account created by receiving a delivery. from copies the account type,
 * delivery id and security level from the PIP event, and buildEvent sends the delivery id with a
 * referrer derived from the security level. Only levels 0, 10, 20 and 30 are accepted. Any other
 * value makes buildEvent throw, not the factory, so a bad level surfaces only when the event is
 * built.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.AccountCreated;
import com.amplitude.ampli.Event;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromDeliveryPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedPipEvent;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@EqualsAndHashCode(callSuper = true)
@ToString
@Value
public class AccountCreatedFromDeliveryAmpliEvent extends AccountCreatedAmpliEvent {

    @NonNull
    String deliveryId;
    /**
     * The raw security level is not checked on construction; it is only mapped later, in
     * buildEvent.
     */
    int securityLevel;

    private AccountCreatedFromDeliveryAmpliEvent(@NonNull AccountCreatedPipEvent.AccountTypeForTracking accountType,
                                                 @NonNull String deliveryId,
                                                 int securityLevel) {
        super(accountType);
        this.deliveryId = deliveryId;
        this.securityLevel = securityLevel;
    }

    public static AccountCreatedFromDeliveryAmpliEvent from(AccountCreatedFromDeliveryPipEvent accountCreatedFromDeliveryPipEvent) {
        return new AccountCreatedFromDeliveryAmpliEvent(accountCreatedFromDeliveryPipEvent.getAccountType(),
                accountCreatedFromDeliveryPipEvent.getDeliveryId(),
                accountCreatedFromDeliveryPipEvent.getSecurityLevel());
    }

    @Override
    public Event buildEvent() {
        // mapToAmpliRegistrationReferrer runs inside the builder chain, so an unmapped level
        // aborts the whole build with IllegalStateException and no event is returned.
        return AccountCreated.builder()
                .accountType(mapToAmpliAccountType(accountType))
                .deliveryId(deliveryId)
                .registrationReferrer(mapToAmpliRegistrationReferrer(securityLevel))
                .build();
    }

    // Security levels 0, 10, 20 and 30 correspond to delivery levels 1 to 4
    private static AccountCreated.RegistrationReferrer mapToAmpliRegistrationReferrer(int securityLevel) {
        // For example, securityLevel 20 gives RECEIVED_DELIVERY_LEVEL_3, while 15 or -10 falls to
        // default and throws, because values between the listed levels are not rounded.
        return switch (securityLevel) {
            case 0 -> AccountCreated.RegistrationReferrer.RECEIVED_DELIVERY_LEVEL_1;
            case 10 -> AccountCreated.RegistrationReferrer.RECEIVED_DELIVERY_LEVEL_2;
            case 20 -> AccountCreated.RegistrationReferrer.RECEIVED_DELIVERY_LEVEL_3;
            case 30 -> AccountCreated.RegistrationReferrer.RECEIVED_DELIVERY_LEVEL_4;
            default -> throw new IllegalStateException("[Amplitude] Unexpected value for securityLevel detected: " + securityLevel);
        };
    }
}
