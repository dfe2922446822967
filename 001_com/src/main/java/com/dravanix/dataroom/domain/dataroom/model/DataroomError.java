package com.dravanix.dataroom.domain.dataroom.model;

/**
 * Common type of the errors of the dataroom domain; each exposes a reason code.
 */
public interface DataroomError {

    DataroomValidationErrorCode getReason();

}
