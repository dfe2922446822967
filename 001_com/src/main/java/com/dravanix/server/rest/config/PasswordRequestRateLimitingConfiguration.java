/*
 * Sets up distributed rate limiting for password reset requests with Bucket4j on Hazelcast. A
 * Hazelcast map keyed by String stores each bucket's state as bytes, and the proxy manager bean
 * receives that map through Spring parameter injection. The supplier bean is separate and builds a
 * fresh bucket configuration from the three injected properties on each call.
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
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PasswordRequestRateLimitingConfiguration {

  /**
   * Maximum number of tokens a bucket holds. Together with refill and duration it sets the limit:
   * capacity 5, refill 5, duration 1 allows a burst of 5 requests, after which tokens return at
   * about one every 12 minutes.
   */
  @Value("${dravanix.ratelimit.passwordresetrequest.capacity}")
  private Integer passwordRequestLimitCapacity;
  @Value("${dravanix.ratelimit.passwordresetrequest.refill}")
  private Integer passwordRequestLimitRefill;
  @Value("${dravanix.ratelimit.passwordresetrequest.duration}")
  private Integer passwordRequestLimitDuration;

  @Bean
  public IMap<String, byte[]> passwordRequestRateLimitingMap() {
    // Returns the running Hazelcast instance for the default configuration, or starts one if none
    // is running.
    HazelcastInstance instance = Hazelcast.getOrCreateHazelcastInstance();
    return instance.getMap("passwordRequestRateLimitingMap");
  }

  @Bean
  @Qualifier("stringManager")
  public ProxyManager<String> hazelcastProxyManager(
      IMap<String, byte[]> passwordRequestRateLimitingMap) {
    // The raw HazelcastProxyManager is cast through a wildcard to get the String-keyed type; keys
    // must match the map's String keys.
    return (ProxyManager<String>)
        (ProxyManager<?>) new HazelcastProxyManager(passwordRequestRateLimitingMap);
  }

  @Bean
  @Qualifier("passwordRequestLimitConfiguration")
  public Supplier<BucketConfiguration> passwordResetLimitConfiguration() {
    // The lambda reads the fields when it is called, not when the bean is created. A missing
    // property leaves a field null, and unboxing it then throws a NullPointerException.
    Supplier<BucketConfiguration> bucketConfiguration =
        () ->
            BucketConfiguration.builder()
                .addLimit(
                    (BandwidthBuilder.BandwidthBuilderCapacityStage stage) ->
                        stage
                            .capacity(passwordRequestLimitCapacity)
                            .refillGreedy(
                                passwordRequestLimitRefill, Duration.ofHours(passwordRequestLimitDuration)))
                .build();
    return bucketConfiguration;
  }
}
