/*
 * The two changes a mutation can request for one inbox owner.
 */
package com.dravanix.secumails.domain.inboxforwarding.graphql;

public enum InboxOwnerUpdateAction { ADD, REMOVE }
