/*
 * Static helpers for servlet code that must tell REST requests apart from others and write a JSON
 * reply straight to the response. The private constructor keeps the class from being instantiated.
 */
package com.dravanix.server.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import lombok.extern.log4j.Log4j2;

@Log4j2
public final class RestUtil {

    /**
     * Matches /api followed by a slash or the end of the URI, case-insensitively and anywhere in
     * it. So /API/1/user and /x/api match, but /apidocs does not.
     */
    private static final Pattern REQUESTS_REST_API = Pattern.compile("/api(?:$|/)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    public static final String BASE_URI = "/api";
    public static final String BASE_SERVICE_URI = "/services";

    public static final String ACCEPT_HEADER = "Accept";
    public static final String JSON = "application/json";

    private RestUtil() {
    }

    /**
     * Loose check: true if the Accept or Content-Type header is exactly application/json, or if
     * the URI contains /api or /services anywhere. A header with parameters, such as
     * application/json;charset=UTF-8, does not match, while a path like /apidocs does.
     */
    public static boolean isRestCall(HttpServletRequest request) {

        String acceptHeader = request.getHeader(ACCEPT_HEADER);
        String contentTypeHeader = request.getContentType();
        String requestURI = request.getRequestURI();

        return JSON.equals(acceptHeader)
                || JSON.equals(contentTypeHeader)
                || requestURI != null && (requestURI.contains(BASE_URI) || requestURI.contains(BASE_SERVICE_URI));
    }

    /**
     * Stricter than isRestCall, because it uses the boundary-aware pattern above instead of a
     * plain substring test.
     */
    public static boolean isRequestingRestApi(HttpServletRequest request) {
        return REQUESTS_REST_API.matcher(request.getRequestURI()).find();
    }

    /**
     * The message is serialized as a JSON string, so hello is written as "hello" with quotes and
     * escaping. The content type is set before the writer is obtained so that it still applies.
     */
    public static void writeResponseAsJson(HttpServletResponse response, String message) throws JsonProcessingException {

        response.setContentType(JSON);
        writeResponse(response, new ObjectMapper().writeValueAsString(message));
    }

    /**
     * Closing the writer in try-with-resources commits the response. An IOException is only
     * logged, so callers see no failure.
     */
    private static void writeResponse(HttpServletResponse response, String message) {

        try (PrintWriter writer = response.getWriter()) {

            writer.write(message);
            writer.flush();

        } catch (IOException e) {
            log.error("Error writing response", e);
        }
    }
}
