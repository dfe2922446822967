/*
 * Sets up distributed rate limiting for resending notifications, following the same
 * Bucket4j-on-Hazelcast pattern as the password reset limiter. Its Hazelcast map and proxy manager
 * are keyed by a Map of strings, so each distinct key map gets its own bucket rather than one
 * bucket per single string. The map bean is injected into the proxy manager bean. The supplier
 * builds a new bucket configuration from the three properties each time it is called.
 */
package com.dravanix.server.rest.config;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import io.github.bucket4j.BandwidthBuilder;
import io.github.bucket4j.BucketConfiguration;
import io.github.bucket4j.distributed.proxy.ProxyManager;
import io.github.bucket4j.grid.hazelcast.HazelcastProxyManager;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ResendNotificationRateLimitingConfiguration {

  /**
   * Burst size of each bucket; the refill property supplies that many tokens spread greedily over
   * the configured number of hours. For example, refill 3 over 1 hour returns one token about
   * every 20 minutes.
   */
  @Value("${dravanix.ratelimit.resendnotification.capacity}")
  private Integer resendNotificationLimitCapacity;
  @Value("${dravanix.ratelimit.resendnotification.refill}")
  private Integer resendNotificationLimitRefill;
  @Value("${dravanix.ratelimit.resendnotification.duration}")
  private Integer resendNotificationLimitDuration;

  @Bean
  public IMap<Map<String, String>, byte[]> resendNotificationRateLimitingMap() {
    // Uses the same lookup as the password reset limiter, so both maps can live in one instance.
    HazelcastInstance instance = Hazelcast.getOrCreateHazelcastInstance();
    return instance.getMap("resendNotificationRateLimitingMap");
  }

  @Bean
  @Qualifier("mapManager")
  public ProxyManager<Map<String, String>> hazelcastMapProxyManager(
      IMap<Map<String, String>, byte[]> resendNotificationRateLimitingMap) {
    // The cast through a wildcard is unchecked. Callers must pass Map<String, String> keys,
    // matching the map's key type.
    return (ProxyManager<Map<String, String>>)
        (ProxyManager<?>) new HazelcastProxyManager(resendNotificationRateLimitingMap);
  }

  @Bean
  @Qualifier("resendNotificationLimitConfiguration")
  public Supplier<BucketConfiguration> resendNotificationLimitConfiguration() {
    // Reads the fields at call time. A null property value fails on unboxing when the
    // configuration is built.
    Supplier<BucketConfiguration> bucketConfiguration =
        () ->
            BucketConfiguration.builder()
                .addLimit(
                    (BandwidthBuilder.BandwidthBuilderCapacityStage stage) ->
                        stage
                            .capacity(resendNotificationLimitCapacity)
                            .refillGreedy(
                                resendNotificationLimitRefill, Duration.ofHours(resendNotificationLimitDuration)))
                .build();
    return bucketConfiguration;
  }
}
