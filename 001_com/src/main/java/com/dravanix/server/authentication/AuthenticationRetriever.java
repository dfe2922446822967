/*
 * Resolves the UUID of the user behind a request, either from the Spring Session store or from a
 * Spring Security Authentication principal. The no-argument lookup takes the request bound to the
 * thread by RequestContextHolder and derives a session id from the requested session id. It then
 * loads the session from the repository that SessionRepositoryFilter placed on the request and
 * reads the logged-in user UUID attribute. Sessions without that attribute fall back to the
 * anonymous user's UUID, which is cached only once the application-ready event has fired.
 */
package com.dravanix.server.authentication;

import com.dravanix.model.IUser;
import com.dravanix.server.model.UserDetailsWrapper;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.event.EventListener;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.session.web.http.SessionRepositoryFilter;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Log4j2
@Component
public class AuthenticationRetriever implements IAuthenticationRetriever, ApplicationContextAware {

    /**
     * Session attribute holding the logged-in user's UUID; whatever logs a user in has to store
     * the UUID under this exact key for the lookups here to find it.
     */
    public static final String LOGGED_IN_USER_UUID_SESSION_ATTRIBUTE = "dravanix.logged.in.user.uuid";

    /**
     * Matches the 8-4-4-4-12 hex layout of a UUID in either case, without checking the version
     * digit; because it is used with matches(), the whole id must fit the layout.
     */
    private static final Pattern UUID_PATTERN = Pattern
            .compile("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    /**
     * Lombok's setter implements ApplicationContextAware.setApplicationContext, so Spring supplies
     * the context before the ready event handler uses it.
     */
    @Setter
    private ApplicationContext applicationContext;
    /**
     * Cached anonymous user UUID, null until retrieveAnonymousUsersUuid runs; the AtomicReference
     * makes the value set at startup visible to request threads.
     */
    private final AtomicReference<String> anonymousUserUuid = new AtomicReference<>();

    @Override
    public Optional<String> retrieveAuthenticatedUserUuid() {
        Optional<HttpServletRequest> optionalHttpServletRequest = retrieveCurrentRequest();

        return optionalHttpServletRequest.isPresent() ? retrieveAuthenticatedUserUuid(optionalHttpServletRequest.get())
                : Optional.empty();
    }

    protected Optional<HttpServletRequest> retrieveCurrentRequest() {
        // On a thread with no bound request the attributes are null and the result is empty; an
        // attributes object of another type is mapped to null, which map also turns into empty.
        return Optional.ofNullable(RequestContextHolder.getRequestAttributes())
                .map(requestAttributes -> {
                    if (requestAttributes instanceof ServletRequestAttributes servletRequestAttributes) {
                        return servletRequestAttributes.getRequest();
                    } else {
                        log.warn(
                                "Could not resolve current request since the request attributes are not a instance of ServletRequestAttributes!");
                        return null;
                    }
                });
    }

    @Override
    public Optional<String> retrieveAuthenticatedUserUuid(HttpServletRequest httpRequest) {
        if (httpRequest != null) {
            Optional<Session> optionalSession = retrieveCurrentSession(httpRequest);
            if (optionalSession.isPresent()) {
                // When the session lacks the logged-in UUID attribute, the anonymous UUID is
                // returned instead; before the ready event that default is null, so map yields
                // empty.
                return optionalSession.map(
                        session -> session.getAttributeOrDefault(LOGGED_IN_USER_UUID_SESSION_ATTRIBUTE, anonymousUserUuid.get()));
            }
        }

        return Optional.empty();
    }

    @EventListener
    void retrieveAnonymousUsersUuid(ApplicationReadyEvent event) {
        // Runs once the application has fully started, fetching the repository from the context at
        // that point and caching the UUID of the user named anonymousUser.
        anonymousUserUuid.set(
                applicationContext.getBean(IUserRepository.class).findByUsername("anonymousUser")
                        .getUuid());
    }

    private Optional<String> retrieveCurrentSessionId(HttpServletRequest httpRequest) {
        String requestedSessionId = httpRequest.getRequestedSessionId();
        // A missing or blank id yields empty, while an id that already has UUID form is returned
        // unchanged.
        if (StringUtils.isBlank(requestedSessionId)) {
            return Optional.empty();
        } else if (UUID_PATTERN.matcher(requestedSessionId).matches()) {
            return Optional.of(requestedSessionId);
        } else {
            try {
                // Any other id is tried as Base64; for example, the Base64 encoding of a
                // 36-character UUID decodes back to that UUID and is accepted.
                String decodedSessionId =
                        new String(Base64.getDecoder().decode(requestedSessionId), StandardCharsets.UTF_8);
                if (UUID_PATTERN.matcher(decodedSessionId).matches()) {
                    return Optional.of(decodedSessionId);
                }
            } catch (IllegalArgumentException e) {
                log.error("Could not base64 decode requested session id!", e);
            }
            // Reached both when decoding fails and when the decoded text is not a UUID, so a
            // malformed id aborts the lookup with an exception instead of yielding empty.
            throw new SessionAuthenticationException(
                    "Found non-UUIDv4 value as requested session id \"%s\"!".formatted(requestedSessionId));
        }
    }

    private Optional<Session> retrieveCurrentSession(HttpServletRequest httpRequest) {
        // SessionRepository.findById returns null for an unknown or expired id, and map turns that
        // null into empty, so such a request resolves to no user.
        return retrieveCurrentSessionId(httpRequest)
                .map(sessionId ->
                        ((SessionRepository) httpRequest.getAttribute(SessionRepositoryFilter.SESSION_REPOSITORY_ATTR))
                                .findById(sessionId));
    }

    @Override
    public String retrieveAuthenticatedUserUuidOrFail(HttpServletRequest httpRequest) {
        return retrieveAuthenticatedUserUuid(httpRequest)
                .orElseThrow(() -> new SessionAuthenticationException("Could not retrieve authenticated users uuid."));
    }

    @Override
    public Optional<String> retrieveAuthenticatedUserUuid(Authentication auth) {
        Optional<String> authenticatedUserUuid = Optional.empty();

        // An authentication that is not marked authenticated yields empty without the principal
        // being inspected.
        if (auth.isAuthenticated()) {
            Object principal = auth.getPrincipal();
            // Unwraps the wrapper so the inner user details can be checked as an IUser; any
            // principal that is not an IUser after this step, such as a plain username string,
            // yields empty.
            if (principal instanceof UserDetailsWrapper userDetailsWrapper) {
                principal = userDetailsWrapper.getUserDetails();
            }

            if (principal instanceof IUser loggedInUser) {
                authenticatedUserUuid = Optional.of(loggedInUser.getUuid());
            }
        }

        return authenticatedUserUuid;
    }
}
