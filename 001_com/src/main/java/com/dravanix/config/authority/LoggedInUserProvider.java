/*
 * Reports the role names of the logged-in user as authority strings. The account service is looked
 * up by bean name only when findAuthorities is first called, and is then cached. The application
 * context must therefore be set before that first call.
 */
package com.dravanix.config.authority;

import com.dravanix.model.IRole;
import com.dravanix.service.IAccountService;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Provides authorities for the logged-in user.
 * </p>
 * 
 */
@Log4j2
@Component
public class LoggedInUserProvider implements IAuthorityProvider {

    /**
     * Bean name used for the lookup; the context must contain a bean of this name that can be cast
     * to IAccountService.
     */
    private static final String ACCOUNT_SERVICE = "accountService";

    private IAccountService accountService;

    /**
     * Read only by getAccountService, and only while accountService is still null.
     */
    @Setter
    private ApplicationContext applicationContext;

    @Override
    public Set<String> findAuthorities() {
        // When no user is logged in, an empty set is returned rather than null, so callers can
        // iterate the result without a null check.
        var user = getAccountService().findLoggedInUser();
        if (user == null) {
            log.debug("Can not determine authorities for logged in user. No user logged in.");
            return Collections.emptySet();
        }

        // Collecting into an unmodifiable set drops duplicate role names, and callers cannot
        // change the returned set.
        return user.getRoles().stream().map(IRole::getName).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Looks the service up lazily and stores it, so later calls reuse the same instance without
     * another bean lookup.
     */
    private IAccountService getAccountService() {
        if (accountService == null) {
            accountService = (IAccountService) applicationContext.getBean(ACCOUNT_SERVICE);
        }
        return accountService;
    }

}
