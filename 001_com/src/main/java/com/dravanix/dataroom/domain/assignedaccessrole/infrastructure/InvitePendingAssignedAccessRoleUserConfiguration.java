/*
 * Spring configuration that builds the access-role invitation beans by hand: the invite use case,
 * the service that finds a dataroom a given user can access, the two event listeners and the
 * product improvement tracking service. The listener classes carry no component annotation, so
 * they receive events only because they are registered here as beans, with their dependencies
 * supplied by Spring through these factory parameters.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.InvitePendingAssignedAccessRoleUser;
import com.dravanix.dataroom.domain.dataroom.application.GetDataroomIHaveAccessToService;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2EEDataroomOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomFileAccessGrantedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFolderOnboardingService;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InvitePendingAssignedAccessRoleUserConfiguration {

  @Bean
  InvitePendingAssignedAccessRoleUser invitePendingAssignedAccessRoleUser(
      ISecurityManager securityManager,
      IProcessManager processManager,
      IServerEventPublisher serverEventPublisher,
      IUserManager userManager,
      NotifyAboutFolderOnboardingService notifyAboutFolderOnboardingService,
      NotifyAboutDataroomOnboardingService notifyAboutDataroomOnboarding,
      NotifyAboutE2EEDataroomOnboardingService notifyAboutE2EEDataroomOnboarding
  ) {
    // The constructor takes userManager before serverEventPublisher, the reverse of the parameter
    // list; keep the constructor's order when changing either side.
    return new InvitePendingAssignedAccessRoleUser(
        securityManager, processManager, userManager, serverEventPublisher, notifyAboutFolderOnboardingService,
        notifyAboutDataroomOnboarding, notifyAboutE2EEDataroomOnboarding
    );
  }

  /**
   * Gives the invited listener a way to reach datarooms through the inviter's assigned access
   * roles.
   */
  @Bean
  GetDataroomIHaveAccessToService getDataroomIHaveAccessToService(
      Datarooms datarooms,
      AssignedAccessRoles assignedAccessRoles) {
    return new GetDataroomIHaveAccessToService(datarooms, assignedAccessRoles);
  }

  /**
   * Wires the listener to the lookup service defined above, which it uses to load the inviter's
   * dataroom before each invitation.
   */
  @Bean
  PendingAssignedAccessRoleInvitedListener pendingAssignedAccessRoleInvitedListener(
      InvitePendingAssignedAccessRoleUser invitePendingAssignedAccessRoleUser,
      GetDataroomIHaveAccessToService getDataroomIHaveAccessToService) {
    return new PendingAssignedAccessRoleInvitedListener(
        invitePendingAssignedAccessRoleUser, getDataroomIHaveAccessToService
    );
  }

  @Bean
  DataroomAccessGrantedListener dataroomAccessGrantedListener(NotifyAboutE2eeDataroomFileAccessGrantedService notifyAboutE2eeDataroomFileAccessGrantedService) {
    return new DataroomAccessGrantedListener(notifyAboutE2eeDataroomFileAccessGrantedService);
  }

  /**
   * The "pipClient" qualifier picks the PipClient bean by that name when more than one candidate
   * exists.
   */
  @Bean
  PipTrackNewUserAccountCreatedFromDataroomInvitationService pipTrackNewUserAccountCreatedFromDataroomInvitationService(
      @Qualifier("pipClient") PipClient pipClient,
      IConfigManager configManager
  ) {
    return new PipTrackNewUserAccountCreatedFromDataroomInvitationService(pipClient, configManager);
  }
}
