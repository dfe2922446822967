package com.dravanix.user.domain.user.model;

/**
 * The way a user came to sign up.
 */
public enum SignUpSource {
    SELF_REGISTRATION,
    SAML_SIGNUP,
    DATAROOM_INVITE_SIGNUP,
    DOWNLOAD_PROCESS_SIGNUP,
    SHARE_PROCESS_SIGNUP
}
