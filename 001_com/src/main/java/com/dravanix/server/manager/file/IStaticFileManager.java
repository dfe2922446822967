/*
 * Extends the static file service contract with copying a stored file by its name.
 */
package com.dravanix.server.manager.file;

import com.dravanix.model.IStaticFile;
import com.dravanix.service.IStaticFileService;

public interface IStaticFileManager extends IStaticFileService {

	public IStaticFile copyFile(String name);
}
