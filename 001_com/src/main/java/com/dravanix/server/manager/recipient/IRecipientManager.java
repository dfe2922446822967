package com.dravanix.server.manager.recipient;

import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUserGroup;
import com.dravanix.service.IRecipientService;

import java.util.List;

public interface IRecipientManager extends IRecipientService {

    String ID = "recipientManager";

    /**
     * Queries for recipient with {@code address}. If not exists, it creates a new recipient and returns it.
     *
     * @param address the recipient's address, must not be null or empty!
     * @return the recipient
     */
    IRecipient createOrGetRecipient(String address) throws RecipientNotFoundException;

    /**
     * maxResult is the size of the first and only page returned. It must be at least 1.
     */
    List<String> getRecipientsContainingSubstring(String query, int maxResult);

    List<IUserGroup> getUserGroupsContainingSubstring(String query, int maxResult);
}
