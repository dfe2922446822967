package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.report.users.UserReportDataItem;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.persistence.user.IUserRepository;

/**
 * The users report (admin). Its data source asks the security manager for the groups that the logged-in
 * administrator may not see, so the report itself cannot be built before a login; the rows it reads are: the users
 * whose address holds the filter, without those in hidden groups, with their groups and identity provider.
 */
class UsersReportTest extends AbstractReportTest {

    @Autowired
    private IUserRepository userRepository;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Test
    void rowsMatchTheAddressFilterAndLeaveOutHiddenGroups() {
        String token = unique("usersreport");
        IUser visible = userManager.createUser("visible-" + token + "@reports.example.com");
        IUser hidden = userManager.createUser("hidden-" + token + "@reports.example.com");
        userManager.createUser(unique("other") + "@reports.example.com");
        IUserGroup group = userGroupManager.createGroup(unique("Board"), false, false);
        inTransaction(() -> {
            IUser managed = userManager.findUserByUuid(hidden.getUuid());
            userManager.addUserToUserGroup(group, managed);
            userManager.saveUser(managed);
        });

        var all = userRepository.findAllByAddressContains(token, Set.of(), Set.of(), Pageable.ofSize(10)).getContent();
        var withoutHidden = userRepository.findAllByAddressContains(token, Set.of(group), Set.of(), Pageable.ofSize(10))
                .getContent();
        var onlyRestricted = userRepository.findAllByAddressContains(token, Set.of(), Set.of(group),
                Pageable.ofSize(10)).getContent();

        assertThat(all).extracting(UserReportDataItem::getAddress).containsExactlyInAnyOrder(visible.getEmail(),
                hidden.getEmail());
        assertThat(all).filteredOn(row -> row.getAddress().equals(hidden.getEmail())).singleElement()
                .satisfies(row -> {
                    assertThat(row.getUserGroups()).contains(group.getName());
                    assertThat(row.getIdentityProvider()).isEqualTo("DB");
                });
        assertThat(withoutHidden).extracting(UserReportDataItem::getAddress).containsExactly(visible.getEmail());
        assertThat(onlyRestricted).extracting(UserReportDataItem::getAddress).containsExactly(hidden.getEmail());
    }
}
