/*
 * Immutable state of file content after deletion, holding the storage slot it occupied and the
 * file id. The private constructor rejects null for both, so instances come from from().
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletedFileContent implements FileContent {
	@NonNull
	FileContentStorageSlotId atStorageSlot;
	@NonNull
	FileId fileIdUsedForName;

	public static DeletedFileContent from(final FileContentStorageSlotId storageSlotId,
										  final FileId forFile) {
		return new DeletedFileContent(storageSlotId, forFile);
	}
}
