package com.dravanix.server.service;

import com.dravanix.metadata.view.InboxMetaDataViewEntry;
import com.dravanix.metadata.view.OutboxMetaDataViewEntry;
import com.dravanix.server.util.PageInformation;
import com.dravanix.service.IService;

import java.util.Collection;

import org.springframework.data.domain.Pageable;

/**
 * Service for retrieving paged overview metadata data ({@link OutboxMetaDataViewEntry} and {@link InboxMetaDataViewEntry} Lists based on a page for the UI
 *
 */
public interface MetaDataViewService extends IService {
    /**
     * Creates a list of {@link InboxMetaDataViewEntry}s by the state of delivery of the logged in user for the given page.
     * If the page does not contain elements, the return will be empty.
     *
     * @param state the state of the delivery by which the MetaDataViewEntry list will be filtered
     * @param page the page to be read
     * @return a list of {@link InboxMetaDataViewEntry}s
     */
    Collection<InboxMetaDataViewEntry> createPageOfInboxMetaDataViewEntriesForLoggedInUserByStateOfDelivery(int state, final Pageable page);

    /**
     * Creates a list of {@link InboxMetaDataViewEntry}s by the state of delivery of the logged in user for the given page.
     * If the page does not contain elements, the return will be empty.
     * Additionally a pattern for the searchPattern to be applied can be defined.
     *
     * @param state the state of the delivery by which the MetaDataViewEntry list will be filtered
     * @param searchPattern the pattern to be searched in the relevant {@link InboxMetaDataViewEntry}s attributes
     * @param page the page to be read
     * @return a list of {@link InboxMetaDataViewEntry}s
     */
    Collection<InboxMetaDataViewEntry> createPageOfInboxMetaDataViewEntriesForLoggedInUserByStateOfDeliveryAndSearchPattern(final int state, final String searchPattern, final Pageable page);

    /**
     * Creates a list of {@link OutboxMetaDataViewEntry}s of the logged in user for the given page.
     * If the page does not contain elements, the return will be empty.
     *
     * @param pageInformations contains the paging parameters from the presentation layer
     * @return a list of {@link OutboxMetaDataViewEntry}s
     */
    Collection<OutboxMetaDataViewEntry> createPageOfOutboxMetaDataViewEntriesForLoggedInUser(
            final PageInformation pageInformations);

    /**
     * Creates a list of {@link OutboxMetaDataViewEntry}s by the state of delivery of the logged in user for the given page.
     * If the page does not contain elements, the return will be empty.
     *
     * @param state            the state of the delivery by which the list will be filtered
     * @param pageInformations contains the paging parameters from the presentation layer
     * @return a list of {@link OutboxMetaDataViewEntry}s
     */
    Collection<OutboxMetaDataViewEntry> createPageOfOutboxMetaDataViewEntriesForLoggedInUserByDeliveryState(
            final int state, final PageInformation pageInformations);

    /**
     * Creates a list of {@link OutboxMetaDataViewEntry}s by the state of delivery of the logged in user for the given page.
     * If the page does not contain elements, the return will be empty.
     * Additionally a pattern for the searchPattern to be applied can be defined.
     *
     * @param state             the state of the delivery by which the list will be filtered
     * @param searchPattern the pattern to be searched in the relevant {@link OutboxMetaDataViewEntry}s attributes
     * @param pageInformations contains the paging parameters from the presentation layer
     * @return a list of {@link OutboxMetaDataViewEntry}s
     */
    Collection<OutboxMetaDataViewEntry> createPageOfOutboxMetaDataViewEntriesForLoggedInUserByDeliveryStateAndSearchPattern(
            final int state, final String searchPattern, final PageInformation pageInformations);

    /**
     * Creates a list of {@link OutboxMetaDataViewEntry}s of the logged in user matching a search pattern for the given page.
     * If the page does not contain elements, the return will be empty.
     *
     * @param searchPattern the pattern to be searched in the relevant {@link OutboxMetaDataViewEntry}s attributes
     * @param pageInformations contains the paging parameters from the presentation layer
     * @return a list of {@link OutboxMetaDataViewEntry}s
     */
    Collection<OutboxMetaDataViewEntry> createPageOfOutboxMetaDataViewEntriesForLoggedInUserBySearchPattern(
            final String searchPattern, final PageInformation pageInformations);

}
