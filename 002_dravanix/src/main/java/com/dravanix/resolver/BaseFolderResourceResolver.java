/*
 * Shared folder-based resolver base; Lombok's generated setBaseFolder satisfies
 * IFolderResourceResolver for every subclass.
 */
package com.dravanix.resolver;

import java.nio.file.Path;

import lombok.Setter;

public abstract class BaseFolderResourceResolver<T extends IResourceReference>
		extends
		BaseResourceResolver<T>
		implements
		IFolderResourceResolver<T>
{
	@Setter
	protected Path baseFolder;

}
