/*
 * Folder membership body with no accessors of its own; Jackson writes it and reads it as
 * FolderMembershipREST.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.FolderMembershipREST;

@JsonSerialize(as = FolderMembershipREST.class)
@JsonDeserialize(as = FolderMembershipREST.class)
public interface DRAVANIXFolderMembership {

}
