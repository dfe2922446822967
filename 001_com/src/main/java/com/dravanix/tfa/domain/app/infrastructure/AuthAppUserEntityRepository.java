package com.dravanix.tfa.domain.app.infrastructure;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data derives the query from the userId property name.
 */
public interface AuthAppUserEntityRepository extends JpaRepository<AuthAppUserDatabaseEntity, Long> {

    Optional<AuthAppUserDatabaseEntity> findByUserId(UUID userId);
}
