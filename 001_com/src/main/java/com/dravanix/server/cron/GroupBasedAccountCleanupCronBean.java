/*
 * Overrides doExecute of its base class and walks every group the user group manager returns. For
 * each group whose setting is on, it collects the members' UUIDs from the user repository and
 * passes each UUID, with the group, to the cleanup manager. All four collaborators arrive by
 * setter injection and must be set before the first run. DisallowConcurrentExecution keeps two
 * runs of the same job detail from overlapping.
 */
package com.dravanix.server.cron;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.cleanup.IAccountCleanupManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Cron job of the group based account cleanup: for every user group with
 * "dravanix.account.cleanup.group.enabled", each member is handed to the account cleanup manager,
 * which reminds, disables or deletes inactive accounts in a transaction of its own. A member of
 * several such groups is handled once per group.
 */
@Component
@DisallowConcurrentExecution
@Log4j2
public class GroupBasedAccountCleanupCronBean extends AbstractExecuteCronBean {

    private IUserGroupManager userGroupManager;

    private IUserRepository userRepository;

    private IAccountCleanupManager accountCleanupManager;

    private IConfigManager configManager;

    @Override
    public void doExecute() {
        for (final IUserGroup group : userGroupManager.findAllGroupsOrderedByRank()) {
            // Only an exact Boolean.TRUE enables a group, so null, false or a value of another
            // type, such as the string "true", skips it.
            if (!Boolean.TRUE.equals(configManager.findValueOnPropertyProvider("dravanix.account.cleanup.group.enabled", group))) {
                continue;
            }
            // The UUIDs are collected into an unmodifiable list before any cleanup starts, so
            // changes the manager makes to users do not alter the list being walked.
            final List<String> memberUuids = userRepository.findAllByGroupsNameEquals(group.getName()).stream()
                    .map(IUUIDAware::getUuid)
                    .toList();
            log.info("Account cleanup: checking {} members of group [{}]", memberUuids.size(), group.getName());

            for (final String userUuid : memberUuids) {
                // Every Exception is caught per user, so one failing account is logged and the
                // loop goes on with the next member and the remaining groups.
                try {
                    accountCleanupManager.handleCleanupForUserAndGroup(userUuid, group);
                } catch (final Exception e) {
                    log.error("Account cleanup of user [{}] in group [{}] failed", userUuid, group.getName(), e);
                }
            }
        }
    }

    /**
     * The qualifiers bind the beans named userGroupManager and configManager; the repository and
     * the cleanup manager are injected by type.
     */
    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") final IUserGroupManager userGroupManager) {
        this.userGroupManager = userGroupManager;
    }

    @Autowired
    public void setUserRepository(final IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Autowired
    public void setAccountCleanupManager(final IAccountCleanupManager accountCleanupManager) {
        this.accountCleanupManager = accountCleanupManager;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
        this.configManager = configManager;
    }
}
