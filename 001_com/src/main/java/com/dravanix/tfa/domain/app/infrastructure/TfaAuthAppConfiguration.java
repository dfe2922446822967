/*
 * Builds the authenticator app beans around one AuthAppUsers repository, which all four
 * application services share. Two of the services also get the configuration manager, and the
 * reset service gets the domain event publisher.
 */
package com.dravanix.tfa.domain.app.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.tfa.domain.app.application.CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.RegisterUserForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.ResetUserFromAuthAppTfa;
import com.dravanix.tfa.domain.app.application.VerifyUserTfaAuthAppCode;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * Wires the authenticator app services and hands the TFA entities to the session factory.
 */
@Configuration
public class TfaAuthAppConfiguration {

  // hibernate
  @Bean
  Set<Class<?>> tfaDomainEntityClasses() {
    // The bean name is how the set is collected for the session factory, as with
    // trustNetworksDomainEntityClasses; another TFA entity class has to be added here or it stays
    // unmapped.
    return Set.of(AuthAppUserDatabaseEntity.class);
  }

  @Bean
  AuthAppUsers authAppUsers(@Lazy IUserRepository userRepository,
                            IConfigManager configManager,
                            @Lazy AuthAppUserEntityRepository authAppUserEntityRepository) {
    // The constructor is package-private, so this same-package configuration must build it.
    return new AuthAppUserDatabaseRepository(userRepository, configManager, authAppUserEntityRepository);
  }

  @Bean
  CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa checkIfUserIsConfiguredAndRegisteredForAuthAppTfa(AuthAppUsers authAppUsers) {
    return new CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa(authAppUsers);
  }

  @Bean
  RegisterUserForAuthAppTfa registerUserForAuthAppTfa(AuthAppUsers authAppUsers, IConfigManager configManager) {
    return new RegisterUserForAuthAppTfa(authAppUsers, configManager);
  }

  @Bean
  VerifyUserTfaAuthAppCode verifyUserTfaAuthAppCode(AuthAppUsers authAppUsers, IConfigManager configManager) {
    return new VerifyUserTfaAuthAppCode(authAppUsers, configManager);
  }

  @Bean
  ResetUserFromAuthAppTfa resetUserFromAuthAppTfa(AuthAppUsers authAppUsers, DomainEventPublisher domainEventPublisher) {
    return new ResetUserFromAuthAppTfa(authAppUsers, domainEventPublisher);
  }
}
