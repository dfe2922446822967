/*
 * Exposes account operations for the logged-in user as a thin layer over ISecurityManager, with
 * each public method gated by its own PreAuthorize rule. Calls pass straight through to the
 * security manager. Only findLoggedInUser and isForcedToSetNewPassword convert between the User
 * entity and DTOs, using DTOAssembler. Both collaborators arrive through setter injection, so they
 * stay null until Spring has called both setters.
 */
package com.dravanix.server.service;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.AuthenticationException;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IUser;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.model.User;
import com.dravanix.service.IAccountService;
import com.dravanix.util.Assert;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

/**
 * Services handling account-specific tasks.
 *
 * @see IAccountService
 */
@Component("accountService")
public class AccountServiceImpl implements IAccountService {

    private ISecurityManager securityManager;

    private DTOAssembler assembler;

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean checkPasswordOfLoggedInUser(String password) {
        return securityManager.checkPasswordOfLoggedInUser(password);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public IUser findLoggedInUser() {
        IUser user = securityManager.findLoggedInUser();
        // The entity reaches callers only after it has been mapped to a UserDTO.
        return assembler.map(user, UserDTO.class);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String getLoggedInUsername() {
        return securityManager.getLoggedInUsername();
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String getPasswordRegex() {
        return securityManager.getPasswordRegex();
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String getSecuPassRegex() {
        return securityManager.getSecuPassRegex();
    }

    @Override
    @PreAuthorize("checkParam('accessUserPermissionChecker')")
    public boolean isForcedToSetNewPassword(IUser user) {
        // A null user fails here, before any mapping takes place. The DTO is then mapped to the
        // server-side User entity that the security manager expects.
        Assert.notNull(user, "User must be given!");
        User mappedUser = assembler.map(user, User.class);
        return securityManager.isForcedToSetNewPassword(mappedUser);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public void refreshAuthoritiesForLoggedInUser() {
        securityManager.refreshAuthoritiesForLoggedInUser();
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public void refreshRolesForLoggedInUser() {
        securityManager.refreshRolesForLoggedInUser();
    }

    @Override
    @PreAuthorize("hasRole('config.group.secupass') and hasRole('ROLE_ANONYMOUS')")
    public void registerKeyPairForLoggedInUser(KeyPairDTO keyPairDTO) throws AuthenticationException, CannotChangeKeyPairException {
        securityManager.registerKeyPairForLoggedInUser(keyPairDTO);
    }

    /**
     * denyAll rejects every invocation that passes through the method-security check. The
     * autowiring call at startup is what fills the field.
     */
    @PreAuthorize("denyAll")
    @Autowired
    public void setAssembler(DTOAssembler assembler) {
        this.assembler = assembler;
    }

    @PreAuthorize("denyAll")
    @Autowired
    public void setSecurityManager(ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Override
    @PreAuthorize("hasRole('config.group.secupass') and hasRole('ROLE_ANONYMOUS')")
    public void updateSecuPassVersionOfLoggedInUser(String encryptedPrivateKey) throws CannotChangeKeyPairException {
        securityManager.updateSecuPassVersionOfLoggedInUser(encryptedPrivateKey);
    }

}
