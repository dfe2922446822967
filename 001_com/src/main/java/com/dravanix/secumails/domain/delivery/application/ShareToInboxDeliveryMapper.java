/*
 * Builds the inbox rows a logged-in user sees from delivery shares. The batch method collects
 * every share ID, loads the file nodes for all of them in one byShareIds call, then passes each
 * share and its files to the private three-argument method. The single-share method does the same
 * lookup for one ID. The private method finds the user's own delivery, asks the disclaimer and
 * access-state services for their flags, and hands everything to InboxDeliveryMapper. Each result
 * is an Optional, so a share with no delivery for this user gives an empty slot instead of
 * dropping the row.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.AccessStateDelivery;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryMapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.secumails.domain.delivery.application.wrapper.FileNodeWrapper;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class ShareToInboxDeliveryMapper {
    private final DownloadDisclaimerService downloadDisclaimerService;
    private final GetAccessStateOfDeliveryService getAccessStateOfDeliveryService;
    private final GetFileNodesCollections getFileNodesCollections;

    public List<Optional<InboxDeliveryToDisplay>> computeInboxDeliveriesToDisplay(IUser loggedInUser,
                                                                                  List<DeliveryShareWrapper> deliveryShareWrappers) {
        // Share IDs are gathered up front so the file nodes come from one repository-backed lookup
        // rather than one call per share.
        List<Long> shareIds = deliveryShareWrappers.stream()
                .map(DeliveryShareWrapper::getShareId)
                .toList();
        Map<Long, FileNodeWrapper> fileNodeWrapperMap = this.getFileNodesCollections.byShareIds(shareIds);

        // The output keeps the input order and length. A share absent from the map gets an empty
        // FileNodeWrapper, so the mapper never sees null. For example, with 3 shares and only 2
        // keys in the map, the third row shows no files.
        return deliveryShareWrappers
                .stream()
                .map(dsw -> this.computeInboxDeliveryToDisplay(
                        loggedInUser,
                        dsw,
                        fileNodeWrapperMap.getOrDefault(dsw.getShareId(), new FileNodeWrapper(List.of()))
                ))
                .toList();
    }

    public Optional<InboxDeliveryToDisplay> computeInboxDeliveryToDisplay(IUser loggedInUser,
                                                                          DeliveryShareWrapper deliveryShareWrapper) {
        // Same lookup and empty-wrapper fallback as the batch path, limited to a single share ID.
        FileNodeWrapper fileNodeCollection = this.getFileNodesCollections.byShareIds(
                        List.of(deliveryShareWrapper.getShareId()))
                .getOrDefault(deliveryShareWrapper.getShareId(), new FileNodeWrapper(List.of()));

        return this.computeInboxDeliveryToDisplay(loggedInUser, deliveryShareWrapper, fileNodeCollection);
    }

    private Optional<InboxDeliveryToDisplay> computeInboxDeliveryToDisplay(IUser loggedInUser,
                                                                           DeliveryShareWrapper deliveryShareWrapper,
                                                                           FileNodeWrapper fileNodeCollection) {
        // The user's delivery is matched by their address, not by user identity, so a user with no
        // delivery on this share ends up in the empty branch below.
        Optional<IDelivery> deliveryForLoggedInUser = deliveryShareWrapper.getDeliveryForUser(loggedInUser.getAddress());
        if (deliveryForLoggedInUser.isEmpty()) {
            // A missing delivery only skips this share instead of blocking the whole display
            log.error("No delivery found for the logged-in user in the delivery share with ID [{}]", deliveryShareWrapper.getUuid());
            return Optional.empty();
        }

        boolean downloadDisclaimerAcceptanceRequired = this.isDownloadDisclaimerAcceptanceRequired(
                deliveryForLoggedInUser.get(),
                loggedInUser
        );
        AccessStateDelivery accessStateOfDelivery = this.getAccessStateOfDelivery(
                deliveryShareWrapper,
                loggedInUser
        );

        // DeliveryState.fromCode throws IllegalArgumentException on a state code it does not know.
        // That exception is not caught here, so in the batch path it stops the whole stream rather
        // than emptying one row.
        return Optional.of(InboxDeliveryMapper.map(
                deliveryShareWrapper,
                deliveryForLoggedInUser.get(),
                DeliveryState.fromCode(deliveryForLoggedInUser.get().getState()),
                fileNodeCollection,
                accessStateOfDelivery,
                downloadDisclaimerAcceptanceRequired
        ));
    }

    private AccessStateDelivery getAccessStateOfDelivery(DeliveryShareWrapper deliveryShareWrapper, IUser loggedInUser) {
        return this.getAccessStateOfDeliveryService.getAccessStateForShareAndUser(
                deliveryShareWrapper,
                loggedInUser
        );
    }

    private boolean isDownloadDisclaimerAcceptanceRequired(IDelivery delivery, IUser loggedInUser) {
        return downloadDisclaimerService.isDisclaimerAcceptanceRequiredForDelivery(
                delivery,
                loggedInUser
        );
    }
}
