/*
 * Adapts the Spring Data repository to the InboxForwardings domain port. Emails go in as
 * SecutransferUserEmail and are stored as strings. Every entity read back is validated again
 * through DomainModelMapper, which throws if a stored value is no longer a valid email.
 */
package com.dravanix.secumails.domain.inboxforwarding.infrastructure;

import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardings;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class InboxForwardingDatabaseRepository implements InboxForwardings {
    private final InboxForwardingEntityRepository inboxForwardingEntityRepository;
    private final DomainModelMapper domainModelMapper;

    @Override
    public List<SecutransferUserEmail> findAll() {
        // Loads every row and maps each one, so a single invalid stored email makes the whole list
        // fail.
        return inboxForwardingEntityRepository.findAll().stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public Optional<SecutransferUserEmail> findByEmail(SecutransferUserEmail email) {
        // Matches on the exact stored string; an empty Optional means no row has that address.
        return inboxForwardingEntityRepository.findByInboxOwnerEmail(email.getEmail())
                .map(domainModelMapper::map);
    }

    @Override
    public SecutransferUserEmail create(SecutransferUserEmail inboxForwardingEmail) {
        InboxForwardingDatabaseEntity entity = new InboxForwardingDatabaseEntity(inboxForwardingEmail);
        // The saved instance is used so that the returned value comes from what was persisted.
        entity = inboxForwardingEntityRepository.save(entity);
        return domainModelMapper.map(entity);
    }

    @Override
    public void remove(SecutransferUserEmail userEmail) {
        // Removing an address that is not stored is an error, not a no-op.
        InboxForwardingDatabaseEntity entity = inboxForwardingEntityRepository.findByInboxOwnerEmail(userEmail.getEmail())
                .orElseThrow(() -> new IllegalArgumentException(
                        "InboxForwarding with email %s could not be deleted since it does not exist!".formatted(userEmail.getEmail())));

        inboxForwardingEntityRepository.delete(entity);
    }

    @Override
    public boolean exists(String email) {
        // Takes a raw string, so no email validation happens before the query.
        return inboxForwardingEntityRepository.existsByInboxOwnerEmail(email);
    }

    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper {
        /**
         * Turns a stored string back into a domain email, throwing IllegalArgumentException with
         * the validation errors when the string does not parse.
         */
        SecutransferUserEmail map(InboxForwardingDatabaseEntity entity) {
            return SecutransferUserEmail.from(entity.inboxOwnerEmail)
                    .getOrElseThrow(errors ->
                            new IllegalArgumentException(
                                    "Could not map email to user domain model, reason(s): %s".formatted(errors.toString())));
        }
    }
}
