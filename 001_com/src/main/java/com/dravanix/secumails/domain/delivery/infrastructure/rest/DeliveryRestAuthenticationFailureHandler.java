/*
 * Writes the HTTP reply for a failed delivery authentication. It always sets status 401. For the
 * two registration-required error codes, it also adds an Authorization-Error header and a JSON
 * body describing the delivery. It gathers that body from the process manager (the generated
 * recipient address) and from the delivery sender and recipient lookups (the sender address and an
 * anonymized phone number). Any other error code produces a bare 401 with no header and no body.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.application.GetDeliveryRecipient;
import com.dravanix.secumails.domain.delivery.application.GetDeliverySender;
import com.dravanix.secumails.domain.delivery.model.DeliveryDomainErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.secumails.domain.delivery.model.DeliveryErrorCode;
import com.dravanix.secumails.domain.delivery.model.DeliveryRecipientPhoneNumber;
import com.dravanix.secumails.domain.delivery.model.DeliverySenderAddress;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.util.HeaderUtil;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Component
public class DeliveryRestAuthenticationFailureHandler {
    private final IProcessManager processManager;
    private final GetDeliverySender getDeliverySender;
    private final GetDeliveryRecipient getDeliveryRecipient;

    /**
     * These constants are the JSON keys written in the response body, so clients depend on their
     * exact spelling.
     */
    public static final String PHONE_NUMBER = "Phone-number";
    public static final String SENDER_ADDRESS = "Sender-address";
    public static final String RECIPIENT_ADDRESS = "Recipient-address";

    public DeliveryRestAuthenticationFailureHandler(
            @Qualifier("processManager") IProcessManager processManager,
            GetDeliverySender getDeliverySender,
            GetDeliveryRecipient getDeliveryRecipient
    ) {
        this.processManager = processManager;
        this.getDeliverySender = getDeliverySender;
        this.getDeliveryRecipient = getDeliveryRecipient;
    }

    public void handleDeliveryAuthenticationError(HttpServletResponse response, DeliveryErrorCode deliveryErrorCode, String deliveryUuid) throws IOException {

        String authorizationError = null;
        Map<String, String> jsonMap = new HashMap<>();

        // The status is set before any branch, so every error code yields 401, including codes
        // that add nothing else.
        response.setStatus(HttpStatus.UNAUTHORIZED.value());

        // Plain registration needs only the generated recipient's address. The variant that
        // includes DAR also sends the sender address and, when known, the recipient phone number.
        if (deliveryErrorCode == DeliveryDomainErrorCode.DELIVERY_USER_NEEDS_REGISTRATION) {

            authorizationError = String.valueOf(HeaderUtil.AuthorizationError.DELIVERY_REGISTRATION_REQUIRED.getCode());

            jsonMap.put(RECIPIENT_ADDRESS, processManager.findAutomaticallyGeneratedRecipientOfDelivery(deliveryUuid).getAddress());

        } else if (deliveryErrorCode == DeliveryDomainErrorCode.DELIVERY_USER_NEEDS_REGISTRATION_INCLUDING_DAR) {

            authorizationError = String.valueOf(HeaderUtil.AuthorizationError.DELIVERY_REGISTRATION_REQUIRED_INCLUDING_DAR.getCode());

            // A null result from the sender lookup, or a null success or address along the chain,
            // falls back to an empty string, so the Sender-address key is always present in this
            // branch.
            String senderEmail = Optional.ofNullable(getDeliverySender.findDeliverySenderAddress(deliveryUuid))
                    .map(Result::getSuccess)
                    .map(DeliverySenderAddress::getAddress)
                    .orElse("");

            Either<DeliveryError, DeliveryRecipientPhoneNumber> deliveryRecipientPhoneNumber = getDeliveryRecipient.findDeliveryRecipientPhoneNumber(deliveryUuid);

            // The phone number is added only when the lookup succeeded, so a Left result just
            // omits Phone-number. The value is passed through TfaUtil.anonymizePhoneNumber before
            // it is written.
            if (Result.hasSucceeded(deliveryRecipientPhoneNumber)) {
                String phoneNumber = Result.getSuccess(deliveryRecipientPhoneNumber).getPhoneNumber();
                jsonMap.put(PHONE_NUMBER, TfaUtil.anonymizePhoneNumber(phoneNumber));
            }

            jsonMap.put(SENDER_ADDRESS, senderEmail);

            jsonMap.put(RECIPIENT_ADDRESS, processManager.findAutomaticallyGeneratedRecipientOfDelivery(deliveryUuid)
                    .getAddress());

        }

        // The header and the body are each written only when set, which keeps unknown error codes
        // to a status-only response.
        if (authorizationError != null) {
            response.setHeader("Authorization-Error", authorizationError);
        }

        // A new ObjectMapper serializes the flat map to a JSON object such as
        // {"Recipient-address": "..."}. The writer is flushed but not closed.
        if (!jsonMap.isEmpty()) {
            PrintWriter writer = response.getWriter();
            writer.write(new ObjectMapper().writeValueAsString(jsonMap));
            writer.flush();
        }
    }
}
