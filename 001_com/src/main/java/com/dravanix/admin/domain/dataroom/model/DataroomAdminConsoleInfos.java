package com.dravanix.admin.domain.dataroom.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.PageRequest;

/**
 * Port to the dataroom data the admin console reads.
 */
public interface DataroomAdminConsoleInfos {

    /** The dataroom with its owners and the members that are no owners; empty when it does not exist. */
    Optional<DataroomAdminConsoleInfo> findDataroomInfoFor(DataroomId dataroomId);

    /** One page of all datarooms, in the order of the page request. */
    List<DataroomAdminConsoleBaseInfo> findDataroomInfos(PageRequest pageRequest);

    /**
     * One page of the datarooms whose name contains the pattern. LIKE wildcards in the pattern are
     * escaped with a backslash.
     */
    List<DataroomAdminConsoleBaseInfo> findDataroomInfos(PageRequest pageRequest, String searchPattern);

    /** The owners of the given datarooms (UUIDs as strings), in one query. */
    List<DataroomUserDto> findDataroomOwners(List<String> dataroomIds);
}
