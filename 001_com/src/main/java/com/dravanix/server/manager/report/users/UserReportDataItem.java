/*
 * Holds one user's row for the users report: identity, dates, flags, language, four storage
 * figures and a comma-joined group list, and turns the raw values into display forms. The IUser
 * constructor fills every field from the user except the storage figures, which it sets to zero.
 */
package com.dravanix.server.manager.report.users;

import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.util.FileUtil;

import java.util.Date;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Equality and hash code cover every field, so two items built from identical user data compare
 * equal.
 */
@EqualsAndHashCode
@AllArgsConstructor
public class UserReportDataItem {
    @Getter
    private final String username;
    @Getter
    private final String userEmail;
    /**
     * Epoch milliseconds; 0 means no value, and the getter then returns null instead of a 1970
     * date.
     */
    private final long createdDate;
    private final long currentLoginDate;
    private final boolean ldapUser;
    private final boolean samlUser;
    @Getter
    private final boolean enabled;
    @Getter
    private final String language;
    private final long spaceUsedByCompleteFiles;
    private final long spaceUsedByAuthorizedNotYetTransferredUploads;
    private final long spaceUsedByInProgressUploads;
    private final long spaceUsedInSecuRooms;
    @Getter
    private final String userGroups;

    /**
     * Group names are joined with ", " in stream order, so groups A and B give "A, B"; a user with
     * no groups gives an empty string.
     */
    public UserReportDataItem(IUser user) {
        this(user.getUsername(),
                user.getEmail(),
                user.getCreatedDate(),
                user.getCurrentLoginDate(),
                user.isLdapUser(),
                user.isSamlUser(),
                user.isEnabled(),
                user.getLanguage(),
                // storage usage is not filled in for this report
                0,
                0,
                0,
                0,
                String.join(", ", user.getGroups().stream().map(IUserGroup::getName).collect(Collectors.joining(", ")))
        );
    }

    public String getAddress() {
        return userEmail;
    }

    public Date getCreatedDate() {
        return createdDate == 0 ? null : new Date(createdDate);
    }

    public Date getCurrentLoginDate() {
        return currentLoginDate == 0 ? null : new Date(currentLoginDate);
    }

    /**
     * Sums the four storage figures before formatting; for items built by the IUser constructor
     * all four are zero.
     */
    public String getCurrentStorageUsageAsString() {
        return FileUtil.bytesToString(spaceUsedByAuthorizedNotYetTransferredUploads
                + spaceUsedByInProgressUploads
                + spaceUsedInSecuRooms
                + spaceUsedByCompleteFiles);
    }

    /**
     * SAML is checked first, so a user flagged as both SAML and LDAP reports "SAML"; with neither
     * flag the result is "DB".
     */
    public String getIdentityProvider() {
        return samlUser ? "SAML" : (ldapUser ? "LDAP" : "DB");
    }
}
