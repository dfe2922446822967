/*
 * Spring Data JPA repository for form process pages, which adds a single-result lookup by uuid
 * that returns null when nothing matches.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.model.ISecuFormProcessPage;
import com.dravanix.server.model.SecuFormProcessPage;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ISecuFormProcessPageRepository extends JpaRepository<SecuFormProcessPage, Long>
{
    ISecuFormProcessPage findByUuid(String uuid);
}
