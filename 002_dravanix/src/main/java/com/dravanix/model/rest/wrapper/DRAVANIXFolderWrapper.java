/*
 * Body holding a single folder, that is a uuid and a name, plus the error and meta every wrapper
 * carries.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.FolderRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolder;

@JsonSerialize(as = FolderRESTWrapper.class)
@JsonDeserialize(as = FolderRESTWrapper.class)
public interface DRAVANIXFolderWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXFolder getFolder();

}
