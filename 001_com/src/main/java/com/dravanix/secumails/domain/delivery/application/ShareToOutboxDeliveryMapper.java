/*
 * Builds the outbox rows a sender sees from delivery shares, using the same batch or single
 * pattern as the inbox mapper. File nodes for all shares are fetched in one byShareIds call, and a
 * missing entry becomes an empty FileNodeWrapper. For each share the private method picks a
 * delivery to show, checks whether any recipient is obligated without a phone, and asks the
 * access-descriptor repository whether the share can be released. A share with no deliveries at
 * all yields an empty Optional in its position.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IDelivery;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryMapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.application.wrapper.FileNodeWrapper;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@AllArgsConstructor
@Service
@Log4j2
public class ShareToOutboxDeliveryMapper {
    private final GetFileNodesCollections getFileNodesCollections;
    private final IAccessDescriptorRepository accessDescriptorRepository;

    public List<Optional<OutboxDeliveryToDisplay>> computeOutboxDeliveriesToDisplay(List<DeliveryShareWrapper> deliveryShareWrappers) {
        List<Long> shareIds = deliveryShareWrappers.stream()
                .map(DeliveryShareWrapper::getShareId)
                .toList();
        Map<Long, FileNodeWrapper> fileNodeWrapperMap = this.getFileNodesCollections.byShareIds(shareIds);

        // The result has one entry per input share, in the same order, including empty Optionals
        // for skipped shares.
        return deliveryShareWrappers
                .stream()
                .map(dsw -> this.computeOutboxDeliveryToDisplay(
                        dsw,
                        fileNodeWrapperMap.getOrDefault(dsw.getShareId(), new FileNodeWrapper(List.of()))
                ))
                .toList();
    }

    public Optional<OutboxDeliveryToDisplay> computeOutboxDeliveryToDisplay(DeliveryShareWrapper deliveryShareWrapper) {
        FileNodeWrapper fileNodeCollection = this.getFileNodesCollections.byShareIds(
                        List.of(deliveryShareWrapper.getShareId()))
                .getOrDefault(deliveryShareWrapper.getShareId(), new FileNodeWrapper(List.of()));

        return this.computeOutboxDeliveryToDisplay(deliveryShareWrapper, fileNodeCollection);
    }

    private Optional<OutboxDeliveryToDisplay> computeOutboxDeliveryToDisplay(DeliveryShareWrapper deliveryShareWrapper,
                                                                             FileNodeWrapper fileNodeCollection) {
        Optional<IDelivery> deliveryForSender = this.getDelivery(deliveryShareWrapper);
        if (deliveryForSender.isEmpty()) {
            return Optional.empty();
        }

        boolean containsRecipientsObliged = deliveryShareWrapper.anyRecipientDARObligatedWithoutPhone();
        // This query runs once per share, even in the batch path; only the file nodes are loaded
        // in bulk.
        boolean deliveryShareReleaseRequired = this.isDeliveryShareReleaseRequired(deliveryShareWrapper);
        // The state comes from the share wrapper itself, not from the chosen delivery's code as in
        // the inbox mapper, so a fallback delivery does not change the displayed state.
        return Optional.of(OutboxDeliveryMapper.map(
            deliveryShareWrapper,
            deliveryForSender.get(),
            deliveryShareWrapper.getDeliveryState(),
            fileNodeCollection,
            containsRecipientsObliged,
            deliveryShareReleaseRequired
        ));
    }

    /**
     * Fallback order: first the sender's own delivery, then the share's first delivery with an
     * error logged, and otherwise empty. So a row can still show when the sender has no delivery
     * of their own.
     */
    private Optional<IDelivery> getDelivery(DeliveryShareWrapper deliveryShareWrapper) {
        Optional<IDelivery> deliveryForSender = deliveryShareWrapper.getDeliveryForSender();
        if (deliveryForSender.isPresent()) {
            return deliveryForSender;
        }

        log.error("Delivery Share with ID [{}] has no delivery for sender. Using default one", deliveryShareWrapper.getUuid());
        // Wrapping with Optional::of lets orElseGet run only when getFirstDelivery is empty. That
        // logs the second error and skips the share.
        return deliveryShareWrapper.getFirstDelivery()
                .map(Optional::of)
                .orElseGet(() -> {
                    log.error("Delivery Share with ID [{}] has no deliveries, so skipping", deliveryShareWrapper.getUuid());
                    return Optional.empty();
                });
    }

    private boolean isDeliveryShareReleaseRequired(DeliveryShareWrapper deliveryShareWrapper) {
        return this.accessDescriptorRepository.isAccessDescriptorReleasableByDeliveryShare(deliveryShareWrapper.getUuid());
    }
}
