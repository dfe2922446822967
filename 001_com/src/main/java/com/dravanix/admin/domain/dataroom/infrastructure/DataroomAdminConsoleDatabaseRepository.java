/*
 * Answers the admin console's dataroom queries with JPQL over the dataroom and
 * assigned-access-role entities, completed by file figures from Files and addresses from
 * IUserRepository. Each dataroom query selects id, name and encryption flag. toBaseInfos then adds
 * member counts and file figures for all rows of a page with one role query and one Files call.
 * findDataroomInfoFor also splits the roles of one dataroom into owners and other members. Sorting
 * and paging are applied to the dataroom query under the alias "d", so sort properties must be
 * fields of the dataroom entity.
 */
package com.dravanix.admin.domain.dataroom.infrastructure;

import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleBaseInfo;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfo;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfos;
import com.dravanix.admin.domain.dataroom.model.DataroomUserDto;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.query.QueryUtils;

/**
 * Reads the admin console's dataroom figures from the dataroom tables. A member is a user holding
 * any access role in the dataroom, on the dataroom itself or on one of its folders; an owner holds
 * the owner role on the dataroom itself. Files are counted like in the dataroom report: only shared
 * files, each version on its own. E-mail addresses come from the user table, so a member whose
 * user no longer exists is counted but listed nowhere.
 */
@AllArgsConstructor
public class DataroomAdminConsoleDatabaseRepository implements DataroomAdminConsoleInfos {

    /**
     * Must match the "d" in DATAROOMS_QUERY and in the where clauses appended to it, because
     * QueryUtils.applySorting prefixes each sort property with this alias.
     */
    private static final String DATAROOM_ALIAS = "d";

    private static final String DATAROOMS_QUERY =
            "select d.dataroomId, d.name, d.encrypted from DataroomDatabaseEntity " + DATAROOM_ALIAS;

    /**
     * Returns one row per assigned role, including roles on the dataroom's folders (forFolderId
     * set). A user with several roles in the same dataroom therefore yields several rows, and
     * every caller deduplicates by user id.
     */
    private static final String ACCESS_ROLES_QUERY = """
            select a.forDataroomId, a.toSecutransferUserId, a.accessRoleName, a.forFolderId
            from AssignedAccessRoleDatabaseEntity a
            where a.forDataroomId in :dataroomIds
            """;

    private final EntityManager entityManager;

    private final Files files;

    private final IUserRepository userRepository;

    @Override
    public Optional<DataroomAdminConsoleInfo> findDataroomInfoFor(final DataroomId dataroomId) {
        final List<Object[]> dataroomRows = entityManager
                .createQuery(DATAROOMS_QUERY + " where d.dataroomId = :dataroomId", Object[].class)
                .setParameter("dataroomId", dataroomId.getId())
                .getResultList();
        // An unknown id yields an empty Optional rather than an exception.
        if (dataroomRows.isEmpty()) {
            return Optional.empty();
        }
        // Goes through the same path as the list pages, so member and file figures are computed
        // the same way for one dataroom as for a page.
        final DataroomAdminConsoleBaseInfo baseInfo = toBaseInfos(dataroomRows).get(0);

        final List<AccessRole> accessRoles = findAccessRoles(List.of(baseInfo.dataroomId()));
        // The LinkedHashSet keeps the order of the role rows and drops duplicates, so an owner who
        // also holds folder roles appears once.
        final Set<UUID> ownerIds = accessRoles.stream()
                .filter(AccessRole::isDataroomOwner)
                .map(AccessRole::userId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // A user holding the owner role on the dataroom is never a non-owner, whatever other roles
        // they hold. For example, the roles (A owner), (A other role on a folder) and (B member)
        // give owners [A] and notOwners [B].
        final Set<UUID> notOwnerIds = accessRoles.stream()
                .map(AccessRole::userId)
                .filter(userId -> !ownerIds.contains(userId))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // One user-table lookup serves both the owner and the non-owner list.
        final Map<String, IUser> usersByUuid = findUsersByUuid(accessRoles);

        final List<String> owners = ownerIds.stream()
                .map(userId -> usersByUuid.get(userId.toString()))
                .filter(user -> user != null)
                .map(IUser::getAddress)
                .toList();
        final List<DataroomUserDto> notOwners = notOwnerIds.stream()
                .map(userId -> usersByUuid.get(userId.toString()))
                .filter(user -> user != null)
                .map(user -> new DataroomUserDto(baseInfo.dataroomId(), user.getUuid(), user.getAddress()))
                .toList();

        return Optional.of(new DataroomAdminConsoleInfo(
                baseInfo.dataroomId(),
                baseInfo.dataroomName(),
                baseInfo.encrypted(),
                (int) baseInfo.numberOfMembers(),
                (int) baseInfo.numberOfFiles(),
                baseInfo.totalFileSize(),
                owners,
                notOwners));
    }

    @Override
    public List<DataroomAdminConsoleBaseInfo> findDataroomInfos(final PageRequest pageRequest) {
        // No where clause, so the page is taken from all datarooms.
        return toBaseInfos(findPage(DATAROOMS_QUERY, pageRequest).getResultList());
    }

    /**
     * The pattern arrives with its LIKE wildcards escaped by a backslash; the comparison ignores
     * case.
     */
    @Override
    public List<DataroomAdminConsoleBaseInfo> findDataroomInfos(final PageRequest pageRequest, final String searchPattern) {
        // The escaped Java literal puts a single backslash into the JPQL escape clause. Both sides
        // are lowercased and the pattern is wrapped in %, so "fin" matches "Q3 Finance".
        return toBaseInfos(findPage(DATAROOMS_QUERY + " where lower(d.name) like lower(:pattern) escape '\\'", pageRequest)
                .setParameter("pattern", "%" + searchPattern + "%")
                .getResultList());
    }

    @Override
    public List<DataroomUserDto> findDataroomOwners(final List<String> dataroomIds) {
        // Skips the role and user queries entirely for an empty id list.
        if (dataroomIds.isEmpty()) {
            return List.of();
        }
        // Ids are parsed with UUID.fromString, which throws IllegalArgumentException for a string
        // that is not a UUID.
        final List<AccessRole> ownerRoles = findAccessRoles(dataroomIds.stream().map(UUID::fromString).toList())
                .stream()
                .filter(AccessRole::isDataroomOwner)
                .toList();
        final Map<String, IUser> usersByUuid = findUsersByUuid(ownerRoles);

        // Produces one DTO per owner role, in row order, so a user owning two of the given
        // datarooms appears once for each of them.
        return ownerRoles.stream()
                .filter(ownerRole -> usersByUuid.containsKey(ownerRole.userId().toString()))
                .map(ownerRole -> {
                    final IUser owner = usersByUuid.get(ownerRole.userId().toString());
                    return new DataroomUserDto(ownerRole.dataroomId(), owner.getUuid(), owner.getAddress());
                })
                .toList();
    }

    /**
     * Sorts by the given properties of the dataroom entity and reads only the requested page.
     */
    private TypedQuery<Object[]> findPage(final String query, final PageRequest pageRequest) {
        final TypedQuery<Object[]> pageQuery =
                entityManager.createQuery(QueryUtils.applySorting(query, pageRequest.getSort(), DATAROOM_ALIAS), Object[].class);
        if (pageRequest.isPaged()) {
            // The offset is page number times page size; for example, page 2 of size 20 starts at
            // row 40. It is cast to int because setFirstResult takes an int.
            pageQuery.setFirstResult((int) pageRequest.getOffset())
                    .setMaxResults(pageRequest.getPageSize());
        }
        return pageQuery;
    }

    /**
     * Completes rows of id, name and encryption with the member and file figures, fetched for all
     * rows at once. The order of the rows is kept.
     */
    private List<DataroomAdminConsoleBaseInfo> toBaseInfos(final List<Object[]> dataroomRows) {
        // Avoids the role and file queries for an empty page.
        if (dataroomRows.isEmpty()) {
            return List.of();
        }
        final List<UUID> dataroomIds = dataroomRows.stream().map(row -> (UUID) row[0]).toList();

        // Counts distinct user ids per dataroom over all roles, on the dataroom and on its
        // folders. For example, A with two folder roles plus B with one role counts as 2.
        final Map<UUID, Long> numberOfMembers = findAccessRoles(dataroomIds).stream()
                .collect(Collectors.groupingBy(AccessRole::dataroomId,
                        Collectors.collectingAndThen(Collectors.mapping(AccessRole::userId, Collectors.toSet()),
                                members -> (long) members.size())));
        // Expects at most one FilesDetail per dataroom, since Collectors.toMap throws
        // IllegalStateException on a duplicate key.
        final Map<UUID, FilesDetail> filesDetails = files
                .findFilesDetailForDatarooms(dataroomIds.stream().map(DataroomId::from).toList())
                .stream()
                .collect(Collectors.toMap(FilesDetail::getParentId, Function.identity()));

        return dataroomRows.stream()
                .map(row -> {
                    final UUID dataroomId = (UUID) row[0];
                    // A dataroom that Files does not report gets zero files and zero bytes instead
                    // of being dropped.
                    final FilesDetail filesDetail = filesDetails.getOrDefault(dataroomId, new FilesDetail(dataroomId, 0, 0));
                    return new DataroomAdminConsoleBaseInfo(
                            dataroomId,
                            (String) row[1],
                            (Boolean) row[2],
                            numberOfMembers.getOrDefault(dataroomId, 0L),
                            filesDetail.getTotalFileCount(),
                            filesDetail.getTotalFileSize());
                })
                .toList();
    }

    private List<AccessRole> findAccessRoles(final Collection<UUID> dataroomIds) {
        return entityManager.createQuery(ACCESS_ROLES_QUERY, Object[].class)
                .setParameter("dataroomIds", dataroomIds)
                .getResultList()
                .stream()
                .map(row -> new AccessRole((UUID) row[0], (UUID) row[1], (AccessRoleName) row[2], (UUID) row[3]))
                .toList();
    }

    /**
     * Keys are the UUID strings returned by IUser.getUuid, so callers look users up with
     * userId().toString(). If the repository returns two users with the same UUID, the merge
     * function keeps the first.
     */
    private Map<String, IUser> findUsersByUuid(final List<AccessRole> accessRoles) {
        final Set<String> userUuids = accessRoles.stream()
                .map(accessRole -> accessRole.userId().toString())
                .collect(Collectors.toSet());
        // No roles means no users to fetch, so the repository is not called.
        if (userUuids.isEmpty()) {
            return Map.of();
        }
        return userRepository.findAllByUuidIn(userUuids)
                .stream()
                .collect(Collectors.toMap(IUser::getUuid, Function.identity(), (first, second) -> first));
    }

    /**
     * One assigned access role; a role on a folder of the dataroom has the folder's id.
     */
    private record AccessRole(UUID dataroomId, UUID userId, AccessRoleName accessRoleName, UUID folderId) {

        boolean isDataroomOwner() {
            // Only an owner role with no folder counts as owning the dataroom; an owner role on a
            // folder does not.
            return folderId == null && accessRoleName == AccessRoleName.OWNER;
        }
    }
}
