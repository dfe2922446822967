/*
 * Grants permission exactly when the delivery manager reports that the recipient of the delivery
 * named by the argument was automatically generated; the logged-in user is not consulted.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.delivery.IDeliveryManager;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Setter
@Component(value = "deliveryRecipientAutomaticallyGeneratedPermissionChecker")
public class DeliveryRecipientAutomaticallyGeneratedPermissionChecker
extends BasePermissionChecker
{

    @Autowired
    private IDeliveryManager deliveryManager;
    
    /** {@inheritDoc} */
    @Override
    protected boolean check( IUser loggedInUser, Object arg ) {
        // The uuid is taken from the argument by the base helper, with IDelivery as the expected
        // type.
        String uuid = extractUuidFromArgument( arg, getArgumentType() );
        return deliveryManager.isRecipientAutomaticallyGenerated(uuid);
    }

    /** {@inheritDoc} */
    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return IDelivery.class;
    }

}
