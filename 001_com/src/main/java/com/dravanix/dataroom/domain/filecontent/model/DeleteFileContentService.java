/*
 * Deletes a file's stored content, either found by file id or given directly. It triggers a
 * deletion event on the file contents repository and checks the returned state to build an Either
 * of error or deleted content.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DeleteFileContentService {
	private final FileContents fileContents;

	public Either<FileContentDeleteError, DeletedFileContent>
	deletedFileContent(final FileId forFile) {
		final var fileContentOptional = fileContents.findForFile(forFile);

		// A file without content yields FILE_CONTENT_NOT_FOUND, and no deletion event is
		// triggered.
		if (fileContentOptional.isEmpty()) {
			return Result.fail(FileContentDeleteError.FILE_CONTENT_NOT_FOUND);
		}

		return deletedFileContent(fileContentOptional.get());
	}

	public Either<FileContentDeleteError, DeletedFileContent> deletedFileContent(final FileContent fileContent) {
		final var fileContentDeleteCommand = FileContentDeleted.now(fileContent.getAtStorageSlot(),
				fileContent.getFileIdUsedForName());

		final var fileContentDeleteResult = fileContents.trigger(fileContentDeleteCommand);

		// The repository result counts as success only if it is a DeletedFileContent. Any other
		// state maps to COULD_NOT_DELETE.
		return fileContentDeleteResult instanceof final DeletedFileContent deletedFileContent ?
				Result.success(deletedFileContent) :
				Result.fail(FileContentDeleteError.COULD_NOT_DELETE);
	}
}
