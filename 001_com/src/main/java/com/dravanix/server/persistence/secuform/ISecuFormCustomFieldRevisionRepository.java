/*
 * Spring Data revision repository that reads the change history of custom fields, with Long ids
 * and Long revision numbers.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.server.model.customfield.SecuFormCustomField;

import org.springframework.data.repository.history.RevisionRepository;

public interface ISecuFormCustomFieldRevisionRepository extends RevisionRepository<SecuFormCustomField, Long, Long> { }
