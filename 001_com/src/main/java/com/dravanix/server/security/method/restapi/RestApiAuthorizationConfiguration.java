/*
 * Registers the two REST authorization services as Spring beans named after their factory methods.
 * Each service receives the manager and permission checkers it needs through its constructor.
 * Spring resolves every factory parameter from the context by type.
 */
package com.dravanix.server.security.method.restapi;

import com.dravanix.server.manager.delivery.DeliveryNoCycleManagerImpl;
import com.dravanix.server.manager.share.ShareManagerImpl;
import com.dravanix.server.security.method.checker.AccessDeliveryGloballyAvailablePermissionChecker;
import com.dravanix.server.security.method.checker.AccessDeliveryShareOfDeliveryPermissionChecker;
import com.dravanix.server.security.method.checker.AccessNodePermissionChecker;
import com.dravanix.server.security.method.checker.OwnerAccessDeliveryPermissionChecker;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Defines the authorization services for REST-API-requests and injects the managers and permission checkers
 * they require.
 *
 */
@Configuration
public class RestApiAuthorizationConfiguration {

    @Bean
    MailApiAuthorizationService mailApiAuthorizationService(final DeliveryNoCycleManagerImpl deliveryNoCycleManager,
                                                            final OwnerAccessDeliveryPermissionChecker ownerAccessDeliveryPermissionChecker,
                                                            final AccessDeliveryShareOfDeliveryPermissionChecker accessDeliveryShareOfDeliveryPermissionChecker,
                                                            final AccessDeliveryGloballyAvailablePermissionChecker accessDeliveryGloballyAvailablePermissionChecker) {
        // The argument order must match the field order of MailApiAuthorizationService, because
        // its Lombok all-args constructor takes the fields in declaration order. The checker types
        // all differ, so swapping two of them fails to compile rather than routing a checker to
        // the wrong field.
        return new MailApiAuthorizationService(deliveryNoCycleManager,
                ownerAccessDeliveryPermissionChecker,
                accessDeliveryShareOfDeliveryPermissionChecker,
                accessDeliveryGloballyAvailablePermissionChecker);
    }

    @Bean
    FolderApiAuthorizationService folderApiAuthorizationService(final ShareManagerImpl shareManager,
                                                                @Qualifier("accessNodePermissionChecker")
                                                                final AccessNodePermissionChecker accessNodePermissionChecker) {
        return new FolderApiAuthorizationService(shareManager, accessNodePermissionChecker);
    }

}
