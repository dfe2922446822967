/*
 * Stand-in for the unserved waffle-spring-security6 library (package waffle.spring), written from the
 * project's calls (KerberosSsoAuthenticationFilter, KerberosAuthenticationToken): the Spring Security
 * token for a Windows identity that the Negotiate (Kerberos/NTLM) handshake of the served
 * waffle-jna-jakarta classes established. Its principal is the waffle.servlet.WindowsPrincipal; its
 * authorities are the principal's Windows groups, each as "ROLE_" + the group's fully qualified name.
 */
package waffle.spring;

import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

import waffle.servlet.WindowsPrincipal;

/**
 * Authentication of a Windows user by the Negotiate handshake.
 */
public class WindowsAuthenticationToken extends AbstractAuthenticationToken {
    private static final long serialVersionUID = 1L;

    /** Prefix of the authorities made from the Windows groups. */
    public static final String ROLE_PREFIX = "ROLE_";

    private final WindowsPrincipal principal;

    public WindowsAuthenticationToken(final WindowsPrincipal principal) {
        super(Objects.requireNonNull(principal, "principal").getGroups().values().stream()
                .map(group -> (GrantedAuthority) new SimpleGrantedAuthority(ROLE_PREFIX + group.getFqn()))
                .collect(Collectors.toList()));
        this.principal = principal;
        // Windows has already checked the identity in the handshake.
        super.setAuthenticated(true);
    }

    /**
     * @return the {@link WindowsPrincipal}
     */
    @Override
    public Object getPrincipal() {
        return principal;
    }

    /**
     * The handshake leaves no credentials to keep.
     */
    @Override
    public Object getCredentials() {
        return null;
    }
}
