/*
 * Makes blocking calls to the G Data service through the injected WebClient: it posts a file for
 * scanning and gets a Verdict back, and it checks health and version. Each call turns an HTTP
 * error status into an HttpStatusException that carries the path, status code and reason phrase.
 * Because block() waits for the response, each method runs synchronously on the calling thread and
 * shares the timeouts of the configured client.
 */
package com.dravanix.server.manager.review.client.gdata;

import com.dravanix.exception.HttpStatusException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Service
public class GDataWebClientService {

    /**
     * Relative paths, resolved against the base URL set on the WebClient.
     */
    private static final String SCAN_URL = "/scan/body";
    private static final String HEALTH_URL = "/health";
    private static final String VERSION_URL = "/version";

    private WebClient gdataWebClient;

    /**
     * Streams the resource as an octet-stream body and maps the JSON reply to Verdict; block()
     * returns null if the reply has no body.
     */
    protected Verdict callGDataEngine(Resource fileAsStream) {
        return this.gdataWebClient
                .post()
                .uri(SCAN_URL)
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .body(BodyInserters.fromResource(fileAsStream))
                .retrieve()
                .onStatus(HttpStatusCode::isError,
                        response -> Mono.error(new HttpStatusException("G.Data server responded with error", SCAN_URL, response.statusCode().value(), reasonPhrase(response.statusCode())))
                )
                .bodyToMono(Verdict.class)
                .block();
    }

    public Verdict getVerdict(Resource fileAsStream) {
        return callGDataEngine(fileAsStream);
    }

    /**
     * The body is mapped to Void, so on success this returns null; an unhealthy server shows only
     * as an exception.
     */
    public Void getHealth() {
        return this.gdataWebClient
                .get()
                .uri(HEALTH_URL)
                .retrieve()
                .onStatus(HttpStatusCode::isError,
                        response -> Mono.error(new HttpStatusException("G.Data server is unhealthy", HEALTH_URL, response.statusCode().value(), reasonPhrase(response.statusCode())))
                )
                .bodyToMono(Void.class)
                .block();
    }

    public String getVersion() {
        return this.gdataWebClient
                .get()
                .uri(VERSION_URL)
                .retrieve()
                .onStatus(HttpStatusCode::isError,
                        response -> Mono.error(new HttpStatusException("G.Data server can not determine version", VERSION_URL, response.statusCode().value(), reasonPhrase(response.statusCode())))
                )
                .bodyToMono(String.class)
                .block();
    }

    /**
     * Known codes get their standard phrase, so 503 gives Service Unavailable; an unregistered
     * code such as 599 falls back to the code's own string form.
     */
    private static String reasonPhrase(HttpStatusCode statusCode) {
        HttpStatus status = HttpStatus.resolve(statusCode.value());
        return status != null ? status.getReasonPhrase() : statusCode.toString();
    }

    @Autowired
    public void setGdataWebClient(WebClient gdataWebClient) {
        this.gdataWebClient = gdataWebClient;
    }
}
