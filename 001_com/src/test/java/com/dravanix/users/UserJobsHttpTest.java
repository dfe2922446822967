/*
 * Drives the HTTP API with fresh sessions that never log in, then checks two things: the status
 * code, and through the injected managers that no user or group was stored. The last test instead
 * finishes the setup wizard, logs in as a root-group user and tries to change the email of a user
 * flagged as SAML. Names and addresses are built from random UUIDs, so rows from one test never
 * collide with another's in the shared application database.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.User;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * My profile, the user administration and the group administration need a login, which nobody gets before the
 * setup wizard is finished: over HTTP each job is refused, and refused before it changes anything. Behind the gate,
 * the user administration keeps the fields that SAML manages.
 */
class UserJobsHttpTest extends AbstractApplicationTest {

    /**
     * Read directly rather than over HTTP, so the checks see what was stored whatever the refused
     * response says.
     */
    @Autowired
    private IUserManager userManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Test
    void myProfileIsRefusedWithoutLogin() {
        // A fresh session with no login; any status other than 401 fails.
        assertThat(new Session() { }.get("/api/2/user", String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void creatingAUserIsRefusedWithoutLogin() {
        final String email = "http-" + UUID.randomUUID() + "@example.com";
        // The same session makes a GET before the write, so the write is tested as a follow-up
        // request on an existing session, not as its first request.
        final Session session = new Session() { };
        session.get("/api/2/user", String.class);
        final ResponseEntity<String> created = session.post("/api/2/user",
                Map.of("user", Map.of("email", email, "username", email)), String.class);
        // Either 401 or 403 passes, because what matters is the refusal; the lookup below shows
        // that it came before anything was stored.
        assertThat(created.getStatusCode()).isIn(HttpStatus.UNAUTHORIZED, HttpStatus.FORBIDDEN);
        assertThat(userManager.findUserByEmail(email)).isNull();
    }

    @Test
    void creatingAGroupIsRefusedWithoutLogin() {
        final String groupName = "http-group-" + UUID.randomUUID();
        final Session session = new Session() { };
        session.get("/api/2/user", String.class);
        // The group's fields travel as query parameters and the entity is null, so the POST has no
        // body; usergroupType=10 is sent as given.
        final ResponseEntity<String> created = session.exchange(HttpMethod.POST,
                "/api/2/usergroup?groupname=" + groupName + "&description=d&roles=ROLE_UI_USER&usergroupType=10",
                null, String.class);
        assertThat(created.getStatusCode()).isIn(HttpStatus.UNAUTHORIZED, HttpStatus.FORBIDDEN);
        assertThat(userGroupManager.findUserGroupByName(groupName)).isNull();
    }

    @Test
    void theUserAdministrationRefusesANewEmailForASamlUser() {
        finishSetupWizard();
        final Session session = loggedIn(createLoginUser("root", "GROUP_GUEST", "GROUP_ROOT"));
        final IUser samlUser = createLoginUser("saml", "GROUP_GUEST");
        // The SAML flag is set on the stored entity inside a transaction and saved, so the HTTP
        // API sees a SAML-managed user.
        inTransaction(() -> {
            final User stored = (User) userManager.findUserByUuid(samlUser.getUuid());
            stored.setSamlUser(true);
            userManager.saveUser(stored, false);
        });
        session.get("/api/2/user", String.class);

        // Username and samlUser are sent unchanged and only the email differs, so email is the one
        // managed field being changed.
        final ResponseEntity<String> saved = session.exchange(HttpMethod.PUT, "/api/2/user/uuid/" + samlUser.getUuid(),
                Map.of("user", Map.of("uuid", samlUser.getUuid(), "email", "changed-" + samlUser.getEmail(),
                        "username", samlUser.getUsername(), "samlUser", true)), String.class);

        assertThat(saved.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // The body maps the field path user.email to the message key, so renaming either breaks
        // this check.
        assertThat(saved.getBody()).contains("\"user.email\":\"userType.validation.samlManagedFieldChanged\"");
        // The stored email is the original one, so the rejected update was never saved.
        assertThat(userManager.findUserByUuid(samlUser.getUuid()).getEmail()).isEqualTo(samlUser.getEmail());
    }
}
