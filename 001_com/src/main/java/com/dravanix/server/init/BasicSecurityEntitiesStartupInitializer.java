/*
 * Has no executed flag, unlike the one-time initializers, so every call to init() asks the
 * security manager to create whichever basic security entities are missing and then logs
 * completion.
 */
package com.dravanix.server.init;

import com.dravanix.server.manager.security.ISecurityManager;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Creates the basic security entities which do not yet exist.
 */
@Log4j2
@Order(0)
@Component
public class BasicSecurityEntitiesStartupInitializer implements IStartupInitializer {

    /**
     * Set through the qualified setter; init() dereferences it directly.
     */
    private ISecurityManager securityManager;

    @Override
    public void init() throws IOException {
        securityManager.initializeBasicSecurityEntitiesIfNotExisting();
        log.info("Finished basic security entities initialization.");
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }
}
