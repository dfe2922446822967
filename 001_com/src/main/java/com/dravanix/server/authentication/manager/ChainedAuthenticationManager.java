/*
 * Authenticates in three phases that authenticate runs in order. Every pre-checker must pass. Then
 * the providers are tried in list order until one returns a non-null result. Finally every
 * post-checker runs on that result. When no provider succeeds, one failure event is published per
 * recorded exception class and an AuthenticationServiceException is thrown.
 * LoginAbortingAuthenticationException and SAMLException end the chain at once, and so does
 * IncorrectResultSizeDataAccessException unless the skip flag is set. Post-check failures are
 * gathered into one PostAuthenticationCollectionException. The checker and provider lists are
 * injected lazily through setters.
 */
package com.dravanix.server.authentication.manager;

import com.dravanix.server.authentication.auth.DRAVANIXAuthenticationProvider;
import com.dravanix.server.authentication.exception.aborting.LoginAbortingAuthenticationException;
import com.dravanix.server.authentication.exception.post.PostAuthenticationCheckException;
import com.dravanix.server.authentication.post.PostAuthenticationChecker;
import com.dravanix.server.authentication.post.PostAuthenticationCollectionException;
import com.dravanix.server.authentication.pre.PreAuthenticationChecker;
import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;
import com.dravanix.server.security.domain.saml.infrastructure.SAMLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class ChainedAuthenticationManager implements AuthenticationManager {

    /**
     * Defines if authentication chain should work as "fail fast" or try to ignore specific errors and continue
     */
    @Value("${dravanix.ldap.multiple.users.skip.fallback}")
    private boolean ldapMultipleUsersSkipFallbackEnabled;

    /**
     * List order decides which checker fails first and which provider gets the first chance to
     * authenticate.
     */
    private List<PreAuthenticationChecker> preAuthenticationCheckers;
    private List<DRAVANIXAuthenticationProvider> authenticationProviders;
    private List<PostAuthenticationChecker> postAuthenticationCheckers;
    private AuthenticationEventPublisher applicationEventPublisher;

    protected void doPreAuthentication(Authentication authentication) throws AuthenticationException {
        // The first failing pre-checker stops the loop, so the checkers after it never run and no
        // provider is asked.
        for (PreAuthenticationChecker preAuthenticationChecker: preAuthenticationCheckers) {
            String checkerSimpleClassName = preAuthenticationChecker.getClass().getSimpleName();
            try {
                log.debug("Trying to check pre authentication using provider [{}]", checkerSimpleClassName);

                preAuthenticationChecker.checkAuthentication(authentication);
            } catch (AuthenticationException e) {
                log.warn(
                    "Pre Authentication of [{}] failed using provider [{}]",
                    getPrincipalName(authentication),
                    checkerSimpleClassName
                );

                throw e;
            }
        }
    }

    /**
     * Performs authentication with the same contract as
     * {@link AuthenticationManager#authenticate(Authentication)}
     * @return a fully authenticated object including credentials.
     */
    protected Authentication doAuthentication(Authentication authentication) throws AuthenticationException {
        String principalName = getPrincipalName(authentication);
        Authentication resultAuth = null;
        StringBuilder errors = new StringBuilder();
        // Keyed by exception class, so a later failure of the same class replaces an earlier one.
        // Two providers throwing BadCredentialsException yield one entry and one published event.
        Map<Class<? extends Throwable>, AuthenticationException> exceptions = new HashedMap<>();

        for (int i = 0; i < authenticationProviders.size(); i++) {
            DRAVANIXAuthenticationProvider provider = authenticationProviders.get(i);
            String providerSimpleClassName = provider.getClass().getSimpleName();

            // Providers that do not support this token type are skipped and leave no trace in
            // errors. If none supports it, the message ends with ": " and nothing after it.
            if (!provider.supports(authentication.getClass())) {
                continue;
            }

            try {
                log.debug(
                    "Trying to authenticate using provider [{}] at chain index [{}]",
                    providerSimpleClassName,
                    i
                );

                // A provider returning null is not treated as a failure; the loop just moves on to
                // the next provider.
                resultAuth = provider.authenticate(authentication);
                if (resultAuth != null) {
                    log.info(
                        "Authentication of [{}] was successful using authentication provider [{}] at chain index [{}]",
                        getPrincipalName(resultAuth),
                        providerSimpleClassName,
                        i
                    );

                    break;
                }
            } catch (LoginAbortingAuthenticationException | SAMLException e) {
                log.warn(
                    "Authentication of [{}] was aborted using provider [{}] at chain index [{}]",
                    principalName,
                    providerSimpleClassName,
                    i
                );

                // Rethrown without publishing any event for earlier recorded failures.
                throw e;
            } catch (AuthenticationException e) {
                log.debug(
                    "Authentication of [{}] failed using provider [{}] at chain index [{}] with exception",
                    principalName,
                    providerSimpleClassName,
                    i,
                    e
                );

                // The position is 1-based, so failures at indexes 0 and 2 of providers A and C
                // give "1: A; 3: C; ".
                errors
                    .append(i + 1)
                    .append(": ")
                    .append(providerSimpleClassName)
                    .append("; ");

                // After this conversion a missing user shares the BadCredentialsException key, so
                // it merges with wrong-password failures from other providers.
                if(e instanceof UsernameNotFoundException) {
                    // A missing user is reported as bad credentials
                    e = new BadCredentialsException(e.getMessage());
                }

                exceptions.put(
                    e.getClass(),
                    e
                );

            } catch (IncorrectResultSizeDataAccessException e) {
                // With the flag off, a non-unique LDAP result ends the whole authentication at
                // this provider.
                if (!ldapMultipleUsersSkipFallbackEnabled) {
                // Re-throw aborts the whole authentication chain
                    throw e;
                }

                log.warn(
                    "Authentication of {} failed using {} at chain index [{}] - probably the result of the LDAP query is not unique - {}",
                    getPrincipalName(authentication),
                    providerSimpleClassName,
                    i,
                    e.getMessage()
                );

                // Stored under the data access exception's class, but the published value is the
                // wrapping AuthenticationFailedException.
                exceptions.put(
                    e.getClass(),
                    new AuthenticationFailedException(
                        // Fixed message which doesn't contain the queried value
                        "LDAP Query delivered non-unique result !",
                        e
                    )
                );
            }
        }

        // Also true when every provider was skipped or returned null, in which case no events are
        // published.
        if (resultAuth == null) {
            String errMsg = "None of the providers could authenticate [" + principalName + "]: " + errors;
            log.warn(errMsg);

            exceptions.forEach((exceptionClass, exception) -> {
                applicationEventPublisher.publishAuthenticationFailure(
                    exception,
                    authentication
                );
            });

            // The specific provider exceptions are only published as events; the caller receives
            // this generic exception.
            throw new AuthenticationServiceException(errMsg);
        }

        return resultAuth;
    }
    
    /**
     * Runs all post authentication checkers. Failed checks are collected and thrown together,
     * a login aborting exception is rethrown immediately.
     *
     * @param authentication the user authentication which is going to be checked by
     *        the chain of checkers
     * @throws AuthenticationException in case of abort login or authentication error
     */
    protected void doPostAuthentication(Authentication authentication)
            throws AuthenticationException {
        List<PostAuthenticationCheckException> exceptions = new ArrayList<>();
        String principalName = getPrincipalName(authentication);

        // Every checker runs even after one fails, so the collected exception lists all failed
        // checks, unless one aborts the login first.
        for (PostAuthenticationChecker checker: postAuthenticationCheckers) {
            String checkerSimpleClassName = checker.getClass().getSimpleName();
            try {
                log.debug("Trying to post authenticate using provider [{}]", checkerSimpleClassName);

                checker.checkAuthentication(authentication);
            } catch (PostAuthenticationCheckException e) {
                exceptions.add(e);
            } catch (LoginAbortingAuthenticationException e) {
                log.warn(
                    "Post Authentication of [{}] failed because provider [{}] did not allow user access",
                    principalName,
                    checkerSimpleClassName
                );

                // An abort discards the check failures gathered so far.
                throw e;
            }
        }

        if (!exceptions.isEmpty()) {
            log.warn(
                "Post Authentication of [{}] failed because of these exceptions: {}",
                principalName,
                exceptions.stream()
                    .map(checkException -> checkException.getClass().getSimpleName())
                    .collect(Collectors.joining(", "))
            );

            throw new PostAuthenticationCollectionException(exceptions);
        }
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        doPreAuthentication(authentication);

        // Never null here, because doAuthentication throws instead of returning null, so the
        // post-checkers always get a result.
        Authentication resultAuth = doAuthentication(authentication);

        doPostAuthentication(resultAuth);

        return resultAuth;
    }

    private String getPrincipalName(Authentication auth) {
        // Uses the whole Authentication's toString, not just the principal's name, and falls back
        // to a fixed text for null.
        return Objects.toString(auth, "No principle defined");
    }

    @Autowired
    public void setApplicationEventPublisher(AuthenticationEventPublisher applicationEventPublisher) {
        this.applicationEventPublisher = applicationEventPublisher;
    }

    @Lazy
    @Autowired
    public void setAuthenticationProviders(List<DRAVANIXAuthenticationProvider> authenticationProviders) {
        this.authenticationProviders = authenticationProviders;
    }

    /**
     * Overrides the value injected from dravanix.ldap.multiple.users.skip.fallback.
     */
    public void setLdapMultipleUsersSkipFallbackEnabled(boolean enabled) {
        this.ldapMultipleUsersSkipFallbackEnabled = enabled;
    }

    @Lazy
    @Autowired
    public void setPostAuthenticationCheckers(List<PostAuthenticationChecker> postAuthenticationCheckers) {
        this.postAuthenticationCheckers = postAuthenticationCheckers;
    }

    @Lazy
    @Autowired
    public void setPreAuthenticationCheckers(List<PreAuthenticationChecker> preAuthenticationCheckers) {
        this.preAuthenticationCheckers = preAuthenticationCheckers;
    }

}
