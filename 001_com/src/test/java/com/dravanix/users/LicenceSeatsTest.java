/*
 * Checks, against the running application, how saving a user sets its assigned licence type and
 * moves the count of free licences. The free count is read once at the start, and every later
 * expectation is derived from it, so the checks hold whatever number of seats the licence has. The
 * licence type is always read from a user reloaded by UUID through licenceType.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.model.IUser;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Saving a user assigns its licence type: licensed accounts take one of the licence's full seats while there is
 * one free, else a trial seat; guests need none, and a disabled account gives its seat back.
 */
class LicenceSeatsTest extends AbstractApplicationTest {

    private static final int NONE = 0;
    private static final int TRIAL = 1;
    private static final int FULL = 2;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Autowired
    private ILicenseManager licenseManager;

    /**
     * Random lowercase suffix for the email addresses. JUnit makes a new instance per test method
     * by default, so each method gets its own suffix.
     */
    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void licensedAccountsTakeFullSeatsWhileFreeThenTrialSeats() {
        // Everything below assumes a temporary licence; with any other licence the method stops
        // here.
        assertThat(licenseManager.isLicenseTemporary()).isTrue();
        final long freeSeats = licenseManager.getTotalAvailableLicenses();

        final IUser guest = userManager.createUser(tag + ".guest@example.com");
        assertThat(licenceType(guest)).isEqualTo(NONE);
        assertThat(licenseManager.getTotalAvailableLicenses()).isEqualTo(freeSeats);

        // the guest becomes an employee, a licensed account
        final IUser employee = userManager.findUserByUuid(guest.getUuid());
        // Drops the groups the user was created with, so that GROUP_EMPLOYEE alone decides the
        // licence type.
        employee.removeAllGroups();
        userManager.addUserToUserGroup(userGroupManager.findUserGroupByName("GROUP_EMPLOYEE"), employee);
        userManager.saveUser(employee);
        // With seats free the employee takes a full seat, so 3 free gives FULL; with 0 free it
        // gets TRIAL.
        assertThat(licenceType(employee)).isEqualTo(freeSeats > 0 ? FULL : TRIAL);
        // Math.max keeps the expectation at 0 when no seat was free: 3 becomes 2, but 0 stays 0
        // rather than -1.
        assertThat(licenseManager.getTotalAvailableLicenses()).isEqualTo(Math.max(0, freeSeats - 1));

        final IUser second = userManager.createUser(tag + ".second@example.com");
        second.removeAllGroups();
        userManager.addUserToUserGroup(userGroupManager.findUserGroupByName("GROUP_EMPLOYEE"), second);
        userManager.saveUser(second);
        // The second employee's type is only certain with at most one free seat, because the first
        // took the last one or there was none. With two or more free it may get FULL, so nothing
        // is asserted.
        if (freeSeats <= 1) {
            assertThat(licenceType(second)).isEqualTo(TRIAL);
        }

        // disabling gives the seat back
        userManager.disableAccount(userManager.findUserByUuid(employee.getUuid()));
        assertThat(licenceType(employee)).isEqualTo(NONE);
        userManager.disableAccount(userManager.findUserByUuid(second.getUuid()));
        // Once both employees are disabled, every seat they held is back and the count equals the
        // starting value.
        assertThat(licenseManager.getTotalAvailableLicenses()).isEqualTo(freeSeats);
    }

    private int licenceType(final IUser user) {
        // Reloads by UUID so the type comes from the stored user, not from the object the caller
        // holds.
        return userManager.findUserByUuid(user.getUuid()).getAssignedLicenseType();
    }
}
