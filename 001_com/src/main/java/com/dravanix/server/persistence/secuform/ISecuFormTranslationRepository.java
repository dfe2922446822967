/*
 * Spring Data JPA repository for form translations, which adds a single-result lookup by uuid that
 * returns null when nothing matches.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.server.model.SecuFormTranslation;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ISecuFormTranslationRepository extends JpaRepository<SecuFormTranslation, Long>
{
    ISecuFormTranslation findByUuid(String uuid);
}
