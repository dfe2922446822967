/*
 * Common contract for delivery failures, exposing the code that explains why.
 */
package com.dravanix.secumails.domain.delivery.model;

public interface DeliveryError {

    DeliveryErrorCode getReason();

}
