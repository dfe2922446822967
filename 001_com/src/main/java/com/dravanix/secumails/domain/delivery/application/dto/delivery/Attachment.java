/*
 * Immutable record describing one attachment: identifier, name, sizes and segment count.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

public record Attachment (String uuid, String name, long size, long transferLength, int totalSegments) {}
