/*
 * Lets a user ask for a delivery's notification to be sent again, throttled per user and delivery.
 * Before running ReSendDelivery, the endpoint takes one token from a Bucket4j bucket that a
 * distributed ProxyManager holds. If no token is left, it answers 429 instead of throwing. The
 * bucket's limits come from an injected configuration supplier, and the bucket is created lazily
 * on first use for its key.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.delivery.application.ReSendDelivery;
import com.dravanix.server.manager.security.ISecurityManager;

import io.github.bucket4j.Bucket;
import io.github.bucket4j.BucketConfiguration;
import io.github.bucket4j.distributed.proxy.ProxyManager;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.transaction.Transactional;

import java.util.Map;
import java.util.function.Supplier;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.repository.query.Param;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController("reSendDeliveryApi")
@RequestMapping("/api/2/delivery")
public class ReSendDeliveryApi {

    private final ReSendDelivery resendDeliveryService;
    private final ISecurityManager securityManager;

    /**
     * Stores buckets under map keys. Each user-and-delivery pair therefore gets its own
     * independent limit across the instances that share this proxy manager.
     */
    private final ProxyManager<Map<String, String>> hazelcastProxyManager;
    /**
     * Supplies the bucket configuration used when a bucket is first created. Reading it through a
     * Supplier defers it until the builder needs it.
     */
    private final Supplier<BucketConfiguration> resendNotificationLimitConfiguration;

    public ReSendDeliveryApi(
            ReSendDelivery resendDeliveryService,
            ISecurityManager securityManager,
            @Qualifier("mapManager") ProxyManager<Map<String, String>> hazelcastProxyManager,
            @Qualifier("resendNotificationLimitConfiguration") Supplier<BucketConfiguration> resendNotificationLimitConfiguration
    ) {
        this.resendDeliveryService = resendDeliveryService;
        this.securityManager = securityManager;
        this.hazelcastProxyManager = hazelcastProxyManager;
        this.resendNotificationLimitConfiguration = resendNotificationLimitConfiguration;
    }

    @PostMapping("/resend/{deliveryUuid}")
    @PreAuthorize("@mailApiAuthorizationService.hasUserAccessToMail(authentication, #deliveryUuid)")
    @Transactional
    public void reSendDelivery(@Param("deliveryUuid") @PathVariable String deliveryUuid, HttpServletResponse response) throws Exception {
        IUser user = securityManager.findLoggedInUser();
        if (isResendNotificationRequestLimitNotExceeded(user.getEmail(), deliveryUuid)) {
            resendDeliveryService.reSendDelivery(deliveryUuid, user);
        } else {
            // The throttled case returns normally with status 429 set directly on the response, so
            // no transaction rollback or exception occurs. The user's e-mail is written to the
            // log.
            log.info("Rate limit exceeded for request with e-mail [{}]", user.getEmail());
            response.setStatus(HttpStatus.TOO_MANY_REQUESTS.value());
        }
    }

    /**
     * Returns true and consumes one token when the bucket still has capacity. For example, if the
     * configuration allows N requests, the N+1-th call for the same e-mail and delivery returns
     * false until the bucket refills.
     */
    protected boolean isResendNotificationRequestLimitNotExceeded(String user, String deliveryUuid) {
        // One rate-limit bucket per user and delivery
        Map<String,String> key = Map.of(user, deliveryUuid);
        Bucket bucket = hazelcastProxyManager.builder()
                .build(key, resendNotificationLimitConfiguration);
        return bucket.tryConsume(1);
    }
}
