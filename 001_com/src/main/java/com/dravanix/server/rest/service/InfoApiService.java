/*
 * Answers GET /api and /api/ with server API information built entirely by the config service,
 * which Lombok's generated constructor injects through the final field.
 */
package com.dravanix.server.rest.service;

import com.dravanix.model.rest.DRAVANIXApiInfo;
import com.dravanix.service.IConfigService;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api")
@RequiredArgsConstructor
public class InfoApiService {

    // Dependency injection
    private final IConfigService configService;

    @GetMapping(value = {"", "/"})
    public DRAVANIXApiInfo findServerInfo() {
        return configService.buildApiInfo();
    }
}
