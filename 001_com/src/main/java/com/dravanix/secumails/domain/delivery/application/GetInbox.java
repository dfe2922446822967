/*
 * Builds one page of the logged-in user's inbox. The user's address, the state filter and the
 * search term go to the share ACL as a paged query, and each returned share is mapped to a display
 * item. The page metadata is then copied into a PageDto. Shares the mapper cannot turn into a
 * display item are dropped, so the list can hold fewer entries than the page while the counts
 * still describe the whole query.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.dto.InboxDto;
import com.dravanix.secumails.domain.delivery.application.dto.PageDto;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;
import com.dravanix.secumails.domain.delivery.application.model.InboxDeliveryFilter;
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
public class GetInbox {

    private final IDeliveryShareACL inboxDeliveryShareACL;
    private final ShareToInboxDeliveryMapper shareToInboxDeliveryMapper;

    public GetInbox(IDeliveryShareACL inboxDeliveryShareACL, ShareToInboxDeliveryMapper shareToInboxDeliveryMapper) {
        this.inboxDeliveryShareACL = inboxDeliveryShareACL;
        this.shareToInboxDeliveryMapper = shareToInboxDeliveryMapper;
    }

    /**
     * The asserts run before any query, so a missing user, address, filter or page fails fast
     * instead of reaching the ACL.
     */
    public InboxDto getInbox(IUser loggedInUser, InboxDeliveryFilter inboxDeliveryFilter, PageInformation pageInformation) {
        Assert.notNull(loggedInUser, "The logged-in user must not be null");
        Assert.notNullOrEmpty(loggedInUser.getAddress(), "The logged-in user email address must not be blank");
        Assert.notNull(pageInformation, "The page information must not be null");
        Assert.notNull(inboxDeliveryFilter, "The inbox delivery filter must not be null");

        // Recipients are matched by email address, which is why a blank address is rejected above.
        final Page<DeliveryShareWrapper> pageOfDeliveryShares = inboxDeliveryShareACL.findAllByAtLeastDeliveryStateAndRecipientAddressAndFilterBySearchTermInRecipientOrSubject(
                inboxDeliveryFilter.getMaxDeliveryStateFromStateFilter(),
                loggedInUser.getAddress(),
                inboxDeliveryFilter.getSenderOrSubjectSearchTerm(),
                pageInformation.toPageRequest());

        final List<InboxDeliveryToDisplay> listOfInboxDeliveryToDisplay = getListOfDeliveriesToDisplay(loggedInUser, pageOfDeliveryShares);

        // The numbers come from the query page, not from the filtered list; for example, 10 shares
        // with 2 unmappable give 8 items, but totalElements still counts all 10.
        return new InboxDto(listOfInboxDeliveryToDisplay, new PageDto(pageOfDeliveryShares.getNumber(), pageOfDeliveryShares.getSize(), pageOfDeliveryShares.getTotalElements(), pageOfDeliveryShares.getTotalPages()));
    }

    private List<InboxDeliveryToDisplay> getListOfDeliveriesToDisplay(IUser loggedInUser, Page<DeliveryShareWrapper> pageOfDeliveryShares) {
        final List<Optional<InboxDeliveryToDisplay>> listOfOptionalAttachment = shareToInboxDeliveryMapper.computeInboxDeliveriesToDisplay(loggedInUser, pageOfDeliveryShares.getContent());
        if (listOfOptionalAttachment == null) {
            return List.of();
        }
        // A null from the mapper is treated as an empty result, and empty optionals are flattened
        // away.
        return listOfOptionalAttachment.stream().flatMap(Optional::stream).toList();
    }
}
