/*
 * Reports this instance's hosting type and version to the client after the application context has
 * been refreshed, reading both values from the dravanix.hostingType and dravanix.version
 * properties.
 */
package com.dravanix.instance.domain.monitoring.infrastructure;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.HostingType;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.Version;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@RequiredArgsConstructor
public class PipTrackInstanceService {

    private final PipClient pipClient;

    /**
     * Filled by field injection after construction, so neither property field is final or part of
     * the generated constructor; the getters expose the raw property strings.
     */
    @Getter
    @Value("${dravanix.hostingType}")
    private String hostingType;

    @Getter
    @Value("${dravanix.version}")
    private String version;

    @Async
    @EventListener
    public void trackInstanceAfterApplicationIsFullyInitialized(final ContextRefreshedEvent ignoredEvent) {
        pipClient.trackInstance(HostingType.from(hostingType), Version.from(version));
    }
}
