/*
 * Spring configuration that builds the user domain's services and event-listener beans with `new`,
 * passing in collaborators taken from the application context. Three application services get a
 * SecutransferUsers from the context. The ChangePassword, RequestChangePasswordProcess and Pip*
 * classes built here do their work in @EventListener methods, so Spring calls them when matching
 * events are published rather than through direct calls. ChangePasswordService and
 * RequestChangePasswordProcessService also receive setter-injected dependencies after these
 * factory methods return.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.server.manager.event.ServerEventPublisher;
import com.dravanix.server.manager.process.ProcessManagerImpl;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.application.DeletedUsersService;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.application.IDeletedUsersService;
import com.dravanix.user.domain.user.application.UserResetPasswordProcessService;
import com.dravanix.user.domain.user.application.UserResetPasswordService;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class BigBallOfMudSecutransferUserConfiguration {

	@Bean
	SecutransferUserDatabaseRepository secutransferUsers(
			@Lazy @Qualifier("securityManager") ISecurityManager securityManager,
			@Lazy IUserRepository userRepository,
			DomainEventPublisher domainEventPublisher,
			IProcessTicketRepository processTicketRepository
	) {
		// The constructor takes processTicketRepository before domainEventPublisher, which is the
		// reverse of the parameter order above. Keep this order when editing, because both
		// arguments sit in the constructor's fixed positions. Each repository gets its own new
		// DomainModelMapper.
		return new SecutransferUserDatabaseRepository(
				securityManager,
				userRepository,
				processTicketRepository,
				domainEventPublisher,
				new SecutransferUserDatabaseRepository.DomainModelMapper()
		);
	}

	@Bean
	FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService(SecutransferUsers secutransferUsers) {
		return new FindCurrentlyAuthenticatedService(secutransferUsers);
	}

	@Bean
	UserResetPasswordProcessService userResetPasswordProcessService(SecutransferUsers secutransferUsers) {
		return new UserResetPasswordProcessService(secutransferUsers);
	}

	@Bean
	UserResetPasswordService userResetPasswordService(SecutransferUsers secutransferUsers) {
		return new UserResetPasswordService(secutransferUsers);
	}

	/**
	 * The bean is exposed under the IDeletedUsersService type, backed by DeletedUsersService over
	 * the injected DeletedUserRepository.
	 */
	@Bean
	IDeletedUsersService deletedUsersService(DeletedUserRepository deletedUserRepository) {
		return new DeletedUsersService(deletedUserRepository);
	}

	/**
	 * In a Spring web context the injected HttpServletRequest is a proxy that resolves to the
	 * request bound to the current thread. That is why a singleton service can keep it in a field.
	 */
	@Bean
	public PipTrackUserSignedUpService pipTrackUserSignedUpService(
			IUserRepository userRepository,
			@Qualifier("pipClient")
			PipClient pipClient, IConfigManager configManager, HttpServletRequest request
	) {
		return new PipTrackUserSignedUpService(userRepository, pipClient, configManager, request);
	}

	@Bean
	public ChangePasswordService changePasswordService(PasswordEncoder passwordEncoder,
			IUserRepository userRepository,
			ServerEventPublisher serverEventPublisher) {
		return new ChangePasswordService(passwordEncoder, userRepository, serverEventPublisher);
	}

	/**
	 * The concrete ProcessManagerImpl is required here, because
	 * RequestChangePasswordProcessService declares that type and not an interface.
	 */
	@Bean
	public RequestChangePasswordProcessService requestChangePasswordProcessService(UserManager userManager,
			ProcessManagerImpl processManager,
			IConfigManager configManager) {
		return new RequestChangePasswordProcessService(userManager, processManager, configManager);
	}

	@Bean
	public SecutransferUserPasswordResetNotPossibleForSSOService secutransferUserPasswordResetNotPossibleForSSOService(
			UserManager userManager) {
		return new SecutransferUserPasswordResetNotPossibleForSSOService(userManager);
	}

	/************************************************************************************
	 * PiP Services
	 ************************************************************************************/

	@Bean
	PipTrackNewUserAccountCreatedFromSamlService pipTrackNewUserAccountCreatedFromSamlService(
			@Qualifier("pipClient") PipClient pipClient, IConfigManager configManager) {
		// @Qualifier("pipClient") selects the PipClient bean with that name for every Pip tracking
		// service in this section.
		return new PipTrackNewUserAccountCreatedFromSamlService(pipClient, configManager);
	}

	@Bean
	PipTrackNewUserAccountCreatedFromSignupService pipTrackNewUserAccountCreatedFromSignupService(
			@Qualifier("pipClient") PipClient pipClient, IUserRepository userRepository, IConfigManager configManager) {
		return new PipTrackNewUserAccountCreatedFromSignupService(pipClient, userRepository, configManager);
	}

	@Bean
	PipTrackAccountVerifiedService pipTrackAccountVerifiedService(
			@Qualifier("pipClient") PipClient pipClient, IUserRepository userRepository, IConfigManager configManager) {
		return new PipTrackAccountVerifiedService(pipClient, userRepository, configManager);
	}

	@Bean
	PipTrackUserPropertyChangedService pipTrackUserPropertyChangedService(
			@Qualifier("pipClient") PipClient pipClient, IUserRepository userRepository, IConfigManager configManager,
			HttpServletRequest request) {
		return new PipTrackUserPropertyChangedService(pipClient, userRepository, configManager, request);
	}
}
