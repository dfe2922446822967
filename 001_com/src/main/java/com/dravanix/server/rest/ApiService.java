package com.dravanix.server.rest;

import com.dravanix.server.dto.DozerDTOAssembler;
import com.dravanix.service.IService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Base class for API services.
 */
public abstract class ApiService implements IService {

    /**
     * The default content type. Subclasses can make use of this constant.
     */
    protected static final String DEFAULT_CONTENT_TYPE = "application/json";

    /**
     * The object assembler, injected by Spring.
     */
    @Autowired
    private DozerDTOAssembler assembler;

    /**
     * denyAll blocks calls made through the Spring Security proxy; subclasses calling getAssembler
     * on themselves are not intercepted.
     */
    @PreAuthorize("denyAll")
    public DozerDTOAssembler getAssembler() {
        return assembler;
    }

    /**
     * Injection writes the field directly, so this denyAll does not hinder autowiring.
     */
    @PreAuthorize("denyAll")
    public void setAssembler(DozerDTOAssembler assembler) {
        this.assembler = assembler;
    }

}
