/*
 * Spring wiring for inbox forwarding. A single InboxForwardings bean, backed by the JPA
 * repository, is shared by the create, remove, read and delivery services. GetForwardedInbox and
 * UpdateForwardedInbox also receive the global enabled flag, the shared permission check and the
 * authenticated-user lookup. The entity class sets are exposed as beans so that the persistence
 * setup can register them.
 */
package com.dravanix.secumails.domain.inboxforwarding.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.secumails.domain.inboxforwarding.application.CreateForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.application.GetForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.application.RemoveForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.application.UpdateForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.model.ForwardingDelivery;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingIfAllowed;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardings;
import com.dravanix.server.manager.delivery.IDeliveryNoCycleManager;
import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InboxForwardingConfiguration {
    /**
     * Read from the property at startup, so the property must be defined or the context fails to
     * start. It is passed to the read and update services but not to ForwardingDelivery.
     */
    @Value("${dravanix.delivery.inbox.forwarding.enabled}")
    private boolean inboxForwardingEnabled;

    // hibernate
    @Bean
    Set<Class<?>> inboxForwardingEntityClasses() {
        // Registers the forwarding table's entity class with Hibernate.
        return Set.of(InboxForwardingDatabaseEntity.class );
    }

    /**
     * The entity classes of the forwarding recipients, merged into the delivery domain's set. This
     * server maps no entity of its own for them, so the set is empty.
     */
    @Bean
    Set<Class<?>> inboxForwardingRecipientEntityClasses() {
        return Set.of();
    }

    @Bean
    CreateForwardedInbox createInboxForwarding(InboxForwardings inboxForwardings) {
        return new CreateForwardedInbox(inboxForwardings);
    }

    @Bean
    RemoveForwardedInbox removeInboxForwarding(InboxForwardings inboxForwardings) {
        return new RemoveForwardedInbox(inboxForwardings);
    }

    /**
     * One permission-check instance is shared by GetForwardedInbox and UpdateForwardedInbox, so
     * both apply the same rule.
     */
    @Bean
    InboxForwardingIfAllowed inboxForwardingIfAllowed(IConfigManager configManager) {
        return new InboxForwardingIfAllowed(configManager);
    }

    /**
     * The enabled flag is passed in as a plain value, so changing the property takes effect only
     * after the context restarts.
     */
    @Bean
    GetForwardedInbox getForwardedInbox(InboxForwardings inboxForwardings,
                                        InboxForwardingIfAllowed inboxForwardingIfAllowed,
                                        FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService) {
        return new GetForwardedInbox(inboxForwardings,
                                     inboxForwardingIfAllowed,
                                     findCurrentlyAuthenticatedService,
                                     inboxForwardingEnabled);
    }

    /**
     * The mapper is created here rather than as a bean. That works because this class shares its
     * package with the mapper's package-private constructor.
     */
    @Bean
    InboxForwardings inboxForwardings(InboxForwardingEntityRepository inboxForwardingEntityRepository) {
        return new InboxForwardingDatabaseRepository(inboxForwardingEntityRepository,
                new InboxForwardingDatabaseRepository.DomainModelMapper());
    }

    /**
     * Update combines create and remove with the permission check, the current-user lookup and the
     * enabled flag, so these beans must be defined first.
     */
    @Bean
    UpdateForwardedInbox updateForwardedInbox(IConfigManager configManager,
                                              CreateForwardedInbox createForwardedInbox,
                                              RemoveForwardedInbox removeForwardedInbox,
                                              InboxForwardingIfAllowed inboxForwardingIfAllowed,
                                              FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService) {
        return new UpdateForwardedInbox(configManager, createForwardedInbox, removeForwardedInbox,
                                        inboxForwardingIfAllowed, findCurrentlyAuthenticatedService, inboxForwardingEnabled);
    }

    /**
     * Delivery uses the same InboxForwardings store as the GraphQL services, so rows added through
     * the mutation are visible to delivery.
     */
    @Bean
    ForwardingDelivery forwardingDelivery(InboxForwardings inboxForwardings,
                                          IRecipientManager recipientManager,
                                          IDeliveryNoCycleManager deliveryNoCycleManager,
                                          IConfigManager configManager) {
        return new ForwardingDelivery(inboxForwardings, recipientManager, deliveryNoCycleManager, configManager);
    }
}
