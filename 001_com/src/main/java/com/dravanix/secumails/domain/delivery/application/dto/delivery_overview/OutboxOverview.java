/*
 * Count of outbox deliveries not yet downloaded, held as a long.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery_overview;

public record OutboxOverview(long notDownloaded) {}
