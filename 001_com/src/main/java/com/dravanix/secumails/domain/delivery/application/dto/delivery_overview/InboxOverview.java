/*
 * Count of inbox deliveries not yet downloaded, held as a long.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery_overview;

public record InboxOverview(long notDownloaded) {}
