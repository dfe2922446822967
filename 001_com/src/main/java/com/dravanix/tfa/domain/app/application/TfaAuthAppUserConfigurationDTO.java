package com.dravanix.tfa.domain.app.application;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Whether a user has to log in with an authenticator app, and whether the user has registered one.
 */
@Value
@AllArgsConstructor(staticName = "from")
public class TfaAuthAppUserConfigurationDTO {

    @NonNull
    Boolean isUserConfiguredToUseAuthAppTfa;

    @NonNull
    Boolean isUserRegistered;
}
