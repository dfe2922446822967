package com.dravanix.config.authority;

import java.util.Set;

import org.springframework.context.ApplicationContextAware;

/**
 * Supplies the authorities (role names) of the current user. The config manager compares them
 * with the writable authority of groups and properties.
 */
public interface IAuthorityProvider extends ApplicationContextAware {

    /** The role names of the current user; empty, never null, when nobody is logged in. */
    Set<String> findAuthorities();
}
