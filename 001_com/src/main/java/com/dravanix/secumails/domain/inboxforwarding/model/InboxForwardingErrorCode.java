/*
 * Contract for inbox forwarding reason codes, each exposing its string error code.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

public interface InboxForwardingErrorCode {

    String getErrorCode();
}
