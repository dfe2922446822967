/*
 * Names dataroom actions through ActionName; its single constant stands for assigning access
 * roles.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

public enum DataroomActionName implements ActionName {
    ASSIGN_ACCESS_ROLES
}
