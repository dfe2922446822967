/*
 * Base class for REST controllers that gives each subclass the autowired DozerDTOAssembler through
 * Lombok-generated accessors.
 */
package com.dravanix.server.rest;

import com.dravanix.server.dto.DozerDTOAssembler;

import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;

public class RestApiExporter {

    @Getter
    @Setter
    @Autowired
    private DozerDTOAssembler assembler;

}
