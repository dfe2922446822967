/*
 * Spring wiring for the SecuPass use cases. It builds the database-backed SecuPassX and V2
 * repositories, the register, update and reset use cases on top of them, the application services
 * that expose those use cases, and a listener backed by the invited-user access bean. Beans depend
 * on each other by type, so the reset service receives the ResetSecuPassX and ResetSecuPassV2
 * beans, which in turn receive the two repositories. Several infrastructure dependencies are
 * injected with @Lazy, so Spring hands over a proxy and resolves the real bean on first use.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.e2ee.domain.secupass.application.RegisterSecuPassXService;
import com.dravanix.e2ee.domain.secupass.application.ResetSecuPassXService;
import com.dravanix.e2ee.domain.secupass.application.UpdateSecuPassXService;
import com.dravanix.e2ee.domain.secupass.model.InviterGrantsAccessToInvitedUser;
import com.dravanix.e2ee.domain.secupass.model.RegisterSecuPassX;
import com.dravanix.e2ee.domain.secupass.model.ResetSecuPassV2;
import com.dravanix.e2ee.domain.secupass.model.ResetSecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPassRegisteredListener;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.e2ee.domain.secupass.model.SecuPassesV2;
import com.dravanix.e2ee.domain.secupass.model.SecuPassesX;
import com.dravanix.e2ee.domain.secupass.model.update.UpdateSecuPassX;
import com.dravanix.server.manager.notification.INotificationManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
public class BigBallOfMudSecuPassXConfiguration {

  /**
   * The security manager is chosen by the bean name securityManager, not only by type.
   */
  @Bean
  SecuPassesX secuPassesX(@Lazy @Qualifier("securityManager") ISecurityManager securityManager,
                          @Lazy IUserRepository userRepository,
                          @Lazy SecuPassEntityRepository secuPassEntityRepository,
                          @Lazy UserFileEncryptedKeys userFileEncryptedKeys,
                          DomainEventPublisher domainEventPublisher,
                          PlatformTransactionManager platformTransactionManager) {
    return new SecuPassXDatabaseRepository(securityManager,
      userRepository,
      secuPassEntityRepository,
      userFileEncryptedKeys,
      domainEventPublisher,
      new SecuPassXDatabaseRepository.DomainModelMapper(
        new SecuPassDatabaseRepository.DomainModelMapper(),
        new SecuPassV2DatabaseRepository.DomainModelMapper()
      ),
      new TransactionTemplate(platformTransactionManager));
  }

  /**
   * Declared with the concrete type; since it implements SecuPassesV2, it can satisfy the
   * SecuPassesV2 parameter of resetSecuPassV2 below.
   */
  @Bean
  SecuPassV2DatabaseRepository secuPassesV2(@Lazy @Qualifier("securityManager") ISecurityManager securityManager,
                                            @Lazy IUserRepository userRepository,
                                            DomainEventPublisher domainEventPublisher) {
    return new SecuPassV2DatabaseRepository(securityManager,
      userRepository,
      domainEventPublisher,
      new SecuPassV2DatabaseRepository.DomainModelMapper());
  }

  /**
   * Registration needs both the SecuPassX store and the SecuPasses bean from the context.
   */
  @Bean
  RegisterSecuPassX registerSecuPassX(SecuPassesX secuPassesX, SecuPasses secuPasses) {
    return new RegisterSecuPassX(secuPassesX, secuPasses);
  }

  @Bean
  UpdateSecuPassX updateSecuPassX(SecuPassesX secuPassesX) {
    return new UpdateSecuPassX(secuPassesX);
  }

  /**
   * Both application services get FindCurrentlyAuthenticatedService alongside their use case.
   */
  @Bean
  RegisterSecuPassXService registerSecuPassXService(FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
                                                    RegisterSecuPassX registerSecuPassX) {
    return new RegisterSecuPassXService(findCurrentlyAuthenticatedService, registerSecuPassX);
  }

  @Bean
  UpdateSecuPassXService updateSecuPassXService(FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
                                                UpdateSecuPassX updateSecuPassX) {
    return new UpdateSecuPassXService(findCurrentlyAuthenticatedService, updateSecuPassX);
  }

  @Bean
  ResetSecuPassX resetSecuPassX(SecuPassesX secuPassesX) {
    return new ResetSecuPassX(secuPassesX);
  }

  @Bean
  ResetSecuPassV2 resetSecuPassV2(SecuPassesV2 secuPassesV2) {
    return new ResetSecuPassV2(secuPassesV2);
  }

  /**
   * Builds the service whose method tries the SecuPassX reset and falls back to the V2 reset.
   */
  @Bean
  ResetSecuPassXService resetSecuPassXService(ResetSecuPassX resetSecuPassX, ResetSecuPassV2 resetSecuPassV2) {
    return new ResetSecuPassXService(resetSecuPassX, resetSecuPassV2);
  }

  /**
   * Datarooms is picked by the bean name datarooms rather than by type alone.
   */
  @Bean
  InviterGrantsAccessToInvitedUser inviterGrantsAccessToInvitedUser(INotificationManager notificationManager, @Qualifier("datarooms") Datarooms datarooms, AssignedAccessRoles assignedAccessRoles) {
    return new InviterGrantsAccessToInvitedUser(notificationManager, datarooms, assignedAccessRoles);
  }

  /**
   * The listener is built around the inviter-grants-access bean defined just above.
   */
  @Bean
  SecuPassRegisteredListener secuPassRegisteredListener(InviterGrantsAccessToInvitedUser inviterGrantsAccessToInvitedUser) {
    return new SecuPassRegisteredListener(inviterGrantsAccessToInvitedUser);
  }
}
