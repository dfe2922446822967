/*
 * Merges the entity class sets registered under two qualifiers into one set, which is exposed as
 * the delivery domain's entity classes.
 */
package com.dravanix.secumails.domain.commons;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeliveryDomainConfiguration {
    /**
     * Flattens both injected sets into a new set, so a class found in both appears once; both
     * qualified beans must exist or the Spring context cannot be built.
     */
    @Bean
    Set<Class<?>> deliveryDomainEntityClasses(@Qualifier("downloadProtocolEntityClasses") Set<Class<?>> downloadProtocolEntityClasses,
                                              @Qualifier("inboxForwardingRecipientEntityClasses") Set<Class<?>> inboxForwardingRecipientEntityClasses){
        return Stream.of(downloadProtocolEntityClasses,
                        inboxForwardingRecipientEntityClasses)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }
}
