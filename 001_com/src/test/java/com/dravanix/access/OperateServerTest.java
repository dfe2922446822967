/*
 * Checks two guards of server operation on the running server. Config writes, SecuForm deletion
 * and reverse storage cleanup answer 401 to an anonymous session and leave the support URL
 * unchanged. The testing-stage permission checker refuses a call because the current stage is
 * production.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.security.method.checker.IPermissionChecker;
import com.dravanix.util.Stages;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Job 12, operate the server: the maintenance calls are refused to anonymous callers, and the
 * testing-stage-only calls are closed on the production stage the server runs on.
 */
class OperateServerTest extends AbstractApplicationTest {

    @Autowired
    private IConfigManager configManager;

    @Autowired
    @Qualifier("testingStageChecker")
    private IPermissionChecker testingStageChecker;

    @Test
    void maintenanceCallsAreRefusedToAnonymousCallersAndChangeNothing() {
        // The support URL is read first, so the test can show that the refused POST wrote nothing.
        String supportUrl = configManager.findValueString("dravanix.support.url");
        Session session = new Session();

        assertThat(session.post("/api/2/config", List.of(Map.of("key", "dravanix.support.url", "value", "https://example.com")),
                String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.exchange(HttpMethod.DELETE, "/api/2/secuform", null, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.post("/api/2/reversestoragecleanup", null, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(configManager.findValueString("dravanix.support.url")).isEqualTo(supportUrl);
    }

    @Test
    void testingStageCallsAreClosedOnTheProductionStage() {
        assertThat(Stages.getCurrentStage()).isEqualTo("production");
        assertThat(Stages.isTestingStage()).isFalse();
        // Called with null arguments, the checker still answers false while the stage is not a
        // testing stage.
        assertThat(testingStageChecker.checkPermission(null, null)).isFalse();
    }
}
