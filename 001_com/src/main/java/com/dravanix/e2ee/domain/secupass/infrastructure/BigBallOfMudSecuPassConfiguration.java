/*
 * Spring configuration that builds the database-backed SecuPasses repository and three application
 * services on top of it, and declares the two e2ee entity classes as a bean. The repository bean
 * receives the JPA repository and the file-key store lazily, plus a transaction template made from
 * the platform transaction manager. All three services share that single SecuPasses bean.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.e2ee.domain.files.infrastructure.UserFileEncryptedKeyDatabaseEntity;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.e2ee.domain.secupass.application.HasSecuPassForUserWithEmailService;
import com.dravanix.e2ee.domain.secupass.application.RegisterSecuPassService;
import com.dravanix.e2ee.domain.secupass.application.ResetSecuPassService;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Wires the SecuPass services that work on the SecuPass alone, without the version 2 key pair, and
 * hands the e2ee entities to the session factory.
 */
@Configuration
public class BigBallOfMudSecuPassConfiguration {

  // hibernate
  @Bean
  Set<Class<?>> e2eeDomainEntityClasses() {
    // Set.of throws on duplicate elements, so the classes listed here must be distinct. An entity
    // class missing from this set is not among those handed over.
    return Set.of(SecuPassDatabaseEntity.class, UserFileEncryptedKeyDatabaseEntity.class);
  }

  @Bean
  SecuPasses secuPasses(@Lazy SecuPassEntityRepository secuPassEntityRepository,
                        @Lazy UserFileEncryptedKeys userFileEncryptedKeys,
                        DomainEventPublisher domainEventPublisher,
                        PlatformTransactionManager platformTransactionManager) {
    // A new TransactionTemplate with default settings wraps the manager, and the repository's
    // writes run through it. The mapper can be created here because its constructor is
    // package-level and this class shares its package.
    return new SecuPassDatabaseRepository(secuPassEntityRepository,
      userFileEncryptedKeys,
      domainEventPublisher,
      new SecuPassDatabaseRepository.DomainModelMapper(),
      new TransactionTemplate(platformTransactionManager));
  }

  @Bean
  RegisterSecuPassService registerSecuPassService(FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
                                                  SecuPasses secuPasses) {
    return new RegisterSecuPassService(findCurrentlyAuthenticatedService, secuPasses);
  }

  @Bean
  HasSecuPassForUserWithEmailService hasSecuPassForUserWithEmailService(SecutransferUsers secutransferUsers,
                                                                        SecuPasses secuPasses) {
    return new HasSecuPassForUserWithEmailService(secutransferUsers, secuPasses);
  }

  /**
   * The user store serves the admin check, and SecuPasses serves both the lookup and the reset.
   */
  @Bean
  ResetSecuPassService resetSecuPassService(SecutransferUsers secutransferUsers,
                                            SecuPasses secuPasses) {
    return new ResetSecuPassService(secutransferUsers, secuPasses);
  }
}
