/*
 * Boots the whole application through the shared test base and, over its REST template, checks
 * that the actuator health endpoint reports status UP and that the /api endpoint answers with the
 * version, apiLevels and features keys.
 */
package com.dravanix;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The server starts as one whole and answers.
 */
class ApplicationBootTest extends AbstractApplicationTest {

    @Test
    void serverIsUpAndTellsItsApiInfo() {
        ResponseEntity<Map> health = rest.getForEntity("/actuator/health", Map.class);
        assertThat(health.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(health.getBody()).containsEntry("status", "UP");

        ResponseEntity<Map> info = rest.getForEntity("/api", Map.class);
        assertThat(info.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(info.getBody()).containsKeys("version", "apiLevels", "features");
    }
}
