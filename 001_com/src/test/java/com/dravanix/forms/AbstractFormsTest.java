package com.dravanix.forms;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.server.cron.ReviewCronBean;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.submit.ISubmitManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.session.FindByIndexNameSessionRepository;

/**
 * Shared set-up of the forms and submit box tests: owners of submit boxes built through the program's managers,
 * the captcha a person would read off the image, and the mails the server queued.
 */
abstract class AbstractFormsTest extends AbstractApplicationTest {

    private static final String BASE_URL = "dravanix.base.url";

    @Autowired
    protected ISecurityManager securityManager;
    @Autowired
    protected IUserManager userManager;
    @Autowired
    protected IUserGroupManager userGroupManager;
    @Autowired
    protected ISubmitManager submitManager;
    @Autowired
    protected IConfigManager configManager;
    @Autowired
    protected IEmailNotificationRepository emailNotificationRepository;
    @Autowired
    private FindByIndexNameSessionRepository<? extends org.springframework.session.Session> sessionRepository;
    @Autowired
    private ReviewCronBean reviewCronBean;

    protected final String tag = "forms" + UUID.randomUUID().toString().substring(0, 8);

    /**
     * A user of a group of its own with the given roles and group settings.
     */
    protected IUser member(String name, Map<String, Serializable> groupSettings, String... roleNames) {
        Set<IRole> roles = Arrays.stream(roleNames).map(securityManager::findRoleByName)
                .collect(Collectors.toCollection(HashSet::new));
        IUserGroup group = securityManager.saveUserGroup(new UserGroup(tag + "-" + name), roles);
        if (!groupSettings.isEmpty()) {
            configManager.saveValues(groupSettings, userGroupManager.findUserGroupByUuid(group.getUuid()));
        }
        IUser user = userManager.createUser(tag + "." + name + "@example.com");
        user.removeAllGroups();
        userManager.addUserToUserGroup(userGroupManager.findUserGroupByUuid(group.getUuid()), user);
        return userManager.saveUser(user);
    }

    /**
     * An owner of a submit box, which the owner switched on through the submit manager (job 29).
     */
    protected IUser boxOwner(String name, Map<String, Serializable> groupSettings) throws Exception {
        IUser owner = member(name, groupSettings, "ROLE_UI_USER", "ROLE_SUBMITBOX_OWNER");
        submitManager.updateSubmitbox(new SubmitBoxDTO(owner, owner.getDefaultSubmitBox().getName()), owner.getUuid());
        return userManager.findUserByUuid(owner.getUuid());
    }

    /**
     * Loads a captcha image in a fresh session, as its first request, and returns the text the image shows.
     */
    protected String readCaptcha(Session session) {
        ResponseEntity<byte[]> image = session.exchange(HttpMethod.GET, "/kaptcha.jpg", null, byte[].class);
        String sessionCookie = image.getHeaders().get(HttpHeaders.SET_COOKIE).stream()
                .filter(cookie -> cookie.startsWith("JSESSIONID=")).findFirst().orElseThrow();
        String sessionId = new String(Base64.getDecoder().decode(StringUtils.substringBetween(sessionCookie, "JSESSIONID=", ";")),
                StandardCharsets.UTF_8);
        return sessionRepository.findById(sessionId).getAttribute("KAPTCHA_SESSION_KEY");
    }

    /**
     * Registers the mail of a submission (POST /api/2/mail) in the submitter's ticket session and sends it, as the
     * form's client does; then the review job hands the reviewed share on.
     */
    @SuppressWarnings("unchecked")
    protected void submitAndReview(Session session, Map<String, Object> mail) {
        String shareUuid = (String) ((Map<String, Object>) session.post("/api/2/mail", Map.of("mail", mail), Map.class)
                .getBody().get("mail")).get("uuid");
        assertThat(session.post("/api/2/mail/" + shareUuid + "/send", null, String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        reviewCronBean.doExecute();
    }

    protected List<IEmailNotification> mailsTo(String address) {
        return emailNotificationRepository.findAll().stream()
                .filter(notification -> address.equalsIgnoreCase(notification.getToAddress()))
                .map(IEmailNotification.class::cast).toList();
    }

    /**
     * The server's base URL that links in mails start with (the test settings give it, as the setup wizard does).
     */
    protected String baseUrl() {
        return configManager.findValueString(BASE_URL);
    }
}
