package com.dravanix.server.persistence.user;

import com.dravanix.model.IEntity;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.info.UserActivityInfo;
import com.dravanix.server.manager.report.users.UserReportDataItem;
import com.dravanix.server.model.User;

import jakarta.persistence.QueryHint;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.domain.SliceImpl;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/**
 * Spring Data repository for User entities keyed by a Long id. Methods with derived names are
 * built from those names. The Internal queries carry the group filters, and the default methods
 * near the end choose between them.
 */
public interface IUserRepository extends JpaRepository<User, Long> {

    /**
     * Names, description, company and position are lowercased before matching, while username,
     * address and phone are not. The pattern must therefore already be lowercase to match the
     * lowercased columns. %:pattern% wraps the value in wildcards on both sides. The fragment
     * begins with "from" and has no trailing space, so users prefix a select and append further
     * clauses with " and ". The account named anonymoususer is never returned or counted.
     */
    String FROM_SEARCH_PATTERN = "from User u where (u.username like %:pattern% or " +
            "u.address  like %:pattern% or lower(u.firstName) like %:pattern% or lower(u.lastName) like %:pattern% " +
            " or lower(u.description) like %:pattern%  or u.phone like %:pattern% or lower(u.company)  like %:pattern% or lower(u.position) like %:pattern%) and u.username <> 'anonymoususer'";
    /**
     * A user passes when at least one of their groups is in includedGroups. The default methods
     * pick a query with this fragment only when that set is non-empty.
     */
    String INCLUDED_GROUPS = "(exists (from UserGroup group where group in :includedGroups and group in elements(u.groups)))";
    /**
     * A user passes when none of their groups is in excludedGroups. A user with no groups always
     * passes.
     */
    String EXCLUDED_GROUPS = "(not exists (from UserGroup group where group in :excludedGroups and group in elements(u.groups)))";
    /**
     * Each total is summed in its own CTE, grouped per user, before any join. This keeps one
     * user's files, tickets and rooms from multiplying each other's sums. LEFT JOIN plus COALESCE
     * reports 0 for a user with no rows in a CTE. userGroups has no COALESCE, so it stays null for
     * a user in no group. Completed files and room nodes join on u.UUID, while the ticket totals
     * join on u.ID, so changing a key column means changing that join too. Ticket lengths are
     * counted only when greater than -1. The clause ends after the joins without a WHERE, so every
     * query built on it must begin its filter with WHERE. GROUP_CONCAT with SEPARATOR is
     * MySQL-style syntax. The column aliases become the keys of each returned row map.
     */
    String USER_REPORT_SELECT_CLAUSE = " WITH completeFiles AS (\n" +
            "   SELECT usr.UUID AS userUUID,\n" +
            "          SUM(fileNode.CONTENTLENGTH) AS totalContentLength\n" +
            "   FROM NODE fileNode\n" +
            "   INNER JOIN NODE share ON fileNode.SHAREID = share.ID\n" +
            "   INNER JOIN SHAREMEMBERSHIP shareMembership ON share.OWNER_ID = shareMembership.ID\n" +
            "   INNER JOIN USER usr ON shareMembership.SHAREMEMBER_ID = usr.ID\n" +
            "   WHERE fileNode.NODETYPE = 1\n" +
            "     AND fileNode.STATE = :stateCompleted\n" +
            "     AND fileNode.ISSECUROOMNODE = FALSE\n" +
            "   GROUP BY usr.UUID\n" +
            " ),\n" +
            " authorizedUploads AS (\n" +
            "   SELECT ut.SENDER_ID AS userID,\n" +
            "          SUM(ut.AUTHORIZEDCONTENTLENGTH) AS totalAuthorizedContentLength\n" +
            "   FROM UPLOADTICKET ut\n" +
            "   WHERE ut.STATE = :stateAuthorized\n" +
            "     AND ut.AUTHORIZEDCONTENTLENGTH > -1\n" +
            "   GROUP BY ut.SENDER_ID\n" +
            " ),\n" +
            " inProgressUploads AS (\n" +
            "   SELECT sm.SHAREMEMBER_ID AS userID,\n" +
            "          SUM(ut.AUTHORIZEDCONTENTLENGTH) AS totalInProgressContentLength\n" +
            "   FROM UPLOADTICKET ut\n" +
            "   INNER JOIN NODE n ON ut.RECIPIENT_ID = n.ID\n" +
            "   INNER JOIN SHAREMEMBERSHIP sm ON n.ID = sm.NODE_ID\n" +
            "   WHERE ut.STATE = :stateInProgress\n" +
            "     AND ut.AUTHORIZEDCONTENTLENGTH > -1\n" +
            "     AND n.NODETYPE = 3\n" +
            "   GROUP BY sm.SHAREMEMBER_ID\n" +
            " ),\n" +
            " secuRooms AS (\n" +
            "   SELECT n.CREATEDBY AS userUUID,\n" +
            "          SUM(n.CONTENTLENGTH) AS totalSecuRoomContentLength\n" +
            "   FROM NODE n\n" +
            "   WHERE n.STATE = :stateCompleted\n" +
            "     AND n.ISSECUROOMNODE = TRUE\n" +
            "   GROUP BY n.CREATEDBY\n" +
            " ),\n" +
            "userGroupsAgg AS (SELECT uug.USER_ID                          AS userID,\n" +
            "                         GROUP_CONCAT(ug.NAME SEPARATOR ', ') AS userGroups\n" +
            "                  FROM USER_USERGROUP uug\n" +
            "                           INNER JOIN USERGROUP ug ON ug.ID = uug.GROUPS_ID\n" +
            "                  GROUP BY uug.USER_ID)\n" +
            " SELECT\n" +
            "     u.USERNAME AS username,\n" +
            "     u.ADDRESS AS userEmail,\n" +
            "     u.CREATEDDATE AS createdDate,\n" +
            "     u.CURRENTLOGINDATE AS currentLoginDate,\n" +
            "     u.ISLDAPUSER AS ldapUser,\n" +
            "     u.ISSAMLUSER AS samlUser,\n" +
            "     u.ENABLED AS enabled,\n" +
            "     u.LANGUAGE AS language,\n" +
            "     COALESCE(cf.totalContentLength, 0) AS spaceUsedByCompleteFiles,\n" +
            "     COALESCE(au.totalAuthorizedContentLength, 0) AS spaceUsedByAuthorizedNotYetTransferredUploads,\n" +
            "     COALESCE(ip.totalInProgressContentLength, 0) AS spaceUsedByInProgressUploads,\n" +
            "     COALESCE(sr.totalSecuRoomContentLength, 0) AS spaceUsedInSecuRooms,\n" +
            "     uga.userGroups                               AS userGroups\n" +
            "               FROM USER u\n" +
            " LEFT JOIN completeFiles cf ON cf.userUUID = u.UUID\n" +
            " LEFT JOIN authorizedUploads au ON au.userID = u.ID\n" +
            " LEFT JOIN inProgressUploads ip ON ip.userID = u.ID\n" +
            " LEFT JOIN secuRooms sr ON sr.userUUID = u.UUID\n" +
            " LEFT JOIN userGroupsAgg uga ON uga.userID = u.ID\n";

    /**
     * Checks if this user exists in the database and returns the respective information.
     *
     * @param address - The {@link java.lang.String} value of the address of the user.
     * @return True if this user exists in the database else false.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    boolean existsByAddress(String address);

    /**
     * Finds the user by the given address.
     *
     * @param address - The {@link java.lang.String} value of the address of the user.
     * @return The {@link User} object if found else null.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    IUser findByAddress(String address);

    /**
     * Find a user by the given username.
     *
     * @param username - The {@link java.lang.String} value of the username.
     * @return The {@link User} object if the given username exists. Else null.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    IUser findByUsername(String username);

    /**
     * Finds a set of users by universal unique identifiers (uuids).
     *
     * @param uuids - A {@link java.util.Collection} of uuids.
     * @return A {@link java.util.List} of users with the given uuids.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    List<IUser> findAllByUuidIn(Collection<String> uuids);

    /**
     * Finds the user by the given unique identifier (uuid).
     *
     * @param uuid - The {@link java.lang.String} value of the uuid.
     * @return The {@link User} object if found else null.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    IUser findByUuid(String uuid);

    /**
     * Finds all LDAP users.
     *
     * @return A {@link java.util.List} of LDAP users.
     */
    List<IUser> findAllByIsLdapUserTrue();

    /**
     * Finds all users by assigned license type.
     *
     * @param assignedLicenseType - The assigned license type that should have the user.
     * @return A {@link java.util.List} of users with given assigned license type.
     */
    List<IUser> findAllByAssignedLicenseType(int assignedLicenseType);

    /**
     * Finds all users by the given user group name.
     *
     * @param groupName - The {@link java.lang.String} value of the user group name.
     * @return A {@link java.util.List} of users in the given user group.
     */
    List<IUser> findAllByGroupsNameEquals(@Param(value = "groupName") String groupName);

    /**
     * Finds all users by the given user group name and address.
     *
     * @param groupName - The {@link java.lang.String} value of the user group name.
     * @param address   - The {@link java.lang.String} value of the address of the user.
     * @param pageable  - The {@link Pageable} object of asked page.
     * @return A {@link java.util.List} of users in the given user group and with similar address.
     */
    List<IUser> findAllByGroupsNameEqualsAndAddressContainingIgnoreCase(@Param(value = "groupName") String groupName, @Param(value = "address") String address, Pageable pageable);

    /**
     * Counts user excluding system users.
     *
     * @return number of user excluding system users.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    int countBySystemUserFalse();

    /**
     * Counts the amount of users with an assigned license type.
     *
     * @param assignedLicenseType - An {@link java.lang.Integer} value of the assigned license type.
     * @return The counted users.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    int countByAssignedLicenseType(int assignedLicenseType);

    /**
     * Counts the active user by the {@link boolean} value of property <i>enabled</i>.
     *
     * @param enabled - The {@link boolean} value which defined if the user is enabled or not.
     * @return The {@link long} amount of user with the given <i>enabled</i> property.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    long countByEnabled(boolean enabled);

    /**
     * Counts users for a given user group.
     *
     * @param groupName - The {@link java.lang.String} value of group name.
     * @return number of users inside the group.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    long countByGroupsNameEquals(String groupName);

    /**
     * Counts users for a given user name.
     *
     * @param username - The {@link java.lang.String} value of username.
     * @return number of users with the username.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    long countByUsername(String username);

    /**
     * Counts users for a given user address.
     *
     * @param address - The {@link java.lang.String} value of address.
     * @return number of users with the address.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    long countByAddress(String address);

    /**
     * Counts enabled users with the given assigned license type.
     *
     * @param assignedLicenseType - An {@link java.lang.Integer} value of the assigned license type.
     * @return The {@link long} amount of users with the given property values.
     */
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    long countByEnabledTrueAndAssignedLicenseType(final int assignedLicenseType);

    /**
     * Checks if the given user has accepted the disclaimer with the given descriptor values.
     *
     * @param username           - The {@link java.lang.String} value of the username.
     * @param disclaimerType     - The {@link java.lang.Integer} value of the disclaimer type.
     * @param disclaimerHash     - The {@link java.lang.String} value of the disclaimer hash.
     * @param disclaimerLanguage - The {@link java.lang.String} value of the disclaimer language.
     * @return True if the disclaimer has already been accepted else false.
     */
    @Query("select case when coalesce(count(descriptor), 0) > 0 then true else false end from User user inner join user.disclaimerAcceptedDescriptors descriptor where user.username = :username and descriptor.acceptedDisclaimerType = :disclaimerType and descriptor.disclaimerHash = :disclaimerHash and (:disclaimerLanguage is null or descriptor.language = :disclaimerLanguage)")
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    boolean hasAcceptedDisclaimer(@Param("username") String username, @Param("disclaimerType") int disclaimerType,
                                  @Param("disclaimerHash") String disclaimerHash, @Param("disclaimerLanguage") String disclaimerLanguage);

    /**
     * The FROM clause holds only User, so each user is counted at most once. The count therefore
     * matches the distinct list from the matching find query.
     */
    @Query("select count(u.id) " + FROM_SEARCH_PATTERN + " and " + EXCLUDED_GROUPS + " and " + INCLUDED_GROUPS)
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    int countBySearchPatternAndExcludedGroupsAndIncludedGroupsInternal(@Param("pattern") String pattern, @Param("excludedGroups") Set<IUserGroup> excludedGroups, @Param("includedGroups") Set<IUserGroup> includedGroups);

    /**
     * Count for the case without an inclusion filter; it must stay in step with the list query
     * below.
     */
    @Query("select count(u.id) " + FROM_SEARCH_PATTERN + " and " + EXCLUDED_GROUPS)
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    int countBySearchPatternAndExcludedGroupsInternal(@Param("pattern") String pattern, @Param("excludedGroups") Set<IUserGroup> excludedGroups);

    /**
     * Paged search with the exclusion filter only; the caller's Pageable sets order and limit.
     */
    @Query("select distinct u " + FROM_SEARCH_PATTERN + " and " + EXCLUDED_GROUPS)
    List<IUser> findAllBySearchPatternAndExcludedGroupsInternal(@Param("pattern") String pattern, @Param("excludedGroups") Set<IUserGroup> excludedGroups, Pageable pageable);

    /**
     * Paged search with both the exclusion and the inclusion filter.
     */
    @Query("select distinct u " + FROM_SEARCH_PATTERN + " and " + EXCLUDED_GROUPS + " and " + INCLUDED_GROUPS)
    List<IUser> findAllBySearchPatternAndExcludedGroupsAndIncludedGroupsInternal(@Param("pattern") String pattern, @Param("excludedGroups") Set<IUserGroup> excludedGroups, @Param("includedGroups") Set<IUserGroup> includedGroups, Pageable pageable);

    /**
     * CONCAT wraps addressPart in wildcards, so an empty addressPart matches every non-null
     * address. Unlike the JPQL search queries, the native report queries do not exclude
     * anonymoususer. The Pageable's sort and limit are added to the native SQL, so sort properties
     * must name columns or aliases of this result.
     */
    @Query(value = USER_REPORT_SELECT_CLAUSE +
            "    WHERE u.ADDRESS LIKE CONCAT('%', :addressPart, '%')\n" +
            "      AND NOT EXISTS (\n" +
            "          SELECT 1\n" +
            "          FROM USERGROUP excludedGroup\n" +
            "          WHERE excludedGroup.ID IN (:excludedGroups)\n" +
            "            AND excludedGroup.ID IN (\n" +
            "                SELECT ug.ID\n" +
            "                FROM USER_USERGROUP uu\n" +
            "                JOIN USERGROUP ug ON uu.GROUPS_ID = ug.ID\n" +
            "                WHERE uu.USER_ID = u.ID\n" +
            "            )\n" +
            "      )\n", nativeQuery = true)
    List<Map<String, Object>> findAllByAddressContainsAndExcludedGroupsInternalRaw(@Param("addressPart") String addressPart, @Param("excludedGroups") Set<Long> excludedGroups, @Param("stateCompleted") int stateCompleted, @Param("stateAuthorized") int stateAuthorized, @Param("stateInProgress") int stateInProgress, Pageable pageable);

    /**
     * Maps the raw rows into report items and wraps them in a Slice whose next-slice flag is
     * inferred from the row count.
     */
    default Slice<UserReportDataItem> findAllByAddressContainsAndExcludedGroupsInternal(String addressPart, Set<Long> excludedGroups, int stateCompleted, int stateAuthorized, int stateInProgress, Pageable pageable) {
        return mapAndReturnInSlice(pageable, findAllByAddressContainsAndExcludedGroupsInternalRaw(addressPart, excludedGroups, stateCompleted, stateAuthorized, stateInProgress, pageable));
    }

    /**
     * Same filters as the query above, and the user must also belong to at least one group in
     * includedGroups.
     */
    @Query(value = USER_REPORT_SELECT_CLAUSE +
            "    WHERE u.ADDRESS LIKE CONCAT('%', :addressPart, '%')\n" +
            "      AND NOT EXISTS (\n" +
            "          SELECT 1\n" +
            "          FROM USERGROUP excludedGroup\n" +
            "          WHERE excludedGroup.ID IN (:excludedGroups)\n" +
            "            AND excludedGroup.ID IN (\n" +
            "                SELECT ug.ID\n" +
            "                FROM USER_USERGROUP uu\n" +
            "                JOIN USERGROUP ug ON uu.GROUPS_ID = ug.ID\n" +
            "                WHERE uu.USER_ID = u.ID\n" +
            "            )\n" +
            "      )\n" +
            "      AND EXISTS (\n" +
            "          SELECT 1\n" +
            "          FROM USERGROUP includedGroup\n" +
            "          WHERE includedGroup.ID IN (:includedGroups)\n" +
            "            AND includedGroup.ID IN (\n" +
            "                SELECT ug.ID\n" +
            "                FROM USER_USERGROUP uu\n" +
            "                JOIN USERGROUP ug ON uu.GROUPS_ID = ug.ID\n" +
            "                WHERE uu.USER_ID = u.ID\n" +
            "            )\n" +
            "      )\n", nativeQuery = true)
    List<Map<String, Object>> findAllByAddressContainsAndExcludedGroupsAndIncludedGroupsInternalRaw(
            @Param("addressPart") String addressPart, @Param("excludedGroups") Set<Long> excludedGroups, @Param("includedGroups") Set<Long> includedGroups,
            @Param("stateCompleted") int stateCompleted, @Param("stateAuthorized") int stateAuthorized, @Param("stateInProgress") int stateInProgress, Pageable pageable);

    /**
     * Same mapping as above, for the variant with an inclusion filter.
     */
    default Slice<UserReportDataItem> findAllByAddressContainsAndExcludedGroupsAndIncludedGroupsInternal(String addressPart, Set<Long> excludedGroups, Set<Long> includedGroups, int stateCompleted, int stateAuthorized, int stateInProgress, Pageable pageable) {
        return mapAndReturnInSlice(pageable, findAllByAddressContainsAndExcludedGroupsAndIncludedGroupsInternalRaw(addressPart, excludedGroups, includedGroups, stateCompleted, stateAuthorized, stateInProgress, pageable));
    }

    /**
     * Restricts the report to users whose ASSIGNEDLICENSETYPE equals licenseTypeFull exactly.
     */
    @Query(value = USER_REPORT_SELECT_CLAUSE +
            "    WHERE u.ADDRESS LIKE CONCAT('%', :addressPart, '%')\n" +
            "      AND u.ASSIGNEDLICENSETYPE = :licenseTypeFull\n" +
            "      AND NOT EXISTS (\n" +
            "          SELECT 1\n" +
            "          FROM USERGROUP excludedGroup\n" +
            "          WHERE excludedGroup.ID IN (:excludedGroups)\n" +
            "            AND excludedGroup.ID IN (\n" +
            "                SELECT ug.ID\n" +
            "                FROM USER_USERGROUP uu\n" +
            "                JOIN USERGROUP ug ON uu.GROUPS_ID = ug.ID\n" +
            "                WHERE uu.USER_ID = u.ID\n" +
            "            )\n" +
            "      )\n", nativeQuery = true)
    List<Map<String, Object>> findAllLicensedAndAddressContainsAndExcludedGroupsInternalRaw(@Param("addressPart") String addressPart, @Param("excludedGroups") Set<Long> excludedGroups, @Param("licenseTypeFull") int licenseTypeFull,
                                                                                            @Param("stateCompleted") int stateCompleted, @Param("stateAuthorized") int stateAuthorized, @Param("stateInProgress") int stateInProgress, Pageable pageable);

    /**
     * Same mapping as above, for the license-filtered variant.
     */
    default Slice<UserReportDataItem> findAllLicensedAndAddressContainsAndExcludedGroupsInternal(String addressPart, Set<Long> excludedGroups, int licenseTypeFull, int stateCompleted, int stateAuthorized, int stateInProgress, Pageable pageable) {
        return mapAndReturnInSlice(pageable, findAllLicensedAndAddressContainsAndExcludedGroupsInternalRaw(addressPart, excludedGroups, licenseTypeFull, stateCompleted, stateAuthorized, stateInProgress, pageable));
    }

    /**
     * Combines the license filter with both the excluded and the included group conditions.
     */
    @Query(value = USER_REPORT_SELECT_CLAUSE +
            "    WHERE u.ADDRESS LIKE CONCAT('%', :addressPart, '%')\n" +
            "      AND u.ASSIGNEDLICENSETYPE = :licenseTypeFull\n" +
            "      AND NOT EXISTS (\n" +
            "          SELECT 1\n" +
            "          FROM USERGROUP excludedGroup\n" +
            "          WHERE excludedGroup.ID IN (:excludedGroups)\n" +
            "            AND excludedGroup.ID IN (\n" +
            "                SELECT ug.ID\n" +
            "                FROM USER_USERGROUP uu\n" +
            "                JOIN USERGROUP ug ON uu.GROUPS_ID = ug.ID\n" +
            "                WHERE uu.USER_ID = u.ID\n" +
            "            )\n" +
            "      )\n" +
            "      AND EXISTS (\n" +
            "          SELECT 1\n" +
            "          FROM USERGROUP includedGroup\n" +
            "          WHERE includedGroup.ID IN (:includedGroups)\n" +
            "            AND includedGroup.ID IN (\n" +
            "                SELECT ug.ID\n" +
            "                FROM USER_USERGROUP uu\n" +
            "                JOIN USERGROUP ug ON uu.GROUPS_ID = ug.ID\n" +
            "                WHERE uu.USER_ID = u.ID\n" +
            "            )\n" +
            "      )\n", nativeQuery = true)
    List<Map<String, Object>> findAllLicensedAndAddressContainsAndExcludedGroupsAndIncludedGroupsInternalRaw(
            @Param("addressPart") String addressPart, @Param("excludedGroups") Set<Long> excludedGroups, @Param("includedGroups") Set<Long> includedGroups,
            @Param("licenseTypeFull") int licenseTypeFull, @Param("stateCompleted") int stateCompleted, @Param("stateAuthorized") int stateAuthorized, @Param("stateInProgress") int stateInProgress, Pageable pageable);

    /**
     * Same mapping as above, for the license-filtered variant with an inclusion filter.
     */
    default Slice<UserReportDataItem> findAllLicensedAndAddressContainsAndExcludedGroupsAndIncludedGroupsInternal(String addressPart, Set<Long> excludedGroups, Set<Long> includedGroups, int licenseTypeFull, int stateCompleted, int stateAuthorized, int stateInProgress, Pageable pageable) {
        return mapAndReturnInSlice(pageable, findAllLicensedAndAddressContainsAndExcludedGroupsAndIncludedGroupsInternalRaw(addressPart, excludedGroups, includedGroups, licenseTypeFull, stateCompleted, stateAuthorized, stateInProgress, pageable));
    }

    @NotNull
    private static Slice<UserReportDataItem> mapAndReturnInSlice(Pageable pageable, List<Map<String, Object>> rawData) {
        // Each row map becomes one report item, in the order the query returned them; nothing is
        // re-sorted here.
        var userReportDataItems = rawData.stream().map(UserReportDataItemMapper::mapToUserReportDataItem).toList();
        // A page that comes back exactly full is reported as having a next slice. With a page size
        // of 20 and a last page of exactly 20 rows, the caller makes one more request, and that
        // request returns empty. An unpaged request builds a slice from content only, which
        // reports no next slice.
        return pageable.isUnpaged() ? new SliceImpl<>(userReportDataItems) : new SliceImpl<>(userReportDataItems, pageable, userReportDataItems.size() == pageable.getPageSize());
    }

    /**
     * Lists users without a text pattern, leaving out anonymoususer and members of any excluded
     * group.
     */
    @Query("select distinct u from User u where u.username <> 'anonymoususer' and (not exists (from UserGroup group where group in :excludedGroups and group in elements(u.groups)))")
    List<IUser> findAllByExcludedGroupsInternal(@Param("excludedGroups") Set<IUserGroup> excludedGroups, Pageable pageable);

    /**
     * As above, and the user must also belong to at least one included group.
     */
    @Query("select distinct u from User u where u.username <> 'anonymoususer' and (not exists (from UserGroup group where group in :excludedGroups and group in elements(u.groups))) and (exists (from UserGroup group where group in :includedGroups and group in elements(u.groups)))")
    List<IUser> findAllByExcludedGroupsAndIncludedGroupsInternal(@Param("excludedGroups") Set<IUserGroup> excludedGroups, @Param("includedGroups") Set<IUserGroup> includedGroups, Pageable pageable);

    /**
     * Finds all the recipients of the files inside the share with the given unique identifier (uuid).
     *
     * @param uuid - The {@link java.lang.String} value of the uuid of the delivery share.
     * @return A {@link java.util.List} of {@link IUser} objects which represents recipients.
     */
    @Query("select delivery.recipient from DeliveryShare share left join share.deliveries as delivery where share.uuid = :shareUuid")
    List<IUser> findAllRecipientsByShareUuid(@Param("shareUuid") String uuid);

    @Query("select delivery.recipient from DeliveryShare share inner join share.deliveries as delivery where share.createdBy = :createdBy")
    List<IUser> findAllRecipientsOfDeliveryByCreatedBy(final String createdBy);

    /**
     * Returns all users which has a user group which has an own role with given name inside the roles.
     *
     * @param roleName - The {@link java.lang.String} value of the role name to search for.
     * @return a {@link java.util.List} of all user which has given role.
     */
    @Query("select distinct user from User user left join user.groups as groups left join UserGroup userGroup on groups.uuid = userGroup.uuid inner join userGroup.roles as roles where roles.authority = :roleName")
    List<IUser> findAllByRoleName(@Param("roleName") String roleName);

    /**
     * Finds all enabled non free licensed users.
     *
     * @param sort - The {@link org.springframework.data.domain.Sort} object which defines the order of the returned users.
     * @return A {@link java.util.List} of non free licensed users.
     */
    @Query("select user from User user where user.enabled = true and user.assignedLicenseType > 0 and user.accountType = 2")
    List<User> findAllNonFreeLicensedAndSort(final Sort sort);

    /**
     * Finds all enabled users whose free trial expiration timestamp is not after the given timestamp.
     *
     * @param timestamp - The {@code long} value of the timestamp.
     * @return A {@link java.util.List} of enabled users which have expired free trials.
     */
    @Query(nativeQuery = true,
            value = "SELECT u.* FROM `USER` AS u " +
                    "LEFT JOIN `USER_PROPERTIES` AS p ON u.ID = p.USER_ID " +
                    "AND p.PROPERTYKEY = 'freetrial.expiration.timestamp' " +
                    "WHERE u.ENABLED = 1 " +
                    "AND p.PROPERTYVALUE <= :timestamp")
    List<User> findAllStillEnabledExpiredFreeTrialUsers(@Param(value = "timestamp") final long timestamp);

    /**
     * Finds all user addresses by the given search pattern and user group uuid.
     *
     * @param pattern        - The {@link java.lang.String} value of the pattern that should be similar to the address.
     * @param userGroupUuids - The {@link java.lang.String[]} array of the user group uuids.
     * @param pageable       - The {@link org.springframework.data.domain.Pageable} object for the asked page.
     * @return A {@link java.util.List} of the fetched user addresses.
     */
    @Query("select distinct(user.address) from User user inner join user.groups userGroup where userGroup.uuid in :userGroupUuids and user.address like %:pattern% order by user.address")
    List<String> findAllUserAddressesBySearchPatternAndUserGroup(@Param("pattern") String pattern, @Param("userGroupUuids") String[] userGroupUuids, Pageable pageable);

    /**
     * Matches the pattern against address or username, unlike the address-only query above, and
     * orders the distinct users by address.
     */
    @Query("select distinct(user) from User user inner join user.groups userGroup where userGroup.uuid in :userGroupUuids and (user.address like %:pattern%  or user.username like %:pattern% ) order by user.address")
    List<IUser> findAllUserBySearchPatternAndUserGroup(@Param("pattern") String pattern, @Param("userGroupUuids") String[] userGroupUuids, Pageable pageable);

    /**
     * Finds all addresses of users by a delivery share uuid.
     *
     * @param deliveryShareUuid - The {@link java.lang.String} value of the uuid of the delivery share.
     * @return A {@link java.util.List} of recipient addresses of the delivered delivery share.
     */
    @Query(nativeQuery = false, value = "select recipient.address from DeliveryShare share left join share.deliveries as dlv inner join dlv.recipient recipient where share.uuid = :deliveryShareUuid and (type(share) = DeliveryShare or type(share) = SecuFormShare)")
    List<String> findAllUserAddressesByDeliveryOrSecuFormShareUuid(@Param("deliveryShareUuid") String deliveryShareUuid);

    /**
     * Finds all user addresses by the given search pattern.
     *
     * @param pattern  - The {@link java.lang.String} value of the pattern that should be similar to the address.
     * @param pageable - The {@link org.springframework.data.domain.Pageable} object for the asked page.
     * @return A {@link java.util.List} of the fetched user addresses.
     */
    @Query("select distinct(user.address) from User user where user.username <> 'anonymoususer' and (user.address like %:pattern% or user.username like %:pattern%) order by user.address")
    List<String> findAllUserAddressesBySearchPattern(@Param("pattern") String pattern, Pageable pageable);

    /**
     * Finds all user uuids by user group uuid.
     *
     * @param uuid - The {@link java.lang.String} value of the user group uuid.
     * @return A {@link java.util.List} of the fetched user uuids.
     */
    @Query("select user.uuid from User user left join user.groups as userGroups where userGroups.uuid = :userGroupUuid")
    List<String> findAllUserUuidsByUserGroupUuid(@Param("userGroupUuid") String uuid);

    /**
     * <p>Fetches all shareMembers from a share
     *
     * @param shareUuid - The {@link java.lang.String} value of the share uuid.
     * @return A {@link java.util.List} of the fetched share members.
     */
    @Query("select membership.shareMember from Share share inner join share.shareMemberships membership where share.uuid = :shareUuid")
    List<IShareMember> findAllShareMembersByShare(@Param("shareUuid") String shareUuid);

    /**
     * <p>Fetches all shareMember addresses from a share
     *
     * @param shareUuid - The {@link java.lang.String} value of the share uuid.
     * @return A {@link java.util.List} of the fetched share member addresses.
     */
    @Query("select membership.shareMember.address from Share share inner join share.shareMemberships membership where share.uuid = :shareUuid")
    List<String> findAllShareMemberAddressesByShare(@Param("shareUuid") String shareUuid);

    /**
     * <p>Fetches the owner of the share containing the given node
     *
     * @param uuid - The {@link java.lang.String} value of the uuid of the node.
     * @return The owning {@link IShareMember} object.
     */
    @Query("select shareMember from Share as share inner join Node node on share.id = node.shareId join share.shareMemberships as membership inner join membership.shareMember as shareMember on membership.isOwner = true where node.uuid = :nodeUuid")
    IShareMember findOwnerByNode(@Param("nodeUuid") String uuid);

    /**
     * This pairs every user with every group of the given name. If no group has that name, the
     * count is 0, not the number of all users. If several groups share the name, a user outside
     * them is counted once per such group.
     */
    @Query(value = "select count(user.id) from User user, UserGroup userGroup where userGroup.name=:groupName and userGroup not in elements(user.groups)")
    long countByNotInGroup(@Param("groupName") String groupName);

    /**
     * The filter on userGroup.name drops rows where the left joins found no user or no group. So
     * an event whose address matches no user is not counted. An event is counted once for each
     * group of that name its user belongs to. The window is half-open: startTime is included and
     * endTime is excluded.
     */
    @Query(value = "select coalesce(count(eventLog.id), 0) from ServerEventLog as eventLog left join User user on user.address = eventLog.userAddress left join user.groups userGroup where eventLog.createdDate >= :startTime and eventLog.createdDate < :endTime and userGroup.name = :groupName")
    long countLoginsByGroupNameAndTimeframe(@Param("groupName") String groupName, @Param("startTime") long startTime, @Param("endTime") long endTime);

    /**
     * Counts only enabled users. The license type code is fixed here rather than passed in.
     */
    default long countByEnabledAndTrial() {
        // 1 is the trial license type
        return this.countByEnabledTrueAndAssignedLicenseType(1);
    }

    /**
     * Counts the users that have active secuRooms licenses on user basis.
     *
     * @return the amount of users that have active secure rooms licenses on user basis.
     */
    @Query("select count(DISTINCT(user)) from User user inner join user.groups userGroup inner join userGroup.roles role where role.secuRoomLicensed = true and user.enabled = true and user.superUser = false")
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    int countActiveSecuRoomsLicensedUsers();

    /**
     * Counts the active users that have access to secuRooms.
     *
     * @return the amount of active users that have access to the secure rooms.
     */
    @Query("select count(DISTINCT(user)) from User user inner join user.groups userGroup inner join userGroup.roles role where role.authority = 'ROLE_SECUROOMS_USER' and user.enabled = true and user.systemUser = false and user.superUser = false")
    int countActiveUsersWithAccessToSecuRooms();

    /**
     * An empty restricted set means no inclusion filter, so every user outside the excluded groups
     * is eligible. A non-empty set also requires membership in one of its groups. A null set
     * throws before any query runs. Keep this branch in step with countBySearchPattern so totals
     * match pages.
     */
    default List<IUser> findAllBySearchPattern(String pattern, Set<IUserGroup> noAccessOnGroups, Set<IUserGroup> restrictedAccessOnGroups, Pageable pageable) {
        if (restrictedAccessOnGroups.isEmpty())
            return findAllBySearchPatternAndExcludedGroupsInternal(pattern, noAccessOnGroups, pageable);
        else
            return findAllBySearchPatternAndExcludedGroupsAndIncludedGroupsInternal(pattern, noAccessOnGroups, restrictedAccessOnGroups, pageable);
    }

    /**
     * Uses the same branching as findAllBySearchPattern, so the count covers exactly the users
     * that method pages through.
     */
    default int countBySearchPattern(String pattern, Set<IUserGroup> noAccessOnGroups, Set<IUserGroup> restrictedAccessOnGroups) {
        if (restrictedAccessOnGroups.isEmpty())
            return countBySearchPatternAndExcludedGroupsInternal(pattern, noAccessOnGroups);
        else
            return countBySearchPatternAndExcludedGroupsAndIncludedGroupsInternal(pattern, noAccessOnGroups, restrictedAccessOnGroups);
    }

    /**
     * Same branching as the search methods, but without a text pattern. anonymoususer is still
     * left out.
     */
    default List<IUser> findAllBy(Set<IUserGroup> excludedGroups, Set<IUserGroup> restrictedAccessOnGroups, Pageable pageable) {
        if (restrictedAccessOnGroups.isEmpty())
            return findAllByExcludedGroupsInternal(excludedGroups, pageable);
        else
            return findAllByExcludedGroupsAndIncludedGroupsInternal(excludedGroups, restrictedAccessOnGroups, pageable);
    }

    /**
     * Group entities are reduced to their ids because the native report queries compare against
     * USERGROUP.ID. Both id sets are built before the branch, though the included ids are used
     * only when the restricted set is non-empty.
     */
    default Slice<UserReportDataItem> findAllByAddressContains(String addressPart, Set<IUserGroup> noAccessOnGroups, Set<IUserGroup> restrictedAccessOnGroups, Pageable pageable) {
        Set<Long> excludedGroupIds = noAccessOnGroups.stream().map(IEntity::getId).collect(Collectors.toSet());
        Set<Long> includedGroupIds = restrictedAccessOnGroups.stream().map(IEntity::getId).collect(Collectors.toSet());
        // state codes: 3 = completed, 8 = authorized, 10 = in progress
        if (restrictedAccessOnGroups.isEmpty())
            return findAllByAddressContainsAndExcludedGroupsInternal(addressPart, excludedGroupIds, 3, 8, 10, pageable);
        else
            return findAllByAddressContainsAndExcludedGroupsAndIncludedGroupsInternal(addressPart, excludedGroupIds, includedGroupIds, 3, 8, 10, pageable);
    }

    /**
     * Unlike findAllByAddressContains, the node state codes come from the caller and are passed
     * through unchanged.
     */
    default Slice<UserReportDataItem> findAllLicensedAndAddressContains(String addressPart, Set<IUserGroup> noAccessOnGroups, Set<IUserGroup> restrictedAccessOnGroups, int licenseTypeFull, int nodeStateCompleted, int nodeStateAuthorized, int nodeStateInProgress, Pageable pageable) {
        Set<Long> excludedGroupIds = noAccessOnGroups.stream().map(IEntity::getId).collect(Collectors.toSet());
        Set<Long> includedGroupIds = restrictedAccessOnGroups.stream().map(IEntity::getId).collect(Collectors.toSet());
        if (restrictedAccessOnGroups.isEmpty())
            return findAllLicensedAndAddressContainsAndExcludedGroupsInternal(addressPart, excludedGroupIds, licenseTypeFull, nodeStateCompleted, nodeStateAuthorized, nodeStateInProgress, pageable);
        else
            return findAllLicensedAndAddressContainsAndExcludedGroupsAndIncludedGroupsInternal(addressPart, excludedGroupIds, includedGroupIds, licenseTypeFull, nodeStateCompleted, nodeStateAuthorized, nodeStateInProgress, pageable);
    }

    /**
     * Wrapping the count in a case expression returns false, never null, when no user with this
     * address has pipEnabled set.
     */
    @Query("select case when coalesce(count(user), 0) > 0 then true else false end from User user where user.address = :address and user.pipEnabled = true")
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    boolean hasPipEnabledByAddress(@Param("address") String address);

    /**
     * Same as above, keyed by uuid instead of address.
     */
    @Query("select case when coalesce(count(user), 0) > 0 then true else false end from User user where user.uuid = :uuid and user.pipEnabled = true")
    @QueryHints(@QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true"))
    boolean hasPipEnabledByUuid(@Param("uuid") String uuid);

    /**
     * For a Slice result, Spring Data fetches one row more than the page size to decide whether a
     * next slice exists, and no count query runs. The constructor arguments must keep the order
     * and types of the UserActivityInfo constructor. Each MAX subquery yields null for a user with
     * no matching download or upload ticket.
     */
    @Query("select new\n" +
            "com.dravanix.server.info.UserActivityInfo(user.address, user.username,\n" +
            "user.assignedLicenseType, user.createdDate, user.lastLogin, user.currentLoginDate,\n" +
            "user.enabled, user.e2eEnabled,\n" +
            "(select MAX(dticket.commitDate) from DownloadTicket dticket where dticket.recipient = user),\n" +
            "(select MAX(uticket.commitDate) from UploadTicket uticket where uticket.sender = user),\n" +
            "user.company, user.position) from User user\n")
    Slice<UserActivityInfo> getUserInfoReportData(Pageable pageable);

}
