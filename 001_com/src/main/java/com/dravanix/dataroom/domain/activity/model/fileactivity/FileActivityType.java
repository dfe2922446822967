package com.dravanix.dataroom.domain.activity.model.fileactivity;

/**
 * Types of the file activities (table DATAROOM_FILEACTIVITY, column TYPE). The constant names are
 * stored as they are.
 */
public enum FileActivityType {
    DOWNLOAD,
    VIEW,
    UPLOAD,
    EDIT,
    DELETE,
    VERSION_DOWNLOAD
}
