package com.dravanix.dataroom.domain.activity.model;

/**
 * Types of the entries in the activity log (table ACTIVITY_LOG, column EVENT_TYPE). The constant
 * names are stored as they are, so renaming one breaks reading older entries.
 */
public enum ActivityLogType {
    CLASSIFICATION_SET,
    CLASSIFICATION_CHANGED,
    CLASSIFICATION_DELETED,
    STATUS_SET,
    STATUS_CHANGED,
    STATUS_DELETED
}
