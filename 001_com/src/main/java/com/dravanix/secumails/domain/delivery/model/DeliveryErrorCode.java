/*
 * Contract shared by the error-code enums, returning their dotted message key.
 */
package com.dravanix.secumails.domain.delivery.model;

public interface DeliveryErrorCode {

    String getErrorCode();

}
