/*
 * Wires the delivery activity feature into Spring. The GetDeliveryActivity use case gets the
 * DeliveryActivities port. That port is backed by DeliveryShareActivities, built from the share
 * manager, the delivery manager and the download ticket repository.
 */
package com.dravanix.secumails.domain.deliveryactivity.infrastructure;

import com.dravanix.secumails.domain.deliveryactivity.application.GetDeliveryActivity;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivities;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.share.DeliveryShareActivities;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeliveryActivityConfiguration {

    @Bean
    GetDeliveryActivity getDeliveryActivity(DeliveryActivities deliveryActivities) {
        return new GetDeliveryActivity(deliveryActivities);
    }

    /**
     * Every bean that asks for the DeliveryActivities interface receives this share-backed
     * implementation, so the backing store is chosen here alone.
     */
    @Bean
    DeliveryActivities deliveryActivities(IShareManager shareManager,
                                          IDeliveryManager deliveryManager,
                                          IDownloadTicketRepository downloadTicketRepository) {
        return new DeliveryShareActivities(shareManager, deliveryManager, downloadTicketRepository);
    }

}
