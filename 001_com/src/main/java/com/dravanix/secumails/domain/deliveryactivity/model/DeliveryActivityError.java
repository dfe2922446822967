/*
 * Common type of the domain and validation activity errors, read through their reason code.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

public interface DeliveryActivityError {
    DeliveryActivityErrorCode getReason();
}
