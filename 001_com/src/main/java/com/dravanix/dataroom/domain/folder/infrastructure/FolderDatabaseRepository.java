/*
 * Adapts the JPA folder rows to the Folders port. Every read goes through FolderEntityRepository
 * and turns each FolderDatabaseEntity into a Folder with DomainModelMapper, so one row whose name
 * fails validation makes the whole read throw. The three findPageByParent overloads unwrap their
 * typed id to a raw UUID and share one private query, since PARENTID holds either a folder id or a
 * dataroom id.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.springframework.data.domain.Pageable;

/**
 * Package-private constructor. FolderConfiguration builds this with its own mapper.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FolderDatabaseRepository implements Folders {

    private final FolderEntityRepository folderEntityRepository;
    private final DomainModelMapper domainModelMapper;

    @Override
    public Optional<Folder> findBy(final FolderId folderId) {
        // Empty when no row has this folder id; FOLDERID is unique, so at most one row matches.
        return folderEntityRepository.findByFolderId(folderId.getId()).map(domainModelMapper::map);
    }

    @Override
    public List<Folder> findPageByParent(final ParentId parentId, final Pageable pageable) {
        return findPageByParent(parentId.getId(), pageable);
    }

    @Override
    public List<Folder> findPageByParent(final FolderId folderId, final Pageable pageable) {
        return findPageByParent(folderId.getId(), pageable);
    }

    @Override
    public List<Folder> findPageByParent(final DataroomId dataroomId, final Pageable pageable) {
        return findPageByParent(dataroomId.getId(), pageable);
    }

    /**
     * Only the page's content is kept, so callers get no total count; rows come ordered by name
     * ascending.
     */
    private List<Folder> findPageByParent(final UUID rawParentId, final Pageable pageable) {
        return folderEntityRepository.findAllByParentIdOrderByNameAsc(rawParentId, pageable)
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public List<Folder> findAllInDataroom(final DataroomId dataroomId) {
        // Matches on INDATAROOMID, so folders at every depth come back, unlike the parent-based
        // queries that reach only one level down.
        return folderEntityRepository.findAllByInDataroomId(dataroomId.getId())
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    /**
     * Derived deleteBy queries run inside a transaction, so this annotation must stay.
     */
    @Override
    @Transactional
    public void deleteAllInDataroom(final DataroomId dataroomId) {
        folderEntityRepository.deleteAllByInDataroomId(dataroomId.getId());
    }

    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper {

        /**
         * A stored name that is not file system compatible throws, as it cannot be a folder's.
         */
        Folder map(final FolderDatabaseEntity entity) {
            // The dataroom id is passed alongside the parent id, since PARENTID alone may hold
            // either a folder id or a dataroom id.
            return Folder.from(
                    FolderId.from(entity.getFolderId()),
                    FileSystemCompatibleName.from(entity.getName())
                            .getOrElseThrow(error -> new IllegalStateException(
                                    "Could not map name of folder %s, reason: %s".formatted(entity.getFolderId(), error))),
                    ParentId.from(entity.getParentId(), entity.getInDataroomId()));
        }
    }
}
