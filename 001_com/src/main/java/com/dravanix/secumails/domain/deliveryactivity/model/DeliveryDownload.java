/*
 * One download of a share: when it happened and the UUID of the delivery it belongs to.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import java.util.Date;

public record DeliveryDownload(Date downloadDate, String deliveryUuid) {
}
