/*
 * Builds the notification layer as Spring beans from collaborators defined elsewhere in the
 * context. Two infrastructure beans come first, a header producer and the sending queue. Every
 * notification service then takes that queue together with RenderTemplate, TemplateMessages,
 * ConfigManagerAdapter and CreateTemplateDataWithDefaultSections, and some also take repositories,
 * managers or the header producer. The last two beans take services created here: the listener
 * takes NotifyAboutTFAvAAResetService and the data room handler takes four access-received
 * services. Spring matches each parameter by type, so the order of the methods does not decide the
 * order in which beans are created.
 */
package com.dravanix.notification.domain.notification.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.notification.domain.notification.application.ConfirmSubmitboxSubmissionService;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCleanupReminderService;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCleanupService;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCreatedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomAccessReceivedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomActivityService;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutDeliveryFailureNoCycleService;
import com.dravanix.notification.domain.notification.application.NotifyAboutDeliveryFailureService;
import com.dravanix.notification.domain.notification.application.NotifyAboutDownloadCommittedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2EEDataroomOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomFileAccessGrantedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutE2eeDataroomFileAccessToBeGrantedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutEmailUpdateService;
import com.dravanix.notification.domain.notification.application.NotifyAboutExpiredTrialAccountsService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFileReviewFailedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFolderAccessReceivedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFolderOnboardingService;
import com.dravanix.notification.domain.notification.application.NotifyAboutFreeTrialWelcomeService;
import com.dravanix.notification.domain.notification.application.NotifyAboutLoginAccountVerificationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService;
import com.dravanix.notification.domain.notification.application.NotifyAboutMaxLicensedSecuRoomsUsersExceededService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel3WithoutSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel3WithoutUserService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel4WithoutSecupassService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryLevel4WithoutUserService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNewDeliveryService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNoPasswordResetPossibleForSSOService;
import com.dravanix.notification.domain.notification.application.NotifyAboutNowAccessibleDeliveryService;
import com.dravanix.notification.domain.notification.application.NotifyAboutOutlookAddinUpdateNeededService;
import com.dravanix.notification.domain.notification.application.NotifyAboutPasswordResetService;
import com.dravanix.notification.domain.notification.application.NotifyAboutPasswordResetSuccessfulService;
import com.dravanix.notification.domain.notification.application.NotifyAboutPromptChangePasswordService;
import com.dravanix.notification.domain.notification.application.NotifyAboutRedistributableE2EDelivery;
import com.dravanix.notification.domain.notification.application.NotifyAboutReviewFailedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutSecuFormSubmitterConfirmationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutSecuPassActivatedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutServerSetupSuccessfulService;
import com.dravanix.notification.domain.notification.application.NotifyAboutShareMembershipActivationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutShareMembershipDeletedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutShareWelcomeService;
import com.dravanix.notification.domain.notification.application.NotifyAboutSubmitTicketCreatedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutTFAvAAResetService;
import com.dravanix.notification.domain.notification.application.NotifyAboutTrialPeriodReminderService;
import com.dravanix.notification.domain.notification.application.NotifyAboutTrialPeriodStartedService;
import com.dravanix.notification.domain.notification.application.NotifyAboutUserActivationService;
import com.dravanix.notification.domain.notification.application.NotifyAboutUserDataService;
import com.dravanix.notification.domain.notification.application.NotifyAdminAboutBruteForceAttackService;
import com.dravanix.notification.domain.notification.application.NotifyAdminAboutDisabledUserByLoginAccountVerificationService;
import com.dravanix.notification.domain.notification.application.NotifyUserAboutBruteForceAttackService;
import com.dravanix.notification.domain.notification.application.NotifyUserAboutDisabledUserByLoginAccountVerificationService;
import com.dravanix.notification.domain.notification.application.TfaNotificationService;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.server.manager.notification.FromAndEnvelopeAddressSetter;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.notification.ReliableEmailNotificationNoCycleManagerImpl;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.service.OutlookUpdateCounterService;
import com.dravanix.service.user.IUserService;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the notification services and their queue. Each service renders its notification type with the
 * template beans of {@link com.dravanix.notification.domain.template.infrastructure.TemplateConfiguration} and
 * hands it to {@link QueueNotificationForSending}; the callers receive the services by type.
 */
@Configuration
public class NotificationConfiguration {

    /**
     * The only bean here built from IConfigManager directly rather than through
     * ConfigManagerAdapter. It is passed to NotifyAboutDownloadCommittedService and the five
     * new-delivery services below. A service that should get these headers has to list
     * ProduceXDravanixHeaders as a parameter of its bean method.
     */
    @Bean
    ProduceXDravanixHeaders produceXDravanixHeaders(IConfigManager configManager) {
        return new ProduceXDravanixHeaders(configManager);
    }

    /**
     * Under Spring's default singleton scope this one instance goes to every notification service
     * in this class. All of them therefore share the same reliable no-cycle manager and address
     * setter it is built from.
     */
    @Bean
    QueueNotificationForSending queueNotificationForSending(
            ReliableEmailNotificationNoCycleManagerImpl reliableEmailNotificationNoCycleManager,
            FromAndEnvelopeAddressSetter fromAndEnvelopeAddressSetter) {
        // The manager parameter is the concrete ReliableEmailNotificationNoCycleManagerImpl class,
        // not an interface, so the context must hold a bean of that class or a subclass, or
        // startup fails.
        return new QueueNotificationForSending(reliableEmailNotificationNoCycleManager,
                fromAndEnvelopeAddressSetter);
    }

    /**
     * Besides the shared template collaborators, this service gets the user repository, the
     * delivery share repository and the share manager. That is the same extra trio the
     * new-delivery services take, but without the header producer.
     */
    @Bean
    ConfirmSubmitboxSubmissionService confirmSubmitboxSubmissionService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserRepository userRepository,
            IDeliveryShareRepository deliveryShareRepository,
            IShareManager shareManager) {
        // Services in this class use two main argument orders, renderer first or queue first. Each
        // call follows its own constructor, and this one is renderer first, with the repositories
        // and share manager appended.
        return new ConfirmSubmitboxSubmissionService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections, userRepository,
                deliveryShareRepository, shareManager);
    }

    /**
     * Needs only the five shared collaborators; no repository or manager is injected.
     */
    @Bean
    NotifyAboutAccountCleanupReminderService notifyAboutAccountCleanupReminderService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutAccountCleanupReminderService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * The template data and messages parameters are named templateDataCreator and messages. Spring
     * resolves them by type, so these names need not match bean names as long as one bean of each
     * type exists.
     */
    @Bean
    NotifyAboutAccountCleanupService notifyAboutAccountCleanupService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            TemplateMessages messages,
            ConfigManagerAdapter configManagerAdapter) {
        // Queue first, then renderer, template data, messages and adapter, matching this
        // constructor rather than the renderer-first order used just above.
        return new NotifyAboutAccountCleanupService(queueNotificationForSending, renderTemplate,
                templateDataCreator, messages, configManagerAdapter);
    }

    /**
     * Same five collaborators as the reminder bean, in renderer-first order.
     */
    @Bean
    NotifyAboutAccountCreatedService notifyAboutAccountCreatedService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator) {
        return new NotifyAboutAccountCreatedService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, templateDataCreator);
    }

    /**
     * Also takes IUserManager. This instance is one of the four handed to
     * NotifyUserAddedToDataroomHandler at the end of this class, so its bean type must stay as
     * declared for that injection to resolve.
     */
    @Bean
    NotifyAboutDataroomAccessReceivedService notifyAboutDataroomAccessReceivedService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            IUserManager userManager) {
        return new NotifyAboutDataroomAccessReceivedService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, templateDataCreator, userManager);
    }

    /**
     * Takes the same six dependencies, in the same order, as the data room access bean above,
     * including IUserManager.
     */
    @Bean
    NotifyAboutDataroomActivityService notifyAboutDataroomActivityService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            IUserManager userManager) {
        return new NotifyAboutDataroomActivityService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, templateDataCreator, userManager);
    }

    /**
     * Queue-first order with no extra dependency. Compare the E2EE onboarding bean below, which
     * takes the identical argument list.
     */
    @Bean
    NotifyAboutDataroomOnboardingService notifyAboutDataroomOnboardingService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections templateDataCreator,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutDataroomOnboardingService(queueNotificationForSending, renderTemplate,
                templateDataCreator, templateMessages, configManagerAdapter);
    }

    /**
     * Declares the same five dependencies in the same order as NotifyAboutDeliveryFailureService
     * below. The two are separate bean types, so each caller picks one by the type it injects.
     */
    @Bean
    NotifyAboutDeliveryFailureNoCycleService notifyAboutDeliveryFailureNoCycleService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator) {
        return new NotifyAboutDeliveryFailureNoCycleService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, templateDataCreator);
    }

    /**
     * Shares the queue instance with the no-cycle variant above. Any difference between the two
     * lies in their own classes, not in this wiring.
     */
    @Bean
    NotifyAboutDeliveryFailureService notifyAboutDeliveryFailureService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections templateDataCreator) {
        return new NotifyAboutDeliveryFailureService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, templateDataCreator);
    }

    /**
     * The only non-delivery service that receives ProduceXDravanixHeaders. It also takes the share
     * manager, passed in the sixth position before the headers.
     */
    @Bean
    NotifyAboutDownloadCommittedService notifyAboutDownloadCommittedService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IShareManager shareManager,
            ProduceXDravanixHeaders produceXDravanixHeaders) {
        return new NotifyAboutDownloadCommittedService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections, shareManager,
                produceXDravanixHeaders);
    }

    /**
     * Identical dependency list and queue-first order to the plain data room onboarding bean
     * above.
     */
    @Bean
    NotifyAboutE2EEDataroomOnboardingService notifyAboutE2EEDataroomOnboardingService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutE2EEDataroomOnboardingService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * One of the two E2EE access-received services the data room handler receives. It differs from
     * its sibling below only by bean type, not by dependencies, which are the shared five plus
     * IUserManager.
     */
    @Bean
    NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService notifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserManager userManager) {
        return new NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, userManager);
    }

    /**
     * Sibling of the bean above with the same six arguments. The handler tells the two apart only
     * by their declared types.
     */
    @Bean
    NotifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService notifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserManager userManager) {
        return new NotifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, userManager);
    }

    /**
     * Renderer-first, with IUserManager appended last.
     */
    @Bean
    NotifyAboutE2eeDataroomFileAccessGrantedService notifyAboutE2eeDataroomFileAccessGrantedService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserManager userManager) {
        return new NotifyAboutE2eeDataroomFileAccessGrantedService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, userManager);
    }

    /**
     * Queue-first, unlike the granted variant above, with IUserManager again last. The two
     * constructors need different argument orders even though their dependencies are the same.
     */
    @Bean
    NotifyAboutE2eeDataroomFileAccessToBeGrantedService notifyAboutE2eeDataroomFileAccessToBeGrantedService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter,
            IUserManager userManager) {
        return new NotifyAboutE2eeDataroomFileAccessToBeGrantedService(queueNotificationForSending,
                renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter,
                userManager);
    }

    /**
     * The parameter named createInMemoryTemplateData is still the
     * CreateTemplateDataWithDefaultSections bean; only the local name differs from other methods.
     */
    @Bean
    NotifyAboutEmailUpdateService notifyAboutEmailUpdateService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutEmailUpdateService(queueNotificationForSending, renderTemplate,
                createInMemoryTemplateData, templateMessages, configManagerAdapter);
    }

    /**
     * Adds IUserRepository as the last argument, after the queue-first shared collaborators.
     */
    @Bean
    NotifyAboutExpiredTrialAccountsService notifyAboutExpiredTrialAccountsService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter,
            IUserRepository userRepository) {
        return new NotifyAboutExpiredTrialAccountsService(queueNotificationForSending, renderTemplate,
                createInMemoryTemplateData, templateMessages, configManagerAdapter, userRepository);
    }

    /**
     * Renderer-first with only the shared collaborators. It is a separate bean type from
     * NotifyAboutReviewFailedService further down, which additionally takes a MessageSource.
     */
    @Bean
    NotifyAboutFileReviewFailedService notifyAboutFileReviewFailedService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData) {
        return new NotifyAboutFileReviewFailedService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createInMemoryTemplateData);
    }

    /**
     * Queue-first with IUserManager last. This is the folder service passed to
     * NotifyUserAddedToDataroomHandler alongside the data room ones.
     */
    @Bean
    NotifyAboutFolderAccessReceivedService notifyAboutFolderAccessReceivedService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter,
            IUserManager userManager) {
        return new NotifyAboutFolderAccessReceivedService(queueNotificationForSending, renderTemplate,
                createInMemoryTemplateData, templateMessages, configManagerAdapter, userManager);
    }

    /**
     * Same dependency list and order as the folder access bean above.
     */
    @Bean
    NotifyAboutFolderOnboardingService notifyAboutFolderOnboardingService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter,
            IUserManager userManager) {
        return new NotifyAboutFolderOnboardingService(queueNotificationForSending, renderTemplate,
                createInMemoryTemplateData, templateMessages, configManagerAdapter, userManager);
    }

    /**
     * Only the shared collaborators, in renderer-first order.
     */
    @Bean
    NotifyAboutFreeTrialWelcomeService notifyAboutFreeTrialWelcomeService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData) {
        return new NotifyAboutFreeTrialWelcomeService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createInMemoryTemplateData);
    }

    /**
     * Only the shared collaborators, in queue-first order.
     */
    @Bean
    NotifyAboutLoginAccountVerificationService notifyAboutLoginAccountVerificationService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutLoginAccountVerificationService(queueNotificationForSending, renderTemplate,
                createInMemoryTemplateData, templateMessages, configManagerAdapter);
    }

    /**
     * Unlike the non-Bestandskunden variant below, it gets no IUserRepository, only the shared
     * five.
     */
    @Bean
    NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections);
    }

    /**
     * Takes IUserRepository in addition to the shared collaborators, the one dependency that
     * separates it from the bean above.
     */
    @Bean
    NotifyAboutMaxLicensedSecuRoomsUsersExceededService notifyAboutMaxLicensedSecuRoomsUsersExceededService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserRepository userRepository) {
        return new NotifyAboutMaxLicensedSecuRoomsUsersExceededService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, userRepository);
    }

    /**
     * This and the next three level services plus NotifyAboutNewDeliveryService take the same nine
     * arguments in the same order. The five shared collaborators come first, then the header
     * producer, the delivery share repository, the share manager and the user repository.
     */
    @Bean
    NotifyAboutNewDeliveryLevel3WithoutSecupassService notifyAboutNewDeliveryLevel3WithoutSecupassService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            ProduceXDravanixHeaders produceXDravanixHeaders,
            IDeliveryShareRepository deliveryShareRepository,
            IShareManager shareManager,
            IUserRepository userRepository) {
        // The repositories follow the header producer. Keep this order in step with the
        // constructor when adding a dependency.
        return new NotifyAboutNewDeliveryLevel3WithoutSecupassService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, produceXDravanixHeaders, deliveryShareRepository,
                shareManager, userRepository);
    }

    /**
     * Same nine dependencies as the Level3WithoutSecupass bean; only the bean type differs.
     */
    @Bean
    NotifyAboutNewDeliveryLevel3WithoutUserService notifyAboutNewDeliveryLevel3WithoutUserService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            ProduceXDravanixHeaders produceXDravanixHeaders,
            IDeliveryShareRepository deliveryShareRepository,
            IShareManager shareManager,
            IUserRepository userRepository) {
        return new NotifyAboutNewDeliveryLevel3WithoutUserService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections,
                produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository);
    }

    /**
     * Same wiring as the level 3 pair above, for its own bean type.
     */
    @Bean
    NotifyAboutNewDeliveryLevel4WithoutSecupassService notifyAboutNewDeliveryLevel4WithoutSecupassService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            ProduceXDravanixHeaders produceXDravanixHeaders,
            IDeliveryShareRepository deliveryShareRepository,
            IShareManager shareManager,
            IUserRepository userRepository) {
        return new NotifyAboutNewDeliveryLevel4WithoutSecupassService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, produceXDravanixHeaders, deliveryShareRepository,
                shareManager, userRepository);
    }

    /**
     * Same nine arguments as the other level beans.
     */
    @Bean
    NotifyAboutNewDeliveryLevel4WithoutUserService notifyAboutNewDeliveryLevel4WithoutUserService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            ProduceXDravanixHeaders produceXDravanixHeaders,
            IDeliveryShareRepository deliveryShareRepository,
            IShareManager shareManager,
            IUserRepository userRepository) {
        return new NotifyAboutNewDeliveryLevel4WithoutUserService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections,
                produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository);
    }

    /**
     * Same nine arguments as the four level variants, so all five new-delivery services share one
     * header producer and one queue.
     */
    @Bean
    NotifyAboutNewDeliveryService notifyAboutNewDeliveryService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            ProduceXDravanixHeaders produceXDravanixHeaders,
            IDeliveryShareRepository deliveryShareRepository,
            IShareManager shareManager,
            IUserRepository userRepository) {
        return new NotifyAboutNewDeliveryService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections,
                produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository);
    }

    /**
     * Queue-first with only the shared collaborators.
     */
    @Bean
    NotifyAboutNoPasswordResetPossibleForSSOService notifyAboutNoPasswordResetPossibleForSSOService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutNoPasswordResetPossibleForSSOService(queueNotificationForSending,
                renderTemplate, createTemplateDataWithDefaultSections, templateMessages,
                configManagerAdapter);
    }

    /**
     * Renderer-first with only the shared collaborators.
     */
    @Bean
    NotifyAboutNowAccessibleDeliveryService notifyAboutNowAccessibleDeliveryService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutNowAccessibleDeliveryService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * The only bean here that takes OutlookUpdateCounterService, passed last.
     */
    @Bean
    NotifyAboutOutlookAddinUpdateNeededService notifyAboutOutlookAddinUpdateNeededService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            OutlookUpdateCounterService outlookUpdateCounterService) {
        return new NotifyAboutOutlookAddinUpdateNeededService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections,
                outlookUpdateCounterService);
    }

    /**
     * Renderer-first with the shared collaborators only.
     */
    @Bean
    NotifyAboutPasswordResetService notifyAboutPasswordResetService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutPasswordResetService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * Queue-first, unlike NotifyAboutPasswordResetService above, although both take the same five
     * types.
     */
    @Bean
    NotifyAboutPasswordResetSuccessfulService notifyAboutPasswordResetSuccessfulService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutPasswordResetSuccessfulService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Renderer-first with the shared collaborators only.
     */
    @Bean
    NotifyAboutPromptChangePasswordService notifyAboutPromptChangePasswordService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutPromptChangePasswordService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * The class name has no Service suffix, but it is wired like the other renderer-first services
     * with the shared five.
     */
    @Bean
    NotifyAboutRedistributableE2EDelivery notifyAboutRedistributableE2EDelivery(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutRedistributableE2EDelivery(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * Also takes Spring's MessageSource next to TemplateMessages, so both message sources must be
     * present in the context.
     */
    @Bean
    NotifyAboutReviewFailedService notifyAboutReviewFailedService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            MessageSource messageSource) {
        return new NotifyAboutReviewFailedService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections, messageSource);
    }

    /**
     * Takes the share manager after the shared collaborators but, unlike the delivery services, no
     * repositories.
     */
    @Bean
    NotifyAboutSecuFormSubmitterConfirmationService notifyAboutSecuFormSubmitterConfirmationService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IShareManager shareManager) {
        return new NotifyAboutSecuFormSubmitterConfirmationService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, shareManager);
    }

    /**
     * Queue-first with only the shared collaborators.
     */
    @Bean
    NotifyAboutSecuPassActivatedService notifyAboutSecuPassActivatedService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutSecuPassActivatedService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Renderer-first with only the shared collaborators.
     */
    @Bean
    NotifyAboutServerSetupSuccessfulService notifyAboutServerSetupSuccessfulService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutServerSetupSuccessfulService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * Queue-first, with the same argument list as the deleted and welcome beans that follow.
     */
    @Bean
    NotifyAboutShareMembershipActivationService notifyAboutShareMembershipActivationService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutShareMembershipActivationService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Same queue-first list as the activation bean above.
     */
    @Bean
    NotifyAboutShareMembershipDeletedService notifyAboutShareMembershipDeletedService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutShareMembershipDeletedService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Same queue-first list as the two share membership beans above.
     */
    @Bean
    NotifyAboutShareWelcomeService notifyAboutShareWelcomeService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutShareWelcomeService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * A third argument order appears here: renderer, queue, then messages before adapter, with the
     * template data last.
     */
    @Bean
    NotifyAboutSubmitTicketCreatedService notifyAboutSubmitTicketCreatedService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        // Messages come before the adapter here, the reverse of the other renderer-first services.
        return new NotifyAboutSubmitTicketCreatedService(renderTemplate, queueNotificationForSending,
                templateMessages, configManagerAdapter, createTemplateDataWithDefaultSections);
    }

    /**
     * Besides callers that inject it by type, this bean is passed to
     * AuthAppUserResettedEventListener below, so renaming its type means changing that method too.
     */
    @Bean
    NotifyAboutTFAvAAResetService notifyAboutTFAvAAResetService(
            QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new NotifyAboutTFAvAAResetService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Takes IUserRepository after the shared collaborators, as the started bean below does.
     */
    @Bean
    NotifyAboutTrialPeriodReminderService notifyAboutTrialPeriodReminderService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserRepository userRepository) {
        return new NotifyAboutTrialPeriodReminderService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections,
                userRepository);
    }

    /**
     * Same six arguments and order as the reminder bean above.
     */
    @Bean
    NotifyAboutTrialPeriodStartedService notifyAboutTrialPeriodStartedService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserRepository userRepository) {
        return new NotifyAboutTrialPeriodStartedService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections,
                userRepository);
    }

    /**
     * Renderer-first with only the shared collaborators.
     */
    @Bean
    NotifyAboutUserActivationService notifyAboutUserActivationService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutUserActivationService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * Renderer-first with only the shared collaborators.
     */
    @Bean
    NotifyAboutUserDataService notifyAboutUserDataService(RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyAboutUserDataService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections);
    }

    /**
     * Takes IUserManager last. The user-facing counterpart below takes the same six dependencies.
     */
    @Bean
    NotifyAdminAboutBruteForceAttackService notifyAdminAboutBruteForceAttackService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserManager userManager) {
        return new NotifyAdminAboutBruteForceAttackService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections, userManager);
    }

    /**
     * Takes IUserManager, whereas the user-facing disabled-user bean below does not.
     */
    @Bean
    NotifyAdminAboutDisabledUserByLoginAccountVerificationService notifyAdminAboutDisabledUserByLoginAccountVerificationService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserManager userManager) {
        return new NotifyAdminAboutDisabledUserByLoginAccountVerificationService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections, userManager);
    }

    /**
     * Same six dependencies as the admin brute-force bean, including IUserManager.
     */
    @Bean
    NotifyUserAboutBruteForceAttackService notifyUserAboutBruteForceAttackService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            IUserManager userManager) {
        return new NotifyUserAboutBruteForceAttackService(renderTemplate, queueNotificationForSending,
                configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections, userManager);
    }

    /**
     * Unlike its admin counterpart above, this service gets no IUserManager, only the shared five.
     */
    @Bean
    NotifyUserAboutDisabledUserByLoginAccountVerificationService notifyUserAboutDisabledUserByLoginAccountVerificationService(
            RenderTemplate renderTemplate,
            QueueNotificationForSending queueNotificationForSending,
            ConfigManagerAdapter configManagerAdapter,
            TemplateMessages templateMessages,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        return new NotifyUserAboutDisabledUserByLoginAccountVerificationService(renderTemplate,
                queueNotificationForSending, configManagerAdapter, templateMessages,
                createTemplateDataWithDefaultSections);
    }

    /**
     * Queue-first with only the shared collaborators; not used by the listener, which takes the
     * TFAvAA reset service instead.
     */
    @Bean
    TfaNotificationService tfaNotificationService(QueueNotificationForSending queueNotificationForSending,
            RenderTemplate renderTemplate,
            CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
            TemplateMessages templateMessages,
            ConfigManagerAdapter configManagerAdapter) {
        return new TfaNotificationService(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * Takes IUserService and the NotifyAboutTFAvAAResetService bean from this class. Spring
     * therefore creates that service before the listener, whatever the order of methods here.
     */
    @Bean
    AuthAppUserResettedEventListener authAppUserResettedEventListener(IUserService userService,
            NotifyAboutTFAvAAResetService notifyAboutTFAvAAResetService) {
        return new AuthAppUserResettedEventListener(userService, notifyAboutTFAvAAResetService);
    }

    /**
     * Receives four services created above: data room access, folder access and the two E2EE
     * access variants. Each is resolved by its own type, so a second bean of any of these types
     * would make the injection ambiguous.
     */
    @Bean
    NotifyUserAddedToDataroomHandler notifyUserAddedToDataroomHandler(
            NotifyAboutDataroomAccessReceivedService notifyAboutDataroomAccessReceivedService,
            NotifyAboutFolderAccessReceivedService notifyAboutFolderAccessReceivedService,
            NotifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService notifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService,
            NotifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService notifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService) {
        // Arguments are passed in the same order as the parameters: plain data room, folder, then
        // E2EE with and without SecuPass.
        return new NotifyUserAddedToDataroomHandler(notifyAboutDataroomAccessReceivedService,
                notifyAboutFolderAccessReceivedService,
                notifyAboutE2eeDataroomAccessReceivedForUserWithSecupassService,
                notifyAboutE2eeDataroomAccessReceivedForUserWithoutSecupassService);
    }
}

