package com.dravanix.trust_networks.domain.authentication.infrastructure.validation;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Security settings of the Trust Networks API below /trust-networks. Its requests are REST calls,
 * so the web UI interceptors (such as the navigation) must not handle them.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class TrustNetworksApiSecurityConfiguration {

    /** Path pattern of the Trust Networks API. */
    public static final String TRUST_NETWORKS_API_PATH_PATTERN = "/trust-networks/**";

    /** Path patterns to exclude from the web UI interceptors. */
    public static List<String> excludePathPatterns() {
        return List.of(TRUST_NETWORKS_API_PATH_PATTERN);
    }
}
