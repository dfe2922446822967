/*
 * Registers the UserFileEncryptedKeys port as a Spring bean, backed by the JPA repository of
 * encrypted file keys.
 */
package com.dravanix.e2ee.domain.files.infrastructure;

import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class E2eeFilesConfiguration {

  /**
   * Spring injects the repository that Spring Data generates from the interface.
   */
  @Bean
  UserFileEncryptedKeys userFileEncryptedKeys(UserFileEncryptedKeyEntityRepository userFileEncryptedKeyEntityRepository) {
    // The constructor is package-private, so this same-package configuration must build it.
    return new UserFileEncryptedKeysDatabaseRepository(userFileEncryptedKeyEntityRepository);
  }
}
