package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.FolderChildrenREST;

/**
 * The direct children of a folder, split into folders and files.
 */
@JsonSerialize(as = FolderChildrenREST.class)
@JsonDeserialize(as = FolderChildrenREST.class)
public interface DRAVANIXFolderChildren {

}
