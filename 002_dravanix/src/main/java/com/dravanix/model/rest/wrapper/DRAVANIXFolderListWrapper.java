/*
 * Body holding a list of folders beside error and meta; each element is read as FolderREST because
 * of the annotation on DRAVANIXFolder.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.FolderRESTListWrapper;
import com.dravanix.model.rest.DRAVANIXFolder;

import java.util.List;

@JsonSerialize(as = FolderRESTListWrapper.class)
@JsonDeserialize(as = FolderRESTListWrapper.class)
public interface DRAVANIXFolderListWrapper extends DRAVANIXErrorWrapper {

	public List<DRAVANIXFolder> getFolderList();

}
