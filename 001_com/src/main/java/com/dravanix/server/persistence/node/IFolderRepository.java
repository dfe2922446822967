/*
 * Spring Data JPA repository for Folder entities whose batch query keeps only the given folders
 * that no node names as its parent, splitting long uuid lists into chunks.
 */
package com.dravanix.server.persistence.node;

import com.dravanix.model.IFolder;
import com.dravanix.server.model.Folder;
import com.dravanix.server.persistence.DialectInformationHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IFolderRepository extends JpaRepository<Folder, Long> {

    IFolder findByUuid(String uuid);

    /**
     * A folder passes only when no Node has its uuid as parentUuid.
     */
    @Query("select folder from Folder folder where folder.uuid in :folderUuids and not exists(select node from Node node where node.parentUuid = folder.uuid)")
    List<IFolder> filterAllByNoChildren(@Param("folderUuids") List<String> folderUuids);

    default List<IFolder> filterAllByNoChildrenWithChunks(List<String> folderUuids) {
        List<IFolder> result = new ArrayList<>();
        // Chunks keep each IN list within the dialect limit: 2500 uuids with a limit of 1000 run
        // queries of 1000, 1000 and 500; an empty list runs none.
        for (List<String> folderUuidChunk : ListUtils.partition(folderUuids, DialectInformationHelper.getInExpressionCountLimit())) {
            result.addAll(filterAllByNoChildren(folderUuidChunk));
        }
        return result;
    }
}
