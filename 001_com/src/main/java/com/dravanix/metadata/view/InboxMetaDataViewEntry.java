package com.dravanix.metadata.view;

/**
 * One entry of the paged inbox overview of a user: the metadata of a received delivery.
 */
public interface InboxMetaDataViewEntry {
}
