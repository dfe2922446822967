/*
 * Body holding the direct children of one folder, split into folders and files, and bound to
 * FolderChildrenRESTWrapper both ways.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.FolderChildrenRESTWrapper;
import com.dravanix.model.rest.DRAVANIXFolderChildren;

@JsonSerialize(as = FolderChildrenRESTWrapper.class)
@JsonDeserialize(as = FolderChildrenRESTWrapper.class)
public interface DRAVANIXFolderChildrenWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXFolderChildren getFolderChildren();

}
