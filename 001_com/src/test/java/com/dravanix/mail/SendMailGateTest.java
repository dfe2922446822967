/*
 * Sends the three calls that a mail send uses, namely register, segment commit and send, from an
 * anonymous session, and expects each to answer 401. No mail is registered first, so the refusal
 * comes without any mail or file existing.
 */
package com.dravanix.mail;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import com.dravanix.AbstractApplicationTest;

/**
 * Sending a secure mail needs a logged-in sender: the API refuses the anonymous caller before anything is
 * registered.
 */
class SendMailGateTest extends AbstractApplicationTest {

    @Test
    void anonymousCallerCannotRegisterUploadOrSendAMail() {
        Session session = new Session();
        // The session first makes an anonymous GET of the profile configuration, so the later
        // calls go out in the same session.
        session.get("/api/2/config/profile", String.class);

        ResponseEntity<String> register = session.post("/api/2/mail",
                Map.of("mail", Map.of("subject", "s", "message", "m", "recipients", "r@example.com")), String.class);
        ResponseEntity<String> upload = session.exchange(HttpMethod.POST, "/api/2/file/x/upload/0/commit",
                Map.of("segment", Map.of("transferLength", 1)), String.class);
        ResponseEntity<String> send = session.post("/api/2/mail/x/send", null, String.class);

        assertThat(register.getStatusCode().value()).isEqualTo(401);
        assertThat(upload.getStatusCode().value()).isEqualTo(401);
        assertThat(send.getStatusCode().value()).isEqualTo(401);
    }
}
