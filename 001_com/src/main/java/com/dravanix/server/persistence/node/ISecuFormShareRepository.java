/*
 * Spring Data JPA repository for SecuFormShare entities with one lookup by uuid, whose result may
 * be held in Hibernate's query cache.
 */
package com.dravanix.server.persistence.node;

import com.dravanix.model.ISecuFormShare;
import com.dravanix.server.model.SecuFormShare;

import jakarta.persistence.QueryHint;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.QueryHints;

public interface ISecuFormShareRepository extends JpaRepository<SecuFormShare, Long> {
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISecuFormShare findByUuid(String uuid);
}
