package com.dravanix.admin.domain.dataroom.model;

import java.util.UUID;

/**
 * A member of a dataroom.
 *
 * @param userId  UUID of the user as string
 * @param address e-mail address of the user
 */
public record DataroomUserDto(
        UUID dataroomId,
        String userId,
        String address) {
}
