/*
 * Immutable value holding a share's download records and its set of deliveries. Because the
 * constructor is private, it can only be built through from.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import com.dravanix.model.IDelivery;

import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryActivity {
    List<DeliveryDownload> downloads;
    Set<IDelivery> deliveries;

    public static DeliveryActivity from(List<DeliveryDownload> downloads, Set<IDelivery> deliveries) {
        return new DeliveryActivity(downloads, deliveries);
    }
}
