/*
 * Resolves Delivery.amountOfDownloads by passing the parent view's uuid to the data loader
 * registered as amountOfDownloads. Loads for many deliveries in one request are combined into a
 * single batch call.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.graphql;

import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

@DgsComponent
public class DeliveryDownloadedDataFetcher {

  @DgsData(parentType = "Delivery", field = "amountOfDownloads")
  public CompletableFuture<Long> deliveryWasDownloaded(DgsDataFetchingEnvironment dfe) {
    var delivery = (DeliveryGraphQlView) dfe.getSource();
    var dataloader = dfe.<UUID, Long>getDataLoader("amountOfDownloads");
    return dataloader.load(UUID.fromString(delivery.getUuid()));
  }

}
