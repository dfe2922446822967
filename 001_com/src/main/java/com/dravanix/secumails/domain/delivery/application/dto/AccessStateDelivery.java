/*
 * Access states that GetAccessStateOfDeliveryService reports for one share and user.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

public enum AccessStateDelivery {
    CREATE_SECUPASS,
    WAITING_FOR_RELEASE,
    SENDER_SECUPASS_RESET_BY_ADMIN,
    ACCESS_ALLOWED
}
