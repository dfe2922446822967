package com.dravanix.dataroom.domain.file.model;

/**
 * Types of the dataroom activities (table DATAROOM_ACTIVITY, column TYPE). The report switches over
 * every constant, so a new one needs a case there.
 */
public enum DataroomActivityType {
    DELETION_PERIOD_ADDED,
    DELETION_PERIOD_UPDATED,
    DELETION_PERIOD_REMOVED
}
