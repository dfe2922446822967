/*
 * Static helpers that read and install the Spring Security authentication for the current thread.
 * The readers take the principal from SecurityContextHolder and return it as a username or as the
 * application's User, unwrapping UserDetailsWrapper where present. When nobody is logged in they
 * return null instead of throwing. To log a user in, callers build a token with
 * createUsernamePasswordAuthenticationToken and pass it to setAuthentication, optionally with the
 * session so the login outlasts the current request.
 */
package com.dravanix.server.security;

import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.server.model.User;
import com.dravanix.server.model.UserDetailsWrapper;
import com.dravanix.server.util.RoleUtil;
import com.dravanix.util.Assert;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Collection;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;

@Log4j2
public final class AuthenticationHelper {

    /**
     * Returns null at the first missing link, whether that is the context, the authentication or
     * the principal.
     */
    public static String getLoggedInUsername() {

        final SecurityContext securityContext = SecurityContextHolder.getContext();
        if (securityContext == null) {
            log.debug("No security context found to load user from.");
            return null;
        }
        final Authentication authentication = securityContext.getAuthentication();
        if (authentication == null) {
            log.debug("No authentication in context found to load user from.");
            return null;
        }

        final var principal = authentication.getPrincipal();
        if (principal == null) {
            log.debug("No principal in authentication '{}' found.", authentication);
            return null;
        }

        // A UserDetails principal gives its username, unwrapped first when it is a
        // UserDetailsWrapper; any other principal, such as a plain string name, is turned into
        // text with toString.
        if (principal instanceof UserDetails) {
            final UserDetails userDetails;
            if (principal instanceof UserDetailsWrapper userDetailsWrapper) {
                userDetails = userDetailsWrapper.getUserDetails();
            } else {
                userDetails = (UserDetails) principal;
            }
            return userDetails.getUsername();
        } else {
            return principal.toString();
        }
    }

    /**
     * Returns null when nobody is authenticated; otherwise the result depends on the principal
     * type as handled by getUserFromAuthentication.
     */
    public static IUser getLoggedInUser() {
        final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            log.debug("No authentication in context found to load user from.");
            return null;
        }

        return getUserFromAuthentication(authentication);
    }

    /**
     * Only User principals, given directly or inside a UserDetailsWrapper, produce a result; a
     * UserDTO is logged as a warning, and it and every other principal type yield null.
     */
    public static User getUserFromAuthentication(final Authentication authentication) {

        Assert.notNull(authentication, "Authentication may not be null!");

        final Object principal = authentication.getPrincipal();
        if (principal instanceof UserDetailsWrapper) {
            return (User) ((UserDetailsWrapper) principal).getUserDetails();
        }

        if (principal instanceof User) {
            return (User) principal;
        }

        if (principal instanceof UserDTO) {
            log.warn("Principal in authentication is a UserDTO which is not supported.");
        }
        return null;
    }

    /**
     * Authorities come from a User directly or are built from each UserDTO role name, and any
     * other IUser leaves them null. Passing authorities to this constructor marks the token as
     * authenticated, and the credentials are an empty string.
     */
    public static Authentication createUsernamePasswordAuthenticationToken(final IUser user, final HttpServletRequest context) {

        Collection<? extends GrantedAuthority> authorities = null;
        if (user instanceof User) {
            authorities = ((User) user).getAuthorities();
        } else if (user instanceof UserDTO) {
            final UserDTO userDTO = (UserDTO) user;
            authorities = userDTO.getRoles().stream().map(role -> RoleUtil.createRoleWithName(role.getName())).collect(Collectors.toList());
        }

        final UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(user, "", authorities);

        // Use the supplied request to configure the authentication token
        if (context != null) {
            authentication.setDetails(new WebAuthenticationDetails(context));
        }
        log.debug("Created authentication token '{}'", authentication);

        return authentication;
    }

    /**
     * The context is changed for the current thread; with a session it is also stored under the
     * key that Spring Security's session repository reads, so later requests in that session
     * restore the same login.
     */
    public static void setAuthentication(final Authentication authentication, final HttpSession session) {
        final SecurityContext context = SecurityContextHolder.getContext();
        context.setAuthentication(authentication);

        if (session != null) {

            // Store the security context in the given session.
            session.setAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY, context);
        }
    }

    public static void setAuthentication(final Authentication authentication) {
        setAuthentication(authentication, null);
    }

    /**
     * The private constructor prevents instantiation of this static helper class.
     */
    private AuthenticationHelper() {
    }

}
