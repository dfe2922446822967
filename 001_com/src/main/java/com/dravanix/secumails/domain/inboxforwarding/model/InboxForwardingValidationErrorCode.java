/*
 * Validation reason codes for inbox forwarding, each carrying the string key that getErrorCode
 * returns.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum InboxForwardingValidationErrorCode implements InboxForwardingErrorCode {

    EMAIL_ADDRESS_IS_NOT_VALID("email.address.is.not.valid");

    String errorCode;
}
