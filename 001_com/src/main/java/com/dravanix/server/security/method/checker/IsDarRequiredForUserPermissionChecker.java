/*
 * Resolves the user addressed by a DAR code request and defers to the security service's
 * two-factor obligation check for that user; the logged-in user plays no part. Each missing piece
 * along the way denies: a wrong argument type, no command, no address, or no user for the address.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.dto.rest.BaseSendDarCodeREST;
import com.dravanix.dto.rest.wrapper.BaseSendDarCodeRESTWrapper;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.service.ISecurityService;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Grants permission if the user addressed by a DAR code request is obliged to use two-factor authentication.
 */
@Log4j2
@Component
public class IsDarRequiredForUserPermissionChecker extends BasePermissionChecker {

    private ISecurityService securityService;

    private IUserRepository userRepository;

    @Override
    protected boolean check(IUser loggedInUser, Object arg) {
        // Only BaseSendDarCodeRESTWrapper instances and their subclasses are accepted; calling
        // arg.getClass() also requires arg to be non-null.
        if (!BaseSendDarCodeRESTWrapper.class.isAssignableFrom(arg.getClass())) {
            log.debug("Permissions can't be checked for argument type \"{}", arg.getClass().getName());
            return false;
        }
        // The wrapped command is cast to BaseSendDarCodeREST, so a command of another type throws
        // ClassCastException.
        BaseSendDarCodeREST command = (BaseSendDarCodeREST) ((BaseSendDarCodeRESTWrapper) arg).getCommand();
        if (command != null) {
            String address = command.getAddress();
            if (address != null) {
                // The user is looked up by the address given in the command, not by uuid.
                IUser user = userRepository.findByAddress(address);
                if (user != null) {
                    return securityService.checkTfaObligationForUser(user);
                }
            }
        }
        return false;
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }

    @Autowired
    public void setSecurityService(@Qualifier("securityService") ISecurityService securityService) {
        this.securityService = securityService;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}
