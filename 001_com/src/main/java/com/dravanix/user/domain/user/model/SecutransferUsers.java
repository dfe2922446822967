package com.dravanix.user.domain.user.model;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Port to the users of the server. Reads map the persisted users into the domain model;
 * {@link #trigger(SecutransferUserEvent)} applies a user event and publishes it.
 */
public interface SecutransferUsers {

    /**
     * Empty when no user is logged in.
     */
    Optional<SecutransferUser> findCurrentlyAuthenticated();

    /**
     * Emails without a user are left out, so the result may be shorter than the input.
     */
    List<SecutransferUser> findAllByEmail(Set<SecutransferUserEmail> secutransferUserEmails);

    /**
     * Unknown ids are left out, so the result may be smaller than the input.
     */
    Set<SecutransferUser> findAllById(Set<SecutransferUserId> secutransferUserIds);

    Optional<SecutransferUser> findBy(SecutransferUserId secutransferUserId);

    Optional<SecutransferUser> findBy(SecutransferUserEmail secutransferUserEmail);

    /**
     * Finds the user a process ticket belongs to.
     */
    Optional<SecutransferUser> findBy(String processTicketId);

    String findUserPasswordPolicyRegex();

    boolean isSysAdmin(SecutransferUserId secutransferUserId);

    SecutransferUser trigger(SecutransferUserEvent secutransferUserEvent);
}
