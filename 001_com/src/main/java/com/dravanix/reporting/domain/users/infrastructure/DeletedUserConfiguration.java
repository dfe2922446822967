/*
 * Registers the deleted-user repository as a Spring bean, backed by a database implementation
 * built on the container's JPA EntityManager.
 */
package com.dravanix.reporting.domain.users.infrastructure;

import com.dravanix.user.domain.user.infrastructure.DeletedUserDatabaseRepository;
import com.dravanix.user.domain.user.infrastructure.DeletedUserRepository;

import jakarta.persistence.EntityManager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeletedUserConfiguration {
  /**
   * Callers inject the DeletedUserRepository type, not the concrete class.
   */
  @Bean
  public DeletedUserRepository deletedUserRepository(EntityManager entityManager) {
    return new DeletedUserDatabaseRepository(entityManager);
  }
}
