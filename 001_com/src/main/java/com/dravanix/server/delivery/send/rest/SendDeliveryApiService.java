/*
 * Serves the sender configuration at GET /api/2/delivery/send/config to users holding ROLE_SENDER.
 * It takes the logged-in user from AuthenticationHelper and returns the DTO built by
 * GetSendDeliveryConfigs, which the REST controller serializes.
 */
package com.dravanix.server.delivery.send.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dravanix.model.IUser;
import com.dravanix.server.delivery.send.application.GetSendDeliveryConfigs;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.security.AuthenticationHelper;

import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/2/delivery/send")
public class SendDeliveryApiService extends ApiService {

    private GetSendDeliveryConfigs getSendDeliveryConfigs;

    @PreAuthorize("hasRole('ROLE_SENDER')")
    @GetMapping("/config")
    public SendDeliveryConfigREST getSendDeliveryConfig(HttpServletResponse response) throws JsonProcessingException {
        // Any exception, including one raised while resolving the logged-in user, is turned into
        // an error response, and the method then returns null instead of a DTO.
        try {
            IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
            return getSendDeliveryConfigs.getSendDeliveryConfigForDeliveries(loggedInUser);
        } catch (Exception e) {
            handleErrorResponse(response, "Error getting send delivery config", e);
        }
        return null;
    }

    /**
     * Sets status 404 whatever the failure and writes the message as JSON. The exception is logged
     * with a fixed text, so the message argument does not reach the log line.
     */
    private static void handleErrorResponse(HttpServletResponse response, String message, Exception e) throws JsonProcessingException {
        response.setStatus(HttpStatus.NOT_FOUND.value());
        RestUtil.writeResponseAsJson(response, message);
        log.error("Error getting send delivery config", e);
    }

    @Autowired
    public void setGetSendDeliveryConfigs(GetSendDeliveryConfigs getSendDeliveryConfigs) {
        this.getSendDeliveryConfigs = getSendDeliveryConfigs;
    }
}
