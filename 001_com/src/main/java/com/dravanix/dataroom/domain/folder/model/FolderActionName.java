/*
 * Names the folder actions; the only one is assigning access roles.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;

public enum FolderActionName implements ActionName {
    ASSIGN_ACCESS_ROLES
}
