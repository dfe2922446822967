package com.dravanix.e2ee.domain.files.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

/**
 * Port to the file keys that are encrypted for the SecuPass of a user.
 */
public interface UserFileEncryptedKeys {

    /**
     * Removes every file key encrypted for the user, e.g. once the user's SecuPass is gone and the
     * keys can no longer be decrypted.
     */
    void deleteAllBy(SecutransferUserId secutransferUserId);
}
