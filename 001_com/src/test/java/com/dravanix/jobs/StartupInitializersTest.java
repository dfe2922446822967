/*
 * Checks the state the startup initializers leave in the running application, and that running
 * them a second time is idempotent. The first test asserts roles, groups and their roles, the two
 * built-in users, the submit box SecuForm template, text templates in three languages and config
 * flags. The second test snapshots roles, groups, users, templates, the submit box template's
 * identity and selected config values, runs StartupInitializerManager again and requires an equal
 * snapshot. Entity reads happen inside inTransaction from AbstractApplicationTest.
 */
package com.dravanix.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IRole;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISecuFormTranslation;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.init.StartupInitializerManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.manager.template.TemplateManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IRoleRepository;
import com.dravanix.server.persistence.user.IUserGroupRepository;
import com.dravanix.server.persistence.user.IUserRepository;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * What the startup initializers leave after the start, and that running them again changes nothing.
 */
class StartupInitializersTest extends AbstractApplicationTest {

    /**
     * Flags that must be true after the start; the snapshot also records them, so a rerun that
     * changed them shows.
     */
    private static final List<String> ONE_TIME_FLAGS_SET = List.of(
            "dravanix.init.allow.access.to.securooms.as.default.on.non.fixed.groups",
            "dravanix.init.adjust.password.policy.template.hint",
            "dravanix.init.adjust.secupass.policy.template.hint",
            "dravanix.init.submitbox.template");

    @Autowired
    private StartupInitializerManager startupInitializerManager;
    @Autowired
    private IConfigManager configManager;
    @Autowired
    private IRoleRepository roleRepository;
    @Autowired
    private IUserGroupRepository userGroupRepository;
    @Autowired
    private IUserRepository userRepository;
    @Autowired
    private TemplateManager templateManager;
    @Autowired
    @Qualifier("secuFormManager")
    private ISecuFormManager secuFormManager;

    @Test
    void startLeavesTheBasicEntitiesTemplatesFlagsAndSubmitBoxTemplate() {
        // The assertions describe the state after the initializers, so they must have finished
        // before anything is read.
        assertThat(startupInitializerManager.isFinished()).isTrue();
        inTransaction(() -> {
            // Each authority must resolve to a role; a missing one is reported by its name.
            assertThat(List.of("ROLE_ROOT", "ROLE_ADMIN", "ROLE_SENDER", "ROLE_RECEIVER", "ROLE_RECEIVER_ANONYMOUS",
                    "ROLE_UI_USER", "ROLE_SUBMITTER", "ROLE_SECUFORMS", "ROLE_ANONYMOUS", "ROLE_USER_ADMIN",
                    "ROLE_SHARES_CAN_CREATE", "ROLE_SHARES_CAN_INVITE", "ROLE_SHARES_CAN_WRITE", "ROLE_SUBMITBOX_OWNER",
                    "ROLE_OUTLOOK", "ROLE_SENDER_EXTERNAL", "ROLE_SECUROOMS_USER", "ROLE_SECUROOMS_CREATOR",
                    "ROLE_SECUROOMS_SHARER", "ROLE_SECUFLOWS_ACCESS"))
                    .allSatisfy(role -> assertThat(roleRepository.findByAuthority(role)).as(role).isNotNull());
            // contains, not containsExactly: each group must have at least the roles of its
            // constant and may have more.
            Map.of("GROUP_ROOT", IUserGroup.ROLES_GROUP_ROOT, "GROUP_ADMIN", IUserGroup.ROLES_GROUP_ADMIN,
                    "GROUP_EMPLOYEE", IUserGroup.ROLES_GROUP_EMPLOYEE, "GROUP_GUEST", IUserGroup.ROLES_GROUP_GUEST,
                    "GROUP_ANONYMOUS", IUserGroup.ROLES_GROUP_ANONYMOUS).forEach((group, roles) ->
                    assertThat(roleNames(userGroupRepository.findByName(group).getRoles())).as(group).contains(roles));

            // The admin user must be a super user and belong to GROUP_ROOT alone; the cast to User
            // is needed for isSuperUser.
            final IUser root = userRepository.findByUsername("admin");
            assertThat(((User) root).isSuperUser()).isTrue();
            assertThat(groupNames(root)).containsExactly("GROUP_ROOT");
            assertThat(groupNames(userRepository.findByUsername("anonymoususer"))).containsExactly("GROUP_ANONYMOUS");

            // The submit box template must have this name, level, two custom fields, and
            // translations for de and fr only.
            final ISecuForm submitBoxTemplate = secuFormManager.getSubmitBoxSecuForm();
            assertThat(submitBoxTemplate.getName()).isEqualTo("SubmitBox-Template");
            assertThat(submitBoxTemplate.getSecurityLevel()).isEqualTo(30);
            assertThat(submitBoxTemplate.getCustomFields()).hasSize(2);
            assertThat(submitBoxTemplate.getTranslations()).extracting(ISecuFormTranslation::getLanguage)
                    .containsExactlyInAnyOrder("de", "fr");
        });

        // Under template type 1 the two disclaimers, and under type 2 the four other names, must
        // each exist in exactly en, de and fr.
        Map.of(1, List.of("DownloadDisclaimer", "LoginDisclaimer"),
                2, List.of("LoginPageInfo", "MaintenanceInfo", "PasswordPolicyHint", "SecupassPolicyHint"))
                .forEach((type, names) -> names.forEach(name ->
                        assertThat(templateManager.findLanguagesByTemplateName(type, name)).as(name)
                                .containsExactlyInAnyOrder("en", "de", "fr")));
        assertThat(ONE_TIME_FLAGS_SET).allSatisfy(flag -> assertThat(configManager.findValueBoolean(flag)).as(flag).isTrue());
        // No setup parameters were given, so the headless setup waits for the next start.
        assertThat(configManager.findValueBoolean("dravanix.init.initial.server.setup")).isFalse();
        // Zero activation time, the same precondition NotificationJobsTest relies on for its trial
        // check.
        assertThat(configManager.findValueLong("dravanix.trial.activationtime")).isZero();
    }

    @Test
    void runningTheInitializersAgainChangesNothing() throws Exception {
        final Map<String, Object> before = snapshot();

        // Runs the initializers again with a null argument, after which they must report finished
        // once more.
        startupInitializerManager.run(null);

        assertThat(startupInitializerManager.isFinished()).isTrue();
        // Map equality compares entry by entry, so an added role or user, changed group roles,
        // template text, submit box template UUID or config value fails.
        assertThat(snapshot()).isEqualTo(before);
    }

    /**
     * Counts suffice for roles and users, since a rerun that duplicated them would add rows;
     * groups and templates are compared by content, so a rerun that rewrote a template's text
     * shows.
     */
    private Map<String, Object> snapshot() {
        return inTransaction(() -> {
            final Map<String, Object> snapshot = new LinkedHashMap<>();
            snapshot.put("roles", roleRepository.count());
            snapshot.put("groups", userGroupRepository.findAll().stream()
                    .collect(Collectors.toMap(IUserGroup::getName, group -> roleNames(group.getRoles()))));
            snapshot.put("users", userRepository.count());
            snapshot.put("templates", templateManager.findAllTemplates().stream()
                    .map(t -> t.getTemplateType() + "/" + t.getTemplateName() + "/" + t.getLanguage() + "/" + t.getContent())
                    .collect(Collectors.toSet()));
            // The UUID rather than the name, so a rerun that replaced the template with a new one
            // of the same name shows.
            snapshot.put("submitBoxTemplate", ((SecuForm) secuFormManager.getSubmitBoxSecuForm()).getUuid());
            for (String key : ONE_TIME_FLAGS_SET) {
                snapshot.put(key, configManager.findValue(key));
            }
            // Values here go through describe, since they may be arrays.
            for (String key : List.of("dravanix.init.initial.server.setup", "dravanix.init.add.module.roles.executed",
                    "dravanix.trial.activationtime", "dravanix.installation.id", "dravanix.signUp.default.group")) {
                snapshot.put(key, describe(configManager.findValue(key)));
            }
            return snapshot;
        });
    }

    /**
     * Arrays compare by identity in equals, so two reads of the same array value would differ;
     * List.of compares element by element, and other values are returned unchanged.
     */
    private static Object describe(Serializable value) {
        return value instanceof Object[] array ? List.of(array) : value;
    }

    /**
     * A set, so the order of the role collection does not matter when snapshots are compared.
     */
    private static Set<String> roleNames(Set<IRole> roles) {
        return roles.stream().map(IRole::getName).collect(Collectors.toSet());
    }

    /**
     * A list in the group collection's order; containsExactly on it checks membership in that one
     * group alone.
     */
    private static List<String> groupNames(IUser user) {
        return user.getGroups().stream().map(IUserGroup::getName).toList();
    }
}
