/*
 * Spring Data JPA repository for UserGroup entities keyed by a Long id. It offers cacheable single
 * lookups, derived list queries sorted by name or rank, and custom queries that filter groups by
 * role authority or by property. It also has existence checks for case-insensitive name clashes.
 */
package com.dravanix.server.persistence.user;

import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.UserGroup;

import jakarta.persistence.QueryHint;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IUserGroupRepository extends JpaRepository<UserGroup, Long> {

    @QueryHints({ @QueryHint(name = "org.hibernate.cacheable", value = "true") })
    IUserGroup findByUuid(String uuid);

    @QueryHints({ @QueryHint(name = "org.hibernate.cacheable", value = "true") })
    IUserGroup findByName(String name);

    List<IUserGroup> findAllBy();

    /**
     * Matches groups whose name contains the given substring and sorts them by name. The Pageable
     * only limits the rows, and the plain list result carries no total count.
     */
    List<IUserGroup> findAllDistinctByNameContainsOrderByName(String name, Pageable p);

    List<IUserGroup> findAllByOrderByRankAsc();

    /**
     * The inner join keeps only groups whose roles include the given authority; groups without it
     * are left out.
     */
    @Query("select userGroup " + "from UserGroup userGroup " + "inner join userGroup.roles role " + "where role.authority = :roleName")
    List<IUserGroup> findAllByContainingRole(@Param("roleName") String roleName);

    List<IUserGroup> findAllBySystemGroupIsTrueOrderByRankAsc();

    /**
     * Drops every group that holds any excluded authority, and also the group named
     * GROUP_ANONYMOUS. The rest come back in ascending rank order.
     */
    @Query("from UserGroup userGroup "
            + "where not exists (from Role as role where role.authority in :excludedRoles and role in elements(userGroup.roles)) "
            + "and userGroup.name <> 'GROUP_ANONYMOUS' " + "order by userGroup.rank asc")
    List<IUserGroup> findAllCustomizableGroupsNotContainingGivenRoles(@Param("excludedRoles") Set<String> excludedRoles);

    /**
     * Uses the same exclusions as the query above but also keeps only groups in includedGroups.
     * For example, with includedGroups {A, B}, where B holds an excluded role, only A is returned.
     */
    @Query("from UserGroup userGroup "
            + "where not exists (from Role as role where role.authority in :excludedRoles and role in elements(userGroup.roles)) "
            + "and userGroup in (:includedGroups) " + "and userGroup.name <> 'GROUP_ANONYMOUS' " + "order by userGroup.rank asc")
    List<IUserGroup> findAllCustomizableGroupsInListAndNotContainingGivenRoles(@Param("excludedRoles") Set<String> excludedRoles,
            @Param("includedGroups") Set<IUserGroup> includedGroups);

    /**
     * The where clause on props rejects rows with no property, so the left join acts like an inner
     * join. count(id) counts joined rows, so a group with two matching properties adds 2.
     */
    @Query("select coalesce(count(userGroup.id), 0) " + "from UserGroup userGroup "
            + "left join userGroup.properties as props "
            + "where props.name = :key "
            + "and props.value = :value")
    long countAllByPropertiesKeyAndValue(@Param("key") String key, @Param("value") Serializable value);

    boolean existsByNameIgnoreCase(String name);

    /**
     * True when some group other than the one with this uuid already has the name, ignoring case.
     * For example, "Admins" matches an existing "admins".
     */
    boolean existsByUuidNotAndNameIgnoreCase(String uuid, String name);
}
