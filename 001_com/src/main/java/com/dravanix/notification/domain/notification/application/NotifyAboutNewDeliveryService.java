/*
 * Sends the plain new delivery notification of type NOTIFY_NEW_DELIVERY using
 * BaseNotifyAboutNewDeliveryService without changes. The constructor forwards its nine
 * collaborators to the base class in the order received. The public method forwards the delivery
 * to the inherited notify. Its only own member is the notification type constant, which sets it
 * apart from the level 3 and level 4 variants.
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

public class NotifyAboutNewDeliveryService extends BaseNotifyAboutNewDeliveryService
{
    /**
     * Exposed through a Lombok protected getter; this constant is the only member that differs
     * from the sibling delivery services.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NEW_DELIVERY;

    public NotifyAboutNewDeliveryService( RenderTemplate renderTemplate,
                                          QueueNotificationForSending queueNotificationForSending,
                                          ConfigManagerAdapter configManagerAdapter,
                                          TemplateMessages templateMessages,
                                          CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                          ProduceXDravanixHeaders produceXDravanixHeaders,
                                          IDeliveryShareRepository deliveryShareRepository,
                                          IShareManager shareManager,
                                          IUserRepository userRepository)
    {
        super( renderTemplate, queueNotificationForSending, configManagerAdapter, templateMessages,
            createTemplateDataWithDefaultSections, produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository );
    }

    public void notifyAboutNewDelivery( IDelivery delivery )
    {
        // super.notify reaches the base implementation directly, so the call stays bound to it
        // even if this class were to override notify.
        super.notify( delivery );
    }
}
