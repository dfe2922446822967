package com.dravanix.trust_networks.domain.commons.infrastructure;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TrustNetworksDomainConfiguration {

    /**
     * The entity classes of the trust networks domain, handed to the session factory by
     * EntityConfiguration under this name. This server maps no entity of the domain, so the set is
     * empty.
     */
    @Bean
    Set<Class<?>> trustNetworksDomainEntityClasses() {
        return Set.of();
    }
}
