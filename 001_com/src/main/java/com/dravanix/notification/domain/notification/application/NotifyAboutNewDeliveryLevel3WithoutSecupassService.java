/*
 * Sends the new delivery notification of type NOTIFY_NEW_DELIVERY_LEVEL3_WITHOUT_SECUPASS by
 * reusing BaseNotifyAboutNewDeliveryService unchanged. The constructor forwards its nine
 * collaborators to the base class in the order received. The public method forwards the delivery
 * to the inherited notify, so all further work happens there.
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

public class NotifyAboutNewDeliveryLevel3WithoutSecupassService extends BaseNotifyAboutNewDeliveryService
{
    /**
     * This constant, exposed through a Lombok protected getter, is the only member that sets this
     * service apart from its sibling delivery services.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NEW_DELIVERY_LEVEL3_WITHOUT_SECUPASS;

    public NotifyAboutNewDeliveryLevel3WithoutSecupassService(
        RenderTemplate renderTemplate,
        QueueNotificationForSending queueNotificationForSending,
        ConfigManagerAdapter configManagerAdapter,
        TemplateMessages templateMessages,
        CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
        ProduceXDravanixHeaders produceXDravanixHeaders,
        IDeliveryShareRepository deliveryShareRepository,
        IShareManager shareManager,
        IUserRepository userRepository)
    {
        super(renderTemplate, queueNotificationForSending, configManagerAdapter, templateMessages,
            createTemplateDataWithDefaultSections, produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository);
    }

    /**
     * super.notify calls the base implementation directly, so the call would stay bound to it even
     * if this class were to override notify.
     */
    public void notifyAboutNewDelivery(IDelivery delivery)
    {
        super.notify(delivery);
    }
}
