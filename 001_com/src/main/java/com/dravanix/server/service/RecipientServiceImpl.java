/*
 * Lets senders look up recipient addresses that match a search pattern. The pattern and a maximum
 * result count go to the recipient manager, which Lombok's generated constructor supplies.
 */
package com.dravanix.server.service;

import com.dravanix.server.manager.recipient.IRecipientManager;
import com.dravanix.service.IRecipientService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("recipientService")
@AllArgsConstructor
public class RecipientServiceImpl implements IRecipientService {

    private IRecipientManager recipientManager;

    @Override
    @PreAuthorize("hasRole('ROLE_SENDER')")
    public List<String> findRecipientAddressesBySearchPattern(final String searchPattern, final int maxSearchResults) {
        return recipientManager.findRecipientAddressesBySearchPattern(searchPattern, maxSearchResults);
    }

    /**
     * The manager normally arrives through the constructor. This setter is refused to every caller
     * of the secured proxy.
     */
    @PreAuthorize("denyAll")
    public void setRecipientManager(final IRecipientManager recipientManager) {
        this.recipientManager = recipientManager;
    }
}
