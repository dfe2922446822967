/*
 * Error codes for the inbox forwarding use cases, each constant carrying a dotted key string that
 * Lombok exposes through getErrorCode.
 */
package com.dravanix.secumails.domain.inboxforwarding.application;

import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingErrorCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum InboxForwardingApplicationErrorCode implements InboxForwardingErrorCode {
    UNKNOWN_ACTION_TYPE("unknown.action.type"),
    USER_NOT_ALLOWED("user.not.allowed"),
    RELEASE_FLAG_IS_NOT_ENABLED("release.flag.is.not.enabled");

    String errorCode;

}
