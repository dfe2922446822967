/*
 * Collects the folders and files below a dataroom or folder, always reading every page at once
 * through Pageable.unpaged(). traversFolder walks the folder tree depth-first and fills two
 * collections that the caller owns: folderIds with the folders it reaches and paths with each
 * folder's relative path, which ends in the platform separator. A folder reached during the walk
 * whose UUID is in rawExceptContent is skipped along with everything beneath it.
 * getAllSharedAndAccessibleFiles reads the files in shared-and-accessible state, either for one
 * parent or for a collection of folder ids.
 */
package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.commons.model.ParentIdResolver;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;

import java.nio.file.FileSystems;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class ContentRetriever {

  private final Files files;
  private final Folders folders;
  private final ParentIdResolver parentIdResolver;

  /**
   * Returns the path already stored for the folder's parent folder. It returns an empty string
   * when the parent is not a folder or has no stored path yet, so the folder's own path starts
   * from its name.
   */
  private String calculatePath(Map<FolderId, String> paths, Folder folder) {
    var path = "";
    if (folder.getParentId().isFolder()) {
      path = paths.getOrDefault(folder.getParentId().getFolder(), "");
    }
    return path;
  }

  /**
   * Concatenates each folder's files into a mutable LinkedList, in the order the ids are given; an
   * empty id collection yields an empty list.
   */
  public Collection<File> getAllSharedAndAccessibleFiles(Collection<FolderId> folderIds) {
    return folderIds.stream()
        .flatMap(
            id ->
                files
                    .findPageForParentInStateSharedAndAccessible(id, Pageable.unpaged())
                    .stream())
        .collect(Collectors.toCollection(LinkedList::new));
  }

  public Collection<File> getAllSharedAndAccessibleFiles(ParentId parentId) {
    return files
        .findPageForParentInStateSharedAndAccessible(parentId, Pageable.unpaged())
        .stream()
        .toList();
  }

  public Collection<Folder> getAllFolders(ParentId parentId) {
    return folders.findPageByParent(parentId, Pageable.unpaged());
  }

  public Optional<File> getFile(FileId fileId) {
    return files.findById(fileId);
  }

  /**
   * Returns true as soon as the parent id of a dataroom-level folder cannot be resolved, leaving
   * the remaining folders unvisited and the collections partly filled; otherwise it returns false.
   */
  public boolean traversFolder(
      ParentId parentId,
      Map<FolderId, String> paths,
      Collection<FolderId> folderIds,
      Collection<UUID> rawExceptContent) {
    if (parentId.isFolder()) {
      var folder = parentId.getFolder();
      folderIds.add(folder);
      // The start folder must exist or orElseThrow fails; its path is only its name plus the
      // separator, e.g. "Reports/".
      paths.put(folder, folders.findBy(folder).orElseThrow().getName().getName() + FileSystems.getDefault().getSeparator());
      this.traversFolder(parentId.getFolder(), paths, folderIds, rawExceptContent);
    } else {
      for (Folder folder : this.folders.findPageByParent(parentId.getDataroom(), Pageable.unpaged())) {
        if (rawExceptContent.contains(folder.getId().getId())) {
          continue;
        }
        var parentIdEither = parentIdResolver.getParentIdEither(folder.getId().getId());
        if (Result.hasSucceeded(parentIdEither)) {
          var folderPath = calculatePath(paths, folder);

          paths.put(folder.getId(), folderPath + folder.getName().getName() + FileSystems.getDefault().getSeparator());
          this.traversFolder((ParentId) parentIdEither.get(), paths, folderIds, rawExceptContent);
        } else {
          return true;
        }
      }
    }
    return false;
  }

  private Optional<Boolean> traversFolder(FolderId folderParentId, Map<FolderId, String> paths, Collection<FolderId> folderIds, Collection<UUID> rawExceptContent) {
    for (Folder folder : this.folders.findPageByParent(folderParentId, Pageable.unpaged())) {
      // getFolder() expects every child listed here to have a folder parent. Skipping on the
      // parent's UUID as well keeps the children of an excluded folder out.
      if (rawExceptContent.contains(folder.getId().getId()) || rawExceptContent.contains(folder.getParentId().getFolder().getId())) {
        continue;
      }
      folderIds.add(folder.getId());
      // The parent's path is stored before recursing into its children, so a child "Q1" of
      // "Reports/" gets "Reports/Q1/" where the separator is "/".
      var orDefault = paths.getOrDefault(folder.getParentId().getFolder(), "");

      paths.put(folder.getId(), orDefault + folder.getName().getName() + FileSystems.getDefault().getSeparator());
      this.traversFolder(folder.getId(), paths, folderIds, rawExceptContent);
    }
    return Optional.empty();
  }
}
