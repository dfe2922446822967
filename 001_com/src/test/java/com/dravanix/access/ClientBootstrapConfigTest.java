/*
 * Checks what a client loads before anyone logs in, against the running server. The config profile
 * and the generated CSS must mirror the config manager's current values. The login hint must come
 * from the stored template of the asked language. User-bound endpoints must refuse an anonymous
 * session. The send configuration of a plain new user must open only security level 1. Expected
 * values are read from the config manager at test time rather than written in, so the tests hold
 * whatever the configured values are.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.ITemplate;
import com.dravanix.model.IUser;
import com.dravanix.server.delivery.send.application.GetSendDeliveryConfigs;
import com.dravanix.server.delivery.send.rest.SendDeliveryConfigREST;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.manager.user.IUserManager;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Job 4, the configuration and branding a client loads before anyone logs in.
 */
class ClientBootstrapConfigTest extends AbstractApplicationTest {

    @Autowired
    private IConfigManager configManager;

    @Autowired
    private ITemplateManager templateManager;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private GetSendDeliveryConfigs getSendDeliveryConfigs;

    @Test
    @SuppressWarnings("unchecked")
    void theProfileAndTheCssHoldTheConfiguredValues() {
        // A new Session carries no login, and the profile values sit in a nested "config" object
        // of the response.
        ResponseEntity<Map> profile = new Session().get("/api/2/config/profile", Map.class);

        assertThat(profile.getStatusCode()).isEqualTo(HttpStatus.OK);
        Map<String, Object> config = (Map<String, Object>) profile.getBody().get("config");
        assertThat(config)
                .containsEntry("passwordPolicy", configManager.findValueString("dravanix.password.policy.regex"))
                .containsEntry("cssColorTheme", configManager.findValueString("dravanix.layout.css.color.theme"))
                .containsEntry("allowSecurityLevel1", configManager.findValueBoolean("dravanix.allow.security.level.1"))
                .containsEntry("submitBoxTicketCaptchaEnabled", configManager.findValueBoolean("dravanix.submitBox.ticket.captcha.enabled"))
                // the enterprise UI module is not part of the temporary licence
                .containsEntry("enterpriseUIEnabled", false);

        // The CSS is fetched without a session, and each custom property must carry the configured
        // value verbatim, followed by a semicolon.
        ResponseEntity<String> css = rest.getForEntity("/webui/static/variables.css", String.class);
        assertThat(css.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(css.getHeaders().getContentType().toString()).startsWith("text/css");
        assertThat(css.getBody())
                .contains("--color-theme: " + configManager.findValueString("dravanix.layout.css.color.theme") + ";")
                .contains("--table-row-hover-color: " + configManager.findValueString("dravanix.layout.css.color.tableRowHover") + ";");
    }

    @Test
    @SuppressWarnings("unchecked")
    void theLoginHintIsTheStoredHintTemplateOfTheLanguage() {
        // The French hint is overwritten with unique content, so the response can match only if it
        // is read from the stored template.
        ITemplate template = templateManager.findTemplateByName(2, "LoginPageInfo", "fr");
        String original = template.getContent();
        String content = "<p>hint " + UUID.randomUUID() + "</p>";
        template.setTemplateContent(content);
        templateManager.registerTemplate(template);
        try {
            ResponseEntity<Map> hint = new Session().get("/api/2/template/loginhint?locale=fr", Map.class);

            assertThat(hint.getStatusCode()).isEqualTo(HttpStatus.OK);
            assertThat((Map<String, Object>) hint.getBody().get("template")).containsEntry("content", content);
        } finally {
            template.setTemplateContent(original);
            templateManager.registerTemplate(template);
        }
    }

    @Test
    void theUserSpecificConfigurationIsRefusedToAnonymousCallers() {
        Session session = new Session();

        // The SecuPass hint and the send configuration both depend on the caller, so without a
        // login each answers 401.
        assertThat(session.get("/api/2/template/secupasshint", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.get("/api/2/delivery/send/config", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void theSendConfigurationOffersEndToEndLevelsOnlyToSecuPassMembers() {
        String email = "sendconfig-" + UUID.randomUUID() + "@example.com";
        // The user is only initialized, not saved, and the send configuration is computed by
        // calling the application service directly rather than over HTTP.
        IUser user = userManager.initializeUserObject(email, email);

        SendDeliveryConfigREST sendConfig = getSendDeliveryConfigs.getSendDeliveryConfigForDeliveries(user);

        assertThat(user.isMemberOfRole("config.group.secupass")).isFalse();
        // A user outside the SecuPass role gets level 1 but neither level 3 nor level 4.
        assertThat(sendConfig.getAllowSecurityLevel1()).isTrue();
        assertThat(sendConfig.getAllowSecurityLevel3()).isFalse();
        assertThat(sendConfig.getAllowSecurityLevel4()).isFalse();
        // The size and expiry limits are passed through from the config manager unchanged.
        assertThat(sendConfig.getDeliveryMaxBodySize()).isEqualTo(configManager.findValueInteger("dravanix.delivery.body.maxsize"));
        assertThat(sendConfig.getDeliveryCleanupExpirationMax()).isEqualTo(configManager.findValueLong("dravanix.delivery.cleanup.expiration.max"));
        assertThat(sendConfig.getFileBlackList()).isEmpty();
    }
}
