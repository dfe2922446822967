/*
 * Spring Data JPA repository for Role entities keyed by a Long id. The single-role lookups by uuid
 * or authority carry a Hibernate cacheable hint, and a custom query gathers a user's roles through
 * the groups that user belongs to.
 */
package com.dravanix.server.persistence.user;

import com.dravanix.model.IRole;
import com.dravanix.server.model.Role;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IRoleRepository extends JpaRepository<Role, Long> {

    /**
     * With the cacheable hint, repeated lookups of the same uuid can be answered from Hibernate's
     * query cache when that cache is enabled.
     */
    @QueryHints({ @QueryHint(name = "org.hibernate.cacheable", value = "true") }) IRole findByUuid(String uuid);

    @QueryHints({ @QueryHint(name = "org.hibernate.cacheable", value = "true") })
    IRole findByAuthority(String authority);

    /**
     * Roles are reached only through group membership, so a user in no group gets an empty list.
     * There is no distinct, so a role held by two of the user's groups can appear twice.
     */
    @Query("select userGroup.roles " + "from User user " + "inner join user.groups userGroup " + "where user.uuid = :userUuid")
    List<IRole> findAllByUserUuid(@Param("userUuid") String userUuid);
}
