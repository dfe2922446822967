package com.dravanix.user.domain.user.model;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Failure outcome of a request on a secutransfer user.
 */
@Value
@AllArgsConstructor(staticName = "from")
public class SecutransferUserError {

    @NonNull
    SecutransferUserErrorCode reason;
}
