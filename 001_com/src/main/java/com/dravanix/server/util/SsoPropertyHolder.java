package com.dravanix.server.util;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Getter
@Setter
public class SsoPropertyHolder {

    /**
     * There is no default in the placeholder, so dravanix.sso.enabled must be defined for the bean to
     * be created.
     */
    @Value("${dravanix.sso.enabled}")
    private boolean ssoEnabled;
}
