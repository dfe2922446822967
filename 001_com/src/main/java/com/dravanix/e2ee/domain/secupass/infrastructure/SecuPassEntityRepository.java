package com.dravanix.e2ee.domain.secupass.infrastructure;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data derives the query from the useruuid property name.
 */
public interface SecuPassEntityRepository extends JpaRepository<SecuPassDatabaseEntity, Long> {

    Optional<SecuPassDatabaseEntity> findByUseruuid(UUID useruuid);
}
