/*
 * Builds one page of the logged-in user's outbox by asking the outbox ACL for shares the user
 * created, narrowed by a state filter and a recipient-or-subject search term. Each share is mapped
 * to a display item without any user context. Items the mapper cannot produce are dropped, and the
 * page metadata is copied from the query result.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.OutboxDto;
import com.dravanix.secumails.domain.delivery.application.dto.PageDto;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.model.OutboxDeliveryFilter;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.server.util.PageInformation;
import com.dravanix.util.Assert;

import java.util.List;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class GetOutbox {


    private final IOutboxDeliveryShareACL outboxRepository;
    private final ShareToOutboxDeliveryMapper shareToOutboxDeliveryMapper;

    public GetOutbox(IOutboxDeliveryShareACL outboxRepository, ShareToOutboxDeliveryMapper shareToOutboxDeliveryMapper) {
        this.outboxRepository = outboxRepository;
        this.shareToOutboxDeliveryMapper = shareToOutboxDeliveryMapper;
    }

    public OutboxDto getOutbox(IUser loggedInUser, OutboxDeliveryFilter outboxDeliveryFilter, PageInformation pageInformation) {
        Assert.notNull(loggedInUser, "The logged-in user must not be null");
        // Only the user itself is checked, not its address, because the query matches the sender
        // by uuid.
        Assert.notNull(pageInformation, "The page information must not be null");
        Assert.notNull(outboxDeliveryFilter, "The outbox delivery filter must not be null");
        // The arguments follow the interface order (state, sender uuid, search term, page), which
        // differs from the order in the method name.
        final Page<DeliveryShareWrapper> pageOfDeliveryShares = outboxRepository.findAllByCreatedByAndStateLessThanAndSearchTerm(
                outboxDeliveryFilter.getStateFilterIfPresent(),
                loggedInUser.getUuid(),
                outboxDeliveryFilter.getRecipientOrSubjectSearchTerm(),
                pageInformation.toPageRequest());
        final List<OutboxDeliveryToDisplay> listOfOutboxDeliveryToDisplay = getListOfDeliveriesToDisplay(pageOfDeliveryShares);
        // As in the inbox, the totals describe the query, so they can exceed the number of
        // displayed items.
        return new OutboxDto(listOfOutboxDeliveryToDisplay, new PageDto(pageOfDeliveryShares.getNumber(), pageOfDeliveryShares.getSize(), pageOfDeliveryShares.getTotalElements(), pageOfDeliveryShares.getTotalPages()));
    }

    private List<OutboxDeliveryToDisplay> getListOfDeliveriesToDisplay(Page<DeliveryShareWrapper> pageOfDeliveryShares) {
        final List<Optional<OutboxDeliveryToDisplay>> listOfOptionalAttachment = shareToOutboxDeliveryMapper.computeOutboxDeliveriesToDisplay(pageOfDeliveryShares.getContent());
        if (listOfOptionalAttachment == null) {
            return List.of();
        }
        // A null mapper result becomes an empty list, and empty optionals are removed.
        return listOfOptionalAttachment.stream().flatMap(Optional::stream).toList();
    }
}
