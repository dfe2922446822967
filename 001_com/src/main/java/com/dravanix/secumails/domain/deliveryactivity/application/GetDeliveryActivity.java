/*
 * Builds the activity view for one delivery share. The caller and the share id are checked first,
 * then access to the share, and only then is the activity loaded and turned into a DTO. Each
 * failed step returns a Left at once: input problems as validation errors, access or loading
 * problems as domain errors. In the DTO, each delivery that has a recipient becomes one row
 * carrying that delivery's download dates.
 */
package com.dravanix.secumails.domain.deliveryactivity.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.model.DeliveryShareId;
import com.dravanix.secumails.domain.deliveryactivity.application.dto.DeliveryActivityDto;
import com.dravanix.secumails.domain.deliveryactivity.application.dto.DeliveryDownloadDto;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivities;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivity;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivityDomainError;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivityDomainErrorCode;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivityError;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivityValidationError;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryActivityValidationErrorCode;
import com.dravanix.secumails.domain.deliveryactivity.model.DeliveryDownload;

import io.vavr.control.Either;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lombok.Value;

@Value
public class GetDeliveryActivity {

    DeliveryActivities deliveryActivities;

    public Either<DeliveryActivityError, DeliveryActivityDto> findDeliveryActivity(String potentialDeliveryShareUuid, IUser currentlyAuthenticatedUser) {

        // A missing user is reported as an invalid ID argument, before the share id is even
        // parsed.
        if (currentlyAuthenticatedUser == null) {
            return Result.fail(DeliveryActivityValidationError.from(DeliveryActivityValidationErrorCode.LOGGED_IN_USER_IS_NOT_VALID, DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }

        // Parsing failures keep their argument-level validation errors, which are wrapped under
        // DELIVERY_SHARE_ID_IS_NOT_VALID.
        Either<ArgumentRelatedValidationErrors, DeliveryShareId> shareIdResult = DeliveryShareId.from(potentialDeliveryShareUuid);
        if (Result.hasFailed(shareIdResult)) {
            return Result.fail(DeliveryActivityValidationError
                    .from(DeliveryActivityValidationErrorCode.DELIVERY_SHARE_ID_IS_NOT_VALID, (ArgumentRelatedValidationErrors) Result.getFailure(shareIdResult)));
        }

        // get cannot fail here because the failure case returned above.
        var deliveryShareId = shareIdResult.get();

        // Access is checked before any activity is loaded, so a refused user never causes the
        // activity lookup.
        if (!deliveryActivities.isUserAllowedToaccessShare(deliveryShareId, currentlyAuthenticatedUser)) {
            return Result.fail(DeliveryActivityDomainError
                    .from(DeliveryActivityDomainErrorCode.USER_NOT_ALLOWED_TO_ACCESS_SHARE));
        }

        // An empty lookup result becomes DELIVERY_ACTIVITY_CAN_NOT_BE_CONSTRUCTED; the explicit
        // type argument on map lets the success value share the Either type of the error branch.
        return deliveryActivities
                .getDeliveryActivity(deliveryShareId)
                .<Either<DeliveryActivityError, DeliveryActivityDto>>map(activity -> Result.success(toDto(activity)))
                .orElseGet(() -> Result.fail(DeliveryActivityDomainError.from(DeliveryActivityDomainErrorCode.DELIVERY_ACTIVITY_CAN_NOT_BE_CONSTRUCTED)));
    }

    /**
     * Deliveries without a recipient are dropped, and each remaining delivery collects the dates
     * of downloads whose deliveryUuid equals its uuid. For example, delivery A for "Bea" and B for
     * "Al" with downloads [A at d1, A at d2] give the rows ("Al", []) and then ("Bea", [d1, d2]),
     * sorted by recipient name.
     */
    private DeliveryActivityDto toDto(DeliveryActivity deliveryActivity) {
        List<DeliveryDownloadDto> deliveryDownloadDtos = deliveryActivity.getDeliveries().stream()
                .filter(delivery -> delivery.getRecipient() != null)
                .map(delivery -> {
                    // The whole download list is scanned once per delivery, and matching dates
                    // keep the order in which getDownloads returns them.
                    var deliveryDownloads = deliveryActivity.getDownloads().stream()
                            .filter(deliveryDownload -> deliveryDownload.deliveryUuid().equals(delivery.getUuid()))
                            .map(DeliveryDownload::downloadDate)
                            .toList();

                    // getCreatedDate is passed to new Date, which reads it as milliseconds since
                    // the epoch, and the numeric state is mapped through DeliveryState.fromCode.
                    return DeliveryDownloadDto.from(
                            delivery.getUuid(),
                            delivery.getRecipient().getName(),
                            new Date(delivery.getCreatedDate()),
                            DeliveryState.fromCode(delivery.getState()),
                            deliveryDownloads);
                })
                .sorted(Comparator.comparing(DeliveryDownloadDto::getRecipientName))
                .toList();

        return DeliveryActivityDto.from(deliveryDownloadDtos);
    }
}
