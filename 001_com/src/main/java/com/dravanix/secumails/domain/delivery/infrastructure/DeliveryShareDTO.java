package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.List;
import java.util.UUID;

/**
 * The data of a delivery share as handed to other servers.
 *
 * @param recipients       addresses of the recipients
 * @param expirationPeriod expiration period in milliseconds
 */
public record DeliveryShareDTO(
        UUID uuid,
        String subject,
        String body,
        int securityLevel,
        List<String> recipients,
        long expirationPeriod) {

    public DeliveryShareDTO {
        recipients = recipients == null ? List.of() : List.copyOf(recipients);
    }
}
