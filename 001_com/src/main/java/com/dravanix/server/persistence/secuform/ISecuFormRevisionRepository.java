/*
 * Spring Data revision repository that reads the change history of forms, with Long ids and Long
 * revision numbers.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.server.model.SecuForm;

import org.springframework.data.repository.history.RevisionRepository;

public interface ISecuFormRevisionRepository extends RevisionRepository<SecuForm, Long, Long> {
}
