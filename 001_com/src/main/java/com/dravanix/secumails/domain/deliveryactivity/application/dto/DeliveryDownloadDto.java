/*
 * One activity row: a delivery's uuid, its recipient's name, its creation date, its state and the
 * dates it was downloaded. Lombok makes the fields private and final with getters, and the private
 * constructor leaves from as the only way to build one.
 */
package com.dravanix.secumails.domain.deliveryactivity.application.dto;

import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;

import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryDownloadDto {

    String deliveryUuid;
    String recipientName;
    Date createdDate;
    DeliveryState state;
    List<Date> downloadDates;

    /**
     * Arguments are stored in order as given: deliveryFor becomes recipientName and createdOn
     * becomes createdDate. The Date objects and the download list are kept by reference.
     */
    public static DeliveryDownloadDto from(String deliveryUuid,
                                             String deliveryFor,
                                             Date createdOn,
                                             DeliveryState state,
                                             List<Date> downloadDates) {

        return new DeliveryDownloadDto(
                deliveryUuid,
                deliveryFor,
                createdOn,
                state,
                downloadDates);
    }
}
