/*
 * Wraps the children listing of a folder in an API body that keeps the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderChildrenWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * equals and hashCode also compare the inherited error and meta.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class FolderChildrenRESTWrapper extends ErrorRESTWrapper implements DRAVANIXFolderChildrenWrapper {

	@Getter
	@Setter
	private DRAVANIXFolderChildren folderChildren;
}
