/*
 * Batches amountOfDownloads lookups. One repository query fetches the matching tickets for all
 * requested delivery uuids, and the tickets are then counted per uuid.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.graphql;

import com.dravanix.server.persistence.ticket.IDownloadTicketRepository;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.dataloader.MappedBatchLoader;

@DgsDataLoader(name = "amountOfDownloads")
@RequiredArgsConstructor
public class DeliveryDownloadedBatchLoader implements MappedBatchLoader<UUID, Long> {

  private final IDownloadTicketRepository downloadTicketRepository;

  @Override
  public CompletionStage<Map<UUID, Long>> load(Set<UUID> keys) {
    // No executor is given, so this runs on the common fork-join pool.
    return CompletableFuture.supplyAsync(() -> {
      // tickets in state 30 or higher count as downloads
      var tickets = downloadTicketRepository.findDistinctByDeliveryUuidInAndStateGreaterThanEqual(
          keys.stream().map(UUID::toString).collect(Collectors.toSet()), 30);

      // Every requested key gets an entry, 0 when no ticket matches, so each pending load
      // resolves. The full ticket list is scanned once per key.
      return keys.stream()
          .collect(Collectors.toMap(uuid -> uuid, uuid ->
              tickets.stream()
                  .filter(ticket -> uuid.equals(UUID.fromString(ticket.getDeliveryUuid())))
                  .count()));
    });
  }
}
