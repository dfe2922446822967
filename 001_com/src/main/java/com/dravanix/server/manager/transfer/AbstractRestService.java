package com.dravanix.server.manager.transfer;

import com.dravanix.server.dto.DozerDTOAssembler;
import com.dravanix.server.service.AccountServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Base for REST services that need the account service and the DTO assembler.
 */
public abstract class AbstractRestService {

    /**
     * The denyAll accessors below reject every call that passes through Spring method security.
     */
    @Autowired
    private AccountServiceImpl accountService;

    @Autowired
    private DozerDTOAssembler  assembler;


    /**
     * Returns the account service instance.
     */
    @PreAuthorize("denyAll")
    public AccountServiceImpl getAccountService() {
        return accountService;
    }


    /**
     * Sets the account service implementation.
     *
     * @param accountService service implementation to use
     */
    @PreAuthorize("denyAll")
    public void setAccountService(AccountServiceImpl accountService) {
        this.accountService = accountService;
    }


    /**
     * Returns DTO assembler to convert between the DTO classes and the real ones
     */
    @PreAuthorize("denyAll")
    public DozerDTOAssembler getAssembler() {
        return assembler;
    }


    /**
     * Sets the DTO assembler to use
     *
     * @param assembler assembler to use
     */
    @PreAuthorize("denyAll")
    public void setAssembler(DozerDTOAssembler assembler) {
        this.assembler = assembler;
    }


    /**
     * Returns a namespace that is built from the authenticated users UUID and the given clientIdentifier (if
     * applicable).
     *
     * @param clientIdentifier identifier of client
     * @return namespace
     */
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    protected String getNamespace(String clientIdentifier) {
        String userDirName = getAccountService().findLoggedInUser().getUuid();

        String result;
        // With client id "web" and user UUID "abc" the result is "web-abc"; without a client id it
        // is just "abc".
        if (clientIdentifier == null) {
            result = userDirName;
        } else {
            result = clientIdentifier + "-" + userDirName;
        }

        // Concatenation never yields null, so this triggers only when there is no client id and
        // the UUID is null.
        if (result == null) {
            throw new IllegalArgumentException("Session Namespace CANNOT be null!");
        }
        return result;
    }

}
