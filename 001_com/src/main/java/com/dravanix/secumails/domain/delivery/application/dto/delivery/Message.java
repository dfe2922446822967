/*
 * Immutable wrapper holding the body text of a delivery's message.
 */
package com.dravanix.secumails.domain.delivery.application.dto.delivery;

public record Message(String content) {}
