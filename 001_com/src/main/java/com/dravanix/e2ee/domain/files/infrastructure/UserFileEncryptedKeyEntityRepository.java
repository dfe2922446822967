package com.dravanix.e2ee.domain.files.infrastructure;

import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Spring Data derives the delete from the userId property name.
 */
public interface UserFileEncryptedKeyEntityRepository extends JpaRepository<UserFileEncryptedKeyDatabaseEntity, Long> {

    void deleteAllByUserId(UUID userId);
}
