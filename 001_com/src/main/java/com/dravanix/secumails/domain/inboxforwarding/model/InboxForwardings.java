/*
 * Storage contract for the forwarding list of user emails: create, list, look up, remove, and
 * check membership by raw address string.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import java.util.List;
import java.util.Optional;

public interface InboxForwardings {

    SecutransferUserEmail create(SecutransferUserEmail email);

    List<SecutransferUserEmail> findAll();

    Optional<SecutransferUserEmail> findByEmail(SecutransferUserEmail email);

    boolean exists(String email);

    void remove(SecutransferUserEmail email);
}
