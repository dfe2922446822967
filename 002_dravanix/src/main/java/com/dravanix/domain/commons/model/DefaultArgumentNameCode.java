/*
 * Argument names, each carrying a dotted code from getNameCode, such as "chunk.offset" for
 * CHUNK_OFFSET, which ChunkOffset.from puts in its failure.
 */
package com.dravanix.domain.commons.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Argument names shared by several domains.
 */
@Getter
@RequiredArgsConstructor
public enum DefaultArgumentNameCode implements ArgumentNameCode {
    ID("id"),
    DATAROOM("dataroom"),
    IP_ADDRESS("ip.address"),
    ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM("assigned.access.roles.for.user.in.dataroom"),
    FILE_SIZE("file.size"),
    CHUNK_SIZE("chunk.size"),
    CHUNK_OFFSET("chunk.offset"),
    FILE_SYSTEM_COMPATIBLE_NAME("file.system.compatible.name");

    private final String nameCode;
}
