/*
 * Grants permission whenever the current session holds a non-blank permitted secuform uuid,
 * without looking at the argument.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class IsSecuFormSubmittingSessionPermissionChecker extends BaseSecuFormSubmittingSessionPermissionChecker {

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        return retrievePermittedSecuFormUuidFromSession()
                .map(StringUtils::isNotBlank)
                .orElse(false);
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }

    @Override
    protected boolean requireArgument() {
        return false;
    }
}
