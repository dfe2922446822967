/*
 * Adapts the UserFileEncryptedKeys port to the JPA key rows; deleting a user's keys turns the
 * typed user id into the raw UUID of the USERID column.
 */
package com.dravanix.e2ee.domain.files.infrastructure;

import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKeys;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class UserFileEncryptedKeysDatabaseRepository implements UserFileEncryptedKeys {

    private final UserFileEncryptedKeyEntityRepository userFileEncryptedKeyEntityRepository;

    /**
     * Joins the caller's transaction, so the keys go together with the SecuPass they belong to.
     */
    @Override
    @Transactional
    public void deleteAllBy(final SecutransferUserId secutransferUserId) {
        // A derived delete loads the matching rows and removes them one by one, which needs the
        // surrounding transaction.
        userFileEncryptedKeyEntityRepository.deleteAllByUserId(secutransferUserId.getId());
    }
}
