/*
 * Serves GET /api/2/deliveryactivity/activity to callers holding the sender role. It resolves the
 * logged-in user, asks GetDeliveryActivity for the activity of the given share, and wraps the
 * outcome in a REST wrapper.
 */
package com.dravanix.secumails.domain.deliveryactivity.infrastructure.rest;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.deliveryactivity.application.GetDeliveryActivity;
import com.dravanix.secumails.domain.deliveryactivity.infrastructure.rest.dto.DeliveryActivityRESTWrapper;
import com.dravanix.server.rest.ApiService;

import jakarta.transaction.Transactional;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("deliveryActivityApi")
@RequestMapping("/api/2/deliveryactivity")
@Log4j2
public class DeliveryActivityApi extends ApiService {

    private final GetDeliveryActivity getDeliveryActivity;
    private final com.dravanix.server.manager.security.SecurityManager securityManager;

    public DeliveryActivityApi(GetDeliveryActivity getDeliveryActivity,
                               com.dravanix.server.manager.security.SecurityManager securityManager) {
        this.securityManager = securityManager;
        this.getDeliveryActivity = getDeliveryActivity;
    }

    @GetMapping("/activity")
    @Transactional
    @PreAuthorize("hasRole('ROLE_SENDER')")
    public DeliveryActivityRESTWrapper getActivityOfDeliveryShare(@RequestParam String shareUuid) {
        // The request itself names only the share UUID, so the user comes from the security
        // context and is passed along with it.
        var user = securityManager.findLoggedInUser();
        var activity = getDeliveryActivity.findDeliveryActivity(shareUuid, user);
        // On any failure the caller gets an empty wrapper whose deliveryActivity is null. An
        // unknown share, a denied user and an invalid id therefore all look the same, because the
        // failure reason is not copied into the response.
        if (Result.hasFailed(activity)) {
            return new DeliveryActivityRESTWrapper();
        } else
            return new DeliveryActivityRESTWrapper(activity.get());
    }
}
