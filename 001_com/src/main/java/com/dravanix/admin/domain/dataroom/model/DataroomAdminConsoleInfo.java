package com.dravanix.admin.domain.dataroom.model;

import java.util.List;
import java.util.UUID;

/**
 * A dataroom as the admin console shows it.
 *
 * @param totalFileSize size of all files in bytes
 * @param owners        e-mail addresses of the owners
 * @param notOwners     members that are no owners, the candidates for a new owner
 */
public record DataroomAdminConsoleInfo(
        UUID dataroomId,
        String dataroomName,
        boolean encrypted,
        int numberOfMembers,
        int numberOfFiles,
        long totalFileSize,
        List<String> owners,
        List<DataroomUserDto> notOwners) {

    public DataroomAdminConsoleInfo {
        owners = owners == null ? List.of() : List.copyOf(owners);
        notOwners = notOwners == null ? List.of() : List.copyOf(notOwners);
    }
}
