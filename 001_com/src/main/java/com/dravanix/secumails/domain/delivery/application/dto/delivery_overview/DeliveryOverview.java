/*
 * Pairs the inbox and outbox not-downloaded counts into one overview.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery_overview;

public record DeliveryOverview(InboxOverview inboxOverview, OutboxOverview outboxOverview) {}
