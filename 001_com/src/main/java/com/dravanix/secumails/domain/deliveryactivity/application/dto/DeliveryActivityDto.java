/*
 * Immutable holder for the sorted recipient rows, created only through from because the
 * constructor is private.
 */
package com.dravanix.secumails.domain.deliveryactivity.application.dto;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryActivityDto {
    List<DeliveryDownloadDto> deliveryDownloads;

    public static DeliveryActivityDto from(List<DeliveryDownloadDto> deliveries) {
        // The unmodifiable view blocks writes through this DTO but still reflects later changes to
        // the list passed in.
        return new DeliveryActivityDto(Collections.unmodifiableList(deliveries));
    }
}
