/*
 * Serves the deliverySharesIHaveSent query. It checks the uuid list, resolves the authenticated
 * user, asks DeliveriesForSharesService for shares matching those uuids and that user, and maps
 * them to views. Bad input and service failures both surface as IllegalArgumentException, with the
 * service's per-uuid errors merged into one message.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.graphql;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.application.DeliveriesForSharesService;
import com.dravanix.secumails.domain.delivery.model.DeliveryError;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@DgsComponent
public class DeliverySharesIHaveSent {

  private final DeliveriesForSharesService deliveriesForSharesService;
  private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;


  /**
   * Mapping to views reads each share's deliveries and recipients, so the mapping runs inside the
   * same transaction as the lookup.
   */
  @DgsQuery
  @Transactional
  public Collection<DeliveryShareGraphQlView> deliverySharesIHaveSent(
      @InputArgument(name = "uuids") List<String> uuids) {

    var validationError = validateInputParameters(uuids);
    if (!StringUtils.isBlank(validationError)) throw new IllegalArgumentException(validationError);

    // Input is checked before the user lookup, so a bad list fails without touching
    // authentication.
    var user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();
    var eitherShares = deliveriesForSharesService.findAllByUuidsAndCreatedBy(uuids, user);

    if (Result.hasFailed(eitherShares)) {
      // Each failure entry renders as the error's reason followed by the quoted input, and entries
      // are joined by "; ". If the failure map is empty, no entry is produced and the message
      // falls back to "Validation error".
      var errorStrings = Result.getFailure(eitherShares).entrySet().stream()
          .map(this::mapEntryToErrorString)
          .reduce((x, y) -> x.concat("; ").concat(y));

      String message = errorStrings.isPresent()
          ? "Given UUIDs are not actual UUIDs: %s".formatted(errorStrings.get())
          : "Validation error";

      throw new IllegalArgumentException(message);
    }

    var deliveryShares = Result.getSuccess(eitherShares);
    return deliveryShares.stream().map(DeliveryShareGraphQlView::from).toList();
  }

  /**
   * Returns null when the list is valid, and isBlank treats null as no error. A null or empty list
   * is rejected first, and the size check allows 250 entries but rejects 251.
   */
  private String validateInputParameters(List<String> uuids) {
    if (uuids == null || uuids.isEmpty()) return ("uuid list cannot be empty");
    if (uuids.size() > 250) return "size of uuid list exceeds max. allowed input count: 250";
    return null;
  }

  private String mapEntryToErrorString(Map.Entry<String, ? extends DeliveryError> x) {
    return "%s: \"%s\"".formatted(x.getValue().getReason(), x.getKey());
  }
}
