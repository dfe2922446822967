package com.dravanix.admin.domain.dataroom.model;

import java.util.UUID;

/**
 * Figures of one dataroom as the admin console lists them, before the owners are added.
 *
 * @param totalFileSize size of all files in bytes
 */
public record DataroomAdminConsoleBaseInfo(
        UUID dataroomId,
        String dataroomName,
        boolean encrypted,
        long numberOfMembers,
        long numberOfFiles,
        long totalFileSize) {
}
