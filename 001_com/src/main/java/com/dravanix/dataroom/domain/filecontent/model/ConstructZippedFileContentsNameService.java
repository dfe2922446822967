/*
 * Builds the zip file name for downloading a parent's contents, from the parent's name and a date.
 * A dataroom or folder parent is resolved to its name. The name is shortened to fit a
 * 255-character limit, and the result is validated as a file system compatible name.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
public class ConstructZippedFileContentsNameService {
	/**
	 * The suffix is an underscore, a ten-character yyyy-MM-dd date and ".zip", 15 characters in
	 * all.
	 */
	final static String ZIPPED_FILE_CONTENTS_NAME_SUFFIX_TEMPLATE = "_%s.zip";
	final static String ZIPPED_FILE_CONTENTS_NAME_MIDDLE_ABBREVIATION = "..";
	final static DateTimeFormatter ZIPPED_FILE_CONTENTS_NAME_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private final FindDataroomName findDataroomName;
	private final Folders folders;

	private FileSystemCompatibleName constructZipName(final FileSystemCompatibleName name,
													  final OffsetDateTime date) {
		final var zipNameSuffix = ZIPPED_FILE_CONTENTS_NAME_SUFFIX_TEMPLATE
				.formatted(ZIPPED_FILE_CONTENTS_NAME_DATE_FORMATTER.format(date));
		// 255 is the maximal length of the whole file name
		final var maxNameLength = 255 - zipNameSuffix.length();
		// abbreviateMiddle leaves names of 240 characters or fewer unchanged. A longer name has
		// its middle replaced by ".." so that it is exactly 240 long, and the whole name comes to
		// 255.
		final var result = FileSystemCompatibleName.from(StringUtils.abbreviateMiddle(name.getName(),
				ZIPPED_FILE_CONTENTS_NAME_MIDDLE_ABBREVIATION, maxNameLength) + zipNameSuffix);

		// A failed validation is treated as a programming error rather than returned to the
		// caller, so this method either yields a valid name or throws.
		if (Result.hasFailed(result)) {
			throw new IllegalStateException("Constructed a non file system compatible name for naming the zip file!");
		}

		return Result.getSuccess(result);
	}

	public FileSystemCompatibleName constructZippedFileContentsName(final ParentId parentId,
																	final OffsetDateTime date) {
		// A null parent is rejected before lookup, because retrieveParentName would otherwise
		// dereference it.
		if (parentId == null) {
			throw new IllegalStateException(" Parent shouldn't be null");
		}

		final var foundName = retrieveParentName(parentId);
		return constructZipName(foundName, date);
	}

	private FileSystemCompatibleName retrieveParentName(final ParentId parentId) {
		// A parent that is neither a dataroom nor a folder, or whose dataroom or folder cannot be
		// found, ends in an IllegalStateException instead of a fallback name.
		if (parentId.isDataroom()) {
			return findDataroomName.findDataroomName(parentId.getDataroom())
					.orElseThrow(() -> new IllegalStateException("No corresponding dataroom found!"));
		} else if (parentId.isFolder()) {
			return folders.findBy(parentId.getFolder())
					.map(Folder::getName)
					.orElseThrow(() -> new IllegalStateException("No corresponding folder found"));
		} else {
			throw new IllegalStateException("No parent found!");
		}
	}
}
