/*
 * Decides whether a directory account is enabled from a numeric flags attribute. Each overload
 * narrows its input and hands it to the next: context to attribute string, string to long, long to
 * a single bit test.
 */
package com.dravanix.server.util;

import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;
import com.dravanix.util.Assert;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.ldap.NoSuchAttributeException;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LDAPUtil {

    public static final String ATTRIBUTE_NAME_USER_ACCOUNT_CONTROL = "userAccountControl";

    /**
     * Bit value tested by the long overload; any other bits in the attribute are ignored.
     */
    private static final int DISABLED_FLAG = 2;

    public static boolean isEnabled(final IProviderContext ctx) {
        return LDAPUtil.isEnabled(ctx, LDAPUtil.ATTRIBUTE_NAME_USER_ACCOUNT_CONTROL);
    }

    public static boolean isEnabled(final IProviderContext ctx, final String attributeNameUserAccountControl) {
        final String stringAttribute = ctx.getStringAttribute(attributeNameUserAccountControl);
        if (StringUtils.isEmpty(stringAttribute)) {
            // A missing or empty attribute is an error, not a default to enabled or disabled.
            throw new NoSuchAttributeException("No attribute with name " + attributeNameUserAccountControl + " could be found in ldap context operations " + ctx);
        }
        return LDAPUtil.isEnabled(stringAttribute);
    }

    public static boolean isEnabled(final String accountControlString) {
        Assert.notNullOrEmpty(accountControlString, "Account control String must not be null or empty.");
        // Surrounding whitespace is tolerated, but non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        final long userAccountControl = Long.parseLong(accountControlString.trim());
        return LDAPUtil.isEnabled(userAccountControl);
    }

    /**
     * For example 514 & 2 is 2, so the account counts as disabled, while 512 & 2 is 0, so it
     * counts as enabled.
     */
    public static boolean isEnabled(final long accountControl) {
        // bitwise AND with DISABLED_FLAG
        return (accountControl & DISABLED_FLAG) != DISABLED_FLAG;
    }

}
