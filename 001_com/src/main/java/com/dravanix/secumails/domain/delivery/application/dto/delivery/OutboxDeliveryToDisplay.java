/*
 * Immutable bundle of outbox metadata, message body and attachment list for display.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

import java.util.List;

public record OutboxDeliveryToDisplay(OutboxMetadata metadata, Message message, List<Attachment> attachments) {}
