package com.dravanix.server.model;

import java.io.Serializable;
import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Principal of a login: the user found for the login name, together with that name exactly as it
 * was entered (user name or e-mail address). Everything but the user name comes from the user.
 */
@Getter
@EqualsAndHashCode
@ToString(of = "username")
public class UserDetailsWrapper implements UserDetails, Serializable {

    private static final long serialVersionUID = -6755493302593963370L;

    /** The user the login name belongs to. */
    private final UserDetails userDetails;

    /** The login name as entered. */
    private final String username;

    public UserDetailsWrapper(final User user, final String username) {
        this.userDetails = user;
        this.username = username;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return userDetails.getAuthorities();
    }

    @Override
    public String getPassword() {
        return userDetails.getPassword();
    }

    @Override
    public boolean isAccountNonExpired() {
        return userDetails.isAccountNonExpired();
    }

    @Override
    public boolean isAccountNonLocked() {
        return userDetails.isAccountNonLocked();
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return userDetails.isCredentialsNonExpired();
    }

    @Override
    public boolean isEnabled() {
        return userDetails.isEnabled();
    }
}
