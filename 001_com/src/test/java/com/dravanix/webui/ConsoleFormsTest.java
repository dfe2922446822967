/*
 * Each test opens a console page as a logged-in root user, parses it with jsoup and posts the form
 * back as a browser would, so the page's hidden fields travel with the request. logInAsRoot
 * finishes the wizard, creates the user and stores the session cookies in the shared headers,
 * which form and submit send with every request; both helpers rely on it having run first.
 * Redirects are not followed, so a successful save shows up as a 302 with its Location and a
 * failed one as a 200 re-rendering the form.
 */
package com.dravanix.webui;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.select.Elements;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;

/**
 * The console's forms save what they show: an administrator (behind the licence gate) opens a form page, changes a
 * field and posts the form back as a browser does, with the anti-CSRF token of the page.
 */
class ConsoleFormsTest extends AbstractApplicationTest {

    @Autowired
    private IConfigManager configManager;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Autowired
    private IUserManager userManager;

    /**
     * Set in logInAsRoot from the inherited rest template.
     */
    private TestRestTemplate client;

    /**
     * Holds only the Cookie header of the login; it is created with the test instance.
     */
    private final HttpHeaders session = new HttpHeaders();

    @BeforeEach
    void logInAsRoot() {
        // No login is given before the wizard is finished, so this must come first.
        finishSetupWizard();
        // Not following redirects keeps the 302 of a successful save visible to the assertions.
        client = rest.withRedirects(Redirects.DONT_FOLLOW);
        String email = createLoginUser("root", "GROUP_GUEST", "GROUP_ROOT").getEmail();
        // Each Set-Cookie value is cut at its first semicolon to drop attributes, leaving
        // name=value pairs for the Cookie header: "a=1; Path=/; HttpOnly" becomes "a=1".
        session.put(HttpHeaders.COOKIE, login(new Session(), email, LOGIN_PASSWORD).getHeaders()
                .get(HttpHeaders.SET_COOKIE).stream().map(cookie -> cookie.split(";", 2)[0]).toList());
    }

    private FormElement form(String page, String formId) {
        // Any status other than 200 fails, with the page path as the description, so a redirect
        // away from the page is reported here instead of surfacing as a missing form.
        ResponseEntity<String> response = client.exchange(page, HttpMethod.GET, new HttpEntity<>(session), String.class);
        assertThat(response.getStatusCode()).as(page).isEqualTo(HttpStatus.OK);
        // The cast relies on jsoup parsing form tags as FormElement; a missing id gives null.
        return (FormElement) Jsoup.parse(response.getBody()).getElementById(formId);
    }

    /**
     * Posts what a browser posts for the form after the user changed the given fields: the enabled fields with a
     * name, checked boxes only, the selected options (the first one of a single select without selection), no
     * submit button.
     */
    private ResponseEntity<String> submit(FormElement form, Map<String, String> changes) {
        MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();
        for (Element field : form.elements()) {
            String name = field.attr("name");
            // Changed fields are skipped here and added afterwards, so a change replaces the
            // page's value instead of adding a second value.
            if (name.isEmpty() || changes.containsKey(name) || field.hasAttr("disabled")
                    || field.is("[type=submit], [type=checkbox]:not([checked])")) {
                continue;
            }
            if (field.is("select")) {
                // Only options marked selected count; for a single select with none, the first
                // option is sent, as a browser sends it.
                Elements options = field.select("option[selected]");
                // A multiple select with no selection sends nothing.
                if (options.isEmpty() && !field.hasAttr("multiple")) {
                    options = field.select("option:eq(0)");
                }
                options.forEach(option -> data.add(name, option.val()));
            } else {
                data.add(name, field.val());
            }
        }
        // Changes are added last, one value per key; groups → name thus replaces every group the
        // page had checked.
        changes.forEach(data::add);
        HttpHeaders headers = new HttpHeaders();
        // The login cookies are copied in, leaving the shared session headers untouched for later
        // requests.
        headers.addAll(session);
        // Multipart forms are sent as multipart and all others url-encoded, following the form's
        // own enctype.
        headers.setContentType("multipart/form-data".equals(form.attr("enctype")) ? MediaType.MULTIPART_FORM_DATA
                : MediaType.APPLICATION_FORM_URLENCODED);
        // The post goes to the form's action attribute, not to the page URL.
        return client.exchange(form.attr("action"), HttpMethod.POST, new HttpEntity<>(data, headers), String.class);
    }

    @Test
    void groupSaveKeepsTheRolesAndSettingsThePageShows() {
        String name = "console-" + RandomStringUtils.randomAlphabetic(8).toLowerCase();
        // Four roles are given so the save can show that all of them survive a change to an
        // unrelated property.
        IUserGroup group = securityManager.saveUserGroup(new UserGroup(name), Set.of("ROLE_UI_USER", "ROLE_SENDER",
                "ROLE_RECEIVER", "ROLE_SUBMITTER").stream().map(securityManager::findRoleByName).collect(Collectors.toSet()));
        String page = "/webui/admin/editUserGroup.html?userGroupUuid=" + group.getUuid();

        // Only the upload limit changes; every other field goes back as the page showed it.
        ResponseEntity<String> saved = submit(form(page, "frmUserGroup"),
                Map.of("properties[dravanix.web.upload.filesize.max]", "1234"));

        // A 302 to the group list marks a successful save.
        assertThat(saved.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(saved.getHeaders().getLocation()).hasPath("/webui/admin/listUserGroups.html");
        assertThat(userGroupManager.findUserGroupByUuid(group.getUuid()).getRoles()).extracting(IRole::getName)
                .contains("ROLE_UI_USER", "ROLE_SENDER", "ROLE_RECEIVER", "ROLE_SUBMITTER");
        // Reopening the page shows 1234, so the value was stored and is rendered back.
        assertThat(form(page, "frmUserGroup").select("input[name='properties[dravanix.web.upload.filesize.max]']").val())
                .isEqualTo("1234");
    }

    @Test
    void groupSaveWithAnExpiryThatIsNoNumberGivesTheFieldError() {
        String name = "console-" + RandomStringUtils.randomAlphabetic(8).toLowerCase();
        IUserGroup group = securityManager.saveUserGroup(new UserGroup(name),
                Set.of(securityManager.findRoleByName("ROLE_RECEIVER")));

        // Cleanup is enabled together with a non-numeric expiry.
        ResponseEntity<String> answer = submit(form("/webui/admin/editUserGroup.html?userGroupUuid=" + group.getUuid(),
                "frmUserGroup"), Map.of("properties[dravanix.delivery.cleanup.enabled]", "true",
                "properties[dravanix.delivery.cleanup.expiration.max]", "abc"));

        // A failed save answers 200 with the re-rendered form and the message instead of
        // redirecting.
        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(answer.getBody()).contains("The value is not valid.");
    }

    @Test
    void userSaveTakesTheGroupsChosenOnThePage() {
        String name = "console-" + RandomStringUtils.randomAlphabetic(8).toLowerCase();
        securityManager.saveUserGroup(new UserGroup(name), Set.of(securityManager.findRoleByName("ROLE_RECEIVER")));
        String user = createLoginUser("edited", "GROUP_GUEST").getUuid();

        // Posting groups with only the new group removes GROUP_GUEST, which the page had checked.
        ResponseEntity<String> saved = submit(form("/webui/admin/createOrEditUser.html?userUuid=" + user, "frmUser"),
                Map.of("groups", name));

        assertThat(saved.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        // containsExactly proves GROUP_GUEST is gone and no other group was added.
        assertThat(userManager.findUserByUuid(user).getGroups()).extracting(IUserGroup::getName).containsExactly(name);
    }

    @Test
    void userSaveKeepsAFixedGroupThePageDoesNotOffer() {
        String user = createLoginUser("admin", "GROUP_GUEST", "GROUP_ROOT").getUuid();

        // Only the company changes; every other field is posted as the page showed it.
        ResponseEntity<String> saved = submit(form("/webui/admin/createOrEditUser.html?userUuid=" + user, "frmUser"),
                Map.of("company", "Renamed Ltd"));

        assertThat(saved.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(saved.getHeaders().getLocation()).hasPath("/webui/admin/listUsers.html");
        assertThat(userManager.findUserByUuid(user).getCompany()).isEqualTo("Renamed Ltd");
        // GROUP_ROOT is still there after a post that carried only what the page showed.
        assertThat(userManager.findUserByUuid(user).getGroups()).extracting(IUserGroup::getName).contains("GROUP_ROOT");
    }

    @Test
    void badNumberGivesTheFieldError() {
        FormElement form = form("/webui/admin/configForm.html?editGroup=config.group.notifications", "configForm");

        // The expected message names the field through data-field and repeats the rejected value
        // abc.
        ResponseEntity<String> answer = submit(form, Map.of("values[dravanix.email.smtp.port]", "abc"));

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(answer.getBody()).contains("data-field=\"values[dravanix.email.smtp.port]\">The value abc is not valid.");
    }

    @Test
    void baseSettingsSaveKeepsEnglish() {
        FormElement form = form("/webui/admin/configForm.html?editGroup=config.group.baseSettings", "configForm");
        // EN must be the selected option, so the unchanged post sends EN back.
        assertThat(form.select("select[name='values[dravanix.notification.template.email.language]'] option[selected]").val())
                .isEqualTo("EN");

        // An unchanged post must save and keep EN.
        assertThat(submit(form, Map.of()).getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(configManager.findValueString("dravanix.notification.template.email.language")).isEqualTo("EN");
    }

    @Test
    void ldapGroupSaves() {
        FormElement form = form("/webui/admin/configForm.html?editGroup=config.group.ldap", "configForm");

        // The LDAP page, posted unchanged, must save as it stands and redirect to the
        // configuration list.
        ResponseEntity<String> saved = submit(form, Map.of());

        assertThat(saved.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(saved.getHeaders().getLocation()).hasPath("/webui/admin/listConfig.html");
    }
}
