/*
 * Spring Data revision repository that reads the change history of form recipients, with Long ids
 * and Long revision numbers.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.server.model.SecuFormRecipient;

import org.springframework.data.repository.history.RevisionRepository;

public interface ISecuFormRecipientRevisionRepository extends RevisionRepository<SecuFormRecipient, Long, Long> { }
