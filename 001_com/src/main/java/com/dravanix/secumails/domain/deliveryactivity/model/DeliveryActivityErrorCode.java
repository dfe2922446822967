/*
 * Implemented by both error-code enums, so either can serve as a reason.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

public interface DeliveryActivityErrorCode {
    String getErrorCode();
}
