package com.dravanix.dataroom.domain.file.model.fileversion;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FileVersionInformationService {

    private final Files files;

    /**
     * A file is the latest version when no shared or accessible file of its version set has a
     * higher version. A version set without any shared file has no other latest version either.
     */
    public boolean isLatestFileVersion(final File file) {
        final var fileVersionInformation = file.getFileInformation().getFileVersionInformation();
        return files.findLatestSharedFileVersion(fileVersionInformation.fileVersionSetId())
                .map(latest -> latest.getFileInformation().getFileVersionInformation().fileVersion()
                        <= fileVersionInformation.fileVersion())
                .orElse(true);
    }
}
