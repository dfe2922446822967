package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesDetail;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ContentService {

    private final Files files;

    /**
     * One entry per dataroom that holds shared or accessible files, keyed by the dataroom id.
     * Datarooms without such files have no entry.
     */
    public List<FilesDetail> getFileDetailsForDatarooms(final List<DataroomId> dataroomIds) {
        if (dataroomIds.isEmpty()) {
            return List.of();
        }
        return files.findFilesDetailForDatarooms(dataroomIds);
    }
}
