package com.dravanix.metadata.view;

/**
 * One entry of the paged outbox overview of a user: the metadata of a sent delivery.
 */
public interface OutboxMetaDataViewEntry {
}
