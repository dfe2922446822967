/*
 * Answers whether a user identifier belongs to an end-to-end encryption account, using only the
 * injected encryption manager. Lombok generates the constructor that supplies that manager.
 */
package com.dravanix.server.service;

import com.dravanix.server.manager.encryption.IEncryptionManager;
import com.dravanix.service.IEncryptionService;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("encryptionService")
@AllArgsConstructor
public class EncryptionServiceImpl implements IEncryptionService {

    private IEncryptionManager encryptionManager;

    @Override
    @PreAuthorize("(hasRole('config.group.secupass') and hasAnyRole('ROLE_SENDER','config.group.datarooms')) or (hasRole('ROLE_SUBMITTER'))")
    public boolean isE2eAccount(final String userIdentifier) {
        return encryptionManager.isE2eAccount(userIdentifier);
    }

    @PreAuthorize("denyAll")
    public void setEncryptionManager(final IEncryptionManager encryptionManager) {
        this.encryptionManager = encryptionManager;
    }
}
