package com.dravanix.server.service;

import com.dravanix.server.dto.DTOAssembler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Service providing access to some services that every service uses
 *
 */
public abstract class BaseService {

    @Autowired()
    protected DTOAssembler dtoAssembler;

    /**
     * denyAll only guards calls through the proxy. The field above is injected directly and does
     * not use this setter.
     */
    @PreAuthorize("denyAll")
    public void setDtoAssembler(DTOAssembler dtoAssembler) {
        this.dtoAssembler = dtoAssembler;
    }
}
