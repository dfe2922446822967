/*
 * Folder as the API reads and writes it, bound to FolderREST in both directions; beside the uuid
 * from DRAVANIXObject it exposes only the name.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.FolderREST;

@JsonSerialize(as = FolderREST.class)
@JsonDeserialize(as = FolderREST.class)
public interface DRAVANIXFolder extends DRAVANIXObject {

	public String getName();

}
