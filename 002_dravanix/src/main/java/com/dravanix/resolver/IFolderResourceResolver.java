package com.dravanix.resolver;

import java.nio.file.Path;

/**
 * A resolver whose resources live under one configurable base folder.
 */
public interface IFolderResourceResolver<T extends IResourceReference> extends IResourceResolver<T> {

	/**
	 * Sets the (base) folder to read or write the referenced resources
	 * @param baseFolder - the (base) path of the resource
	 */
	public void setBaseFolder(Path baseFolder);

}
