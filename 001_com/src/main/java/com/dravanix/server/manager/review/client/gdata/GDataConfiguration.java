/*
 * Provides the WebClient bean used to reach the G Data scanning service. It sets the configured
 * base URL, a JSON Accept header and optional compression. It also builds a Reactor Netty HTTP
 * client whose response, read and write timeouts all come from one setting, while the connect
 * timeout stays fixed at 60 seconds. GDataWebClientService receives this bean and sends every
 * request through it.
 */
package com.dravanix.server.manager.review.client.gdata;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ClientHttpConnector;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;

@Configuration
@Log4j2
public class GDataConfiguration {

    @Value("${dravanix.reviewing.provider.gdata.url}")
    private String gdataUrl;

    /**
     * One value drives three limits: response timeout, read idle timeout and write idle timeout.
     */
    @Value("${dravanix.reviewing.provider.gdata.timeout}")
    private int timeoutInSeconds;

    @Value("${dravanix.reviewing.provider.gdata.compress}")
    private boolean compress;

    @Bean
    public WebClient gdataWebclient(WebClient.Builder webClientBuilder) {
        // With a timeout of 30, a response must start within 30 seconds, and a gap of over 30
        // seconds in reading or writing on the channel fails the request. Redirects are followed.
        HttpClient httpClient = HttpClient.create()
                .compress(compress)
                .responseTimeout(Duration.ofSeconds(timeoutInSeconds))
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 60_000)
                .doOnConnected(connection ->
                        connection.addHandlerLast(new ReadTimeoutHandler(timeoutInSeconds, TimeUnit.SECONDS))
                                .addHandlerLast(new WriteTimeoutHandler(timeoutInSeconds, TimeUnit.SECONDS))
                )
                .followRedirect(true);

        return buildWebClient(webClientBuilder, new ReactorClientHttpConnector(httpClient));
    }

    /**
     * Because the base URL is set here, the relative paths in GDataWebClientService resolve
     * against gdataUrl.
     */
    private WebClient buildWebClient(WebClient.Builder webClientBuilder, ClientHttpConnector httpConnector) {
        return webClientBuilder
                .baseUrl(gdataUrl)
                .clientConnector(httpConnector)
                .defaultHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE)
                .build();
    }
}
