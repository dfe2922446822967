package com.dravanix.user.domain.user.model;

import lombok.NonNull;

/**
 * What is still known of a deleted user: its id and the e-mail address it had when it was deleted.
 */
public record DeletedUser(@NonNull SecutransferUserId secutransferUserId, @NonNull String email) {
}
