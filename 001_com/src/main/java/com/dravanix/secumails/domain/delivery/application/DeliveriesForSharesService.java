/*
 * Turns raw delivery share UUID strings into validated IDs and loads the matching shares created
 * by the authenticated user. Each string is parsed with DeliveryShareId.from, and the results are
 * split into valid and invalid. A single invalid entry makes the whole call fail with a map from
 * each bad string to its validation error. The query runs only when every string is valid, and the
 * Either then carries the share list on the right.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.secumails.domain.delivery.model.Deliveries;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.secumails.domain.delivery.model.DeliveryShareId;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationError;
import com.dravanix.secumails.domain.delivery.model.DeliveryValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class DeliveriesForSharesService {

    private final Deliveries deliveries;

    public Either<Map<String, ? extends DeliveryError>, List<IDeliveryShare>> findAllByUuidsAndCreatedBy(
            List<String> potentialDeliveriesUuids,
            SecutransferUser currentlyAuthenticatedUser) {
        // A null or empty input list succeeds with an empty mutable list and skips the query.
        if (potentialDeliveriesUuids == null || potentialDeliveriesUuids.isEmpty()) {
            return Result.success(new ArrayList<>());
        }

        // The map is keyed by the raw string, so duplicate UUIDs collapse into one entry and each
        // ID is queried once.
        final var potentialDeliveryShareIds = new HashMap<String, Either<ArgumentRelatedValidationErrors, DeliveryShareId>>();

        potentialDeliveriesUuids.forEach(deliveryUuid -> potentialDeliveryShareIds.put(deliveryUuid, DeliveryShareId.from(deliveryUuid)));

        // partitioningBy puts failed parses under true and successful ones under false; for ["x",
        // "y"] with only "y" invalid, true holds the y entry and false holds the x entry.
        final var mapOfValidAndInvalidPotentialUuids = potentialDeliveryShareIds.entrySet()
                .stream()
                .collect(Collectors.partitioningBy(deliveryShareId -> Result.hasFailed(deliveryShareId.getValue())));


        final boolean hasInvalidPotentialDeliveryShareIds = mapOfValidAndInvalidPotentialUuids.containsKey(true) &&
                !mapOfValidAndInvalidPotentialUuids.get(true).isEmpty();

        if (hasInvalidPotentialDeliveryShareIds) {
            final var errorMap = mapOfValidAndInvalidPotentialUuids.get(true)
                    .stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            deliveryShareResult -> DeliveryValidationError.from(
                                    DeliveryValidationErrorCode.DELIVERY_SHARE_ID_IS_NOT_VALID,
                                    Result.getFailure(deliveryShareResult.getValue())
                            )
                    ));

            return Result.fail(errorMap);
        }

        // This line is reached only when no parse failed, so every value here is a success and
        // getSuccess unwraps its DeliveryShareId.
        final var deliveryShareIds = mapOfValidAndInvalidPotentialUuids.get(false).stream()
                .map(validDeliveryShareId -> Result.getSuccess(validDeliveryShareId.getValue()))
                .toList();

        final var deliveryShares = findAllByDeliveryShareIdsAndCreatedBy(deliveryShareIds, currentlyAuthenticatedUser);
        return Result.success(deliveryShares);
    }

    /**
     * Delegates to Deliveries, which limits the results to shares created by the given user.
     */
    public List<IDeliveryShare> findAllByDeliveryShareIdsAndCreatedBy(List<DeliveryShareId> deliveryShareIds, SecutransferUser currentlyAuthenticatedUser) {
        return deliveries.findAllByUuidInAndCreatedBy(deliveryShareIds, currentlyAuthenticatedUser);
    }

}
