/*
 * Sends the new delivery notification of type NOTIFY_NEW_DELIVERY_LEVEL4_WITHOUT_USER through
 * BaseNotifyAboutNewDeliveryService. The constructor adds no state of its own and passes its nine
 * dependencies to the base class in the order received. notifyAboutNewDelivery forwards the
 * delivery to the inherited notify, which does the rest.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.model.IDelivery;
import com.dravanix.notification.domain.notification.infrastructure.ProduceXDravanixHeaders;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutNewDeliveryLevel4WithoutUserService extends BaseNotifyAboutNewDeliveryService
{
    /**
     * Lombok turns this constant into a protected getter; it is the only value that differs from
     * the level 3 and Secupass siblings.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NEW_DELIVERY_LEVEL4_WITHOUT_USER;

    public NotifyAboutNewDeliveryLevel4WithoutUserService(RenderTemplate renderTemplate,
                                                          QueueNotificationForSending queueNotificationForSending,
                                                          ConfigManagerAdapter configManagerAdapter,
                                                          TemplateMessages templateMessages,
                                                          CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                          ProduceXDravanixHeaders produceXDravanixHeaders,
                                                          IDeliveryShareRepository deliveryShareRepository,
                                                          IShareManager shareManager,
                                                          IUserRepository userRepository)
    {
        // Argument order here matches the parameter order, so swapping two dependencies of the
        // same type would go unnoticed by the compiler only if both had the same type; here all
        // nine differ.
        super(renderTemplate, queueNotificationForSending, configManagerAdapter, templateMessages,
            createTemplateDataWithDefaultSections, produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository);
    }

    public void notifyAboutNewDelivery(IDelivery delivery)
    {
        // The delivery is passed on untouched; any check on it happens beyond this method.
        super.notify(delivery);
    }
}
