/*
 * Sends the new delivery notification of type NOTIFY_NEW_DELIVERY_LEVEL4_WITHOUT_SECUPASS, relying
 * entirely on BaseNotifyAboutNewDeliveryService. The constructor passes its nine collaborators to
 * the base class unchanged and in the same order. The public method hands the delivery to the
 * inherited notify, so rendering and queueing live there.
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

public class NotifyAboutNewDeliveryLevel4WithoutSecupassService extends BaseNotifyAboutNewDeliveryService
{
    /**
     * This constant, read through the Lombok protected getter, is the single difference from the
     * other new delivery services.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NEW_DELIVERY_LEVEL4_WITHOUT_SECUPASS;

    public NotifyAboutNewDeliveryLevel4WithoutSecupassService(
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
     * The explicit super prefix binds the call to the base notify, even if this class were to
     * override notify.
     */
    public void notifyAboutNewDelivery(IDelivery delivery)
    {
        super.notify(delivery);
    }
}
