/*
 * Drives the forgotten-password flow over HTTP against the running application, for a fresh user
 * made through the user and security managers. The first test chains the steps in the order the
 * server needs them. The reset request leaves one process ticket for the user, whose uuid is read
 * back from the repository and then authorises the new password. The second test sends the reset
 * request for one unknown address as often as the configured capacity allows and expects the next
 * one to be refused. Each test sends all its requests through one Session.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Job 6, reset a forgotten password: request, process ticket, new password.
 */
class PasswordResetJobTest extends AbstractApplicationTest {

    @Autowired
    private IUserManager userManager;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IUserRepository userRepository;

    @Autowired
    private IProcessTicketRepository processTicketRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private IConfigManager configManager;

    @Test
    @SuppressWarnings("unchecked")
    void aUserResetsTheForgottenPasswordWithTheTicketOfTheResetMail() {
        // A random address keeps this user apart from every other user in the shared application
        // context, so the lookup of tickets by user uuid below finds only this run's ticket.
        String email = "reset-" + UUID.randomUUID() + "@example.com";
        IUser user = userManager.initializeUserObject(email, email);
        // The prefix gives the password characters of four classes, the same pattern the later new
        // password uses, and the random part makes it long.
        securityManager.saveUserInitiatedByAdminWithNewPassword(user, "Aa1!" + UUID.randomUUID(), true);
        Session session = new Session();
        ResponseEntity<String> request = session.post("/api/2/user/request-password-reset", Map.of("user", Map.of("email", email)), String.class);
        assertThat(request.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The ticket is read from the repository, not from a mail, and exactly one ticket of the
        // password-reset kind must exist for the user.
        Collection<IProcessTicket> tickets = processTicketRepository.findAllByUserUuid(user.getUuid());
        assertThat(tickets).hasSize(1).allMatch(IProcessTicket::isPasswordResetProcess);
        String ticket = tickets.iterator().next().getUuid();
        // Looking the ticket up over the API returns the user name it belongs to, which is the
        // address here because the user was initialised with it as both user name and email.
        assertThat(session.get("/api/2/processticket/" + ticket, Map.class).getBody()).containsEntry("username", email);

        // A password that breaks the policy is refused with 400 and the message key inside the
        // error object; the ticket outlives this refusal, since the valid reset below uses it
        // again.
        ResponseEntity<Map> weak = session.post("/api/2/user/reset-password", command(ticket, "weak"), Map.class);
        assertThat(weak.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((Map<String, Object>) weak.getBody().get("error")).containsEntry("message", "password.does.not.match.policy");

        String newPassword = "Bb2?" + UUID.randomUUID();
        ResponseEntity<String> reset = session.post("/api/2/user/reset-password", command(ticket, newPassword), String.class);

        assertThat(reset.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Success is checked in storage: the encoder matches the new password against the saved
        // hash, and the user has no tickets left.
        assertThat(passwordEncoder.matches(newPassword, userRepository.findByUuid(user.getUuid()).getPasswordHash())).isTrue();
        assertThat(processTicketRepository.findAllByUserUuid(user.getUuid())).isEmpty();
        // Reusing the consumed ticket is refused with 400, so a ticket serves one successful reset
        // only.
        assertThat(session.post("/api/2/user/reset-password", command(ticket, "Cc3%" + UUID.randomUUID()), String.class).getStatusCode())
                .isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void requestsForOneAddressAreRateLimited() {
        // The address belongs to no user, yet each request within the limit is still answered with
        // 200.
        Map<String, Object> body = Map.of("user", Map.of("email", "unknown-" + UUID.randomUUID() + "@example.com"));
        Session session = new Session();
        // The capacity comes from the configuration, so the loop follows a changed setting: with a
        // capacity of 5, requests one to five get 200 and the sixth below gets 429.
        for (int i = 0; i < configManager.findValueInteger("dravanix.ratelimit.passwordresetrequest.capacity"); i++) {
            assertThat(session.post("/api/2/user/request-password-reset", body, String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        }

        assertThat(session.post("/api/2/user/request-password-reset", body, String.class).getStatusCode()).isEqualTo(HttpStatus.TOO_MANY_REQUESTS);
    }

    /**
     * Wraps ticket and password in the command object that the reset endpoint reads.
     */
    private static Map<String, Object> command(String processTicket, String password) {
        return Map.of("command", Map.of("processTicket", processTicket, "password", password));
    }
}
