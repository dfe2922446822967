/*
 * Spring Data repository whose query methods are derived from their names and look up rows by the
 * stored owner email string.
 */
package com.dravanix.secumails.domain.inboxforwarding.infrastructure;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface InboxForwardingEntityRepository extends JpaRepository<InboxForwardingDatabaseEntity, Long> {
    boolean existsByInboxOwnerEmail(String email);
    Optional<InboxForwardingDatabaseEntity> findByInboxOwnerEmail(String email);
}
