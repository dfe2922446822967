/*
 * Spring Data revision repository that reads the change history of select values, with Long ids
 * and Long revision numbers.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.server.model.customfield.SecuFormSelectValue;

import org.springframework.data.repository.history.RevisionRepository;

public interface ISecuFormSelectValueRevisionRepository extends RevisionRepository<SecuFormSelectValue, Long, Long> { }
