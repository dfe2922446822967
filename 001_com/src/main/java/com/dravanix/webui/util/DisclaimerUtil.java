/*
 * Hashes disclaimer text so that two texts differing only in line feeds produce the same value.
 * The nested bean carries the text together with the acceptance flag, remote address and a license
 * flag. Both static methods end in createDisclaimerAcceptHash, which reads only the text from the
 * bean.
 */
package com.dravanix.webui.util;

import com.dravanix.util.HashUtil;
import com.dravanix.util.StringUtil;

import java.io.Serial;
import java.io.Serializable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Common functions regarding disclaimers.
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DisclaimerUtil
{
    /**
     * Lombok builds equals, hashCode and toString from all four fields, so beans with the same
     * text but a different flag or address are unequal.
     */
    @EqualsAndHashCode
    @ToString
    public static class DisclaimerAcceptBean implements Serializable
    {
        @Serial
        private static final long serialVersionUID = 2246580355867078333L;
        @Getter
        @Setter
        private boolean disclaimerAccepted;
        @Getter
        @Setter
        private String disclaimerText;
        @Getter
        @Setter
        private String remoteAddress;
        /**
         * Explicitly false, which matches the Java default for a boolean field.
         */
        @Getter
        @Setter
        private boolean licenseDisclaimer = false;
    }

    /**
     * Only the text feeds the MD5 digest; the acceptance flag, address and license flag have no
     * effect on the result.
     */
    public static String createDisclaimerAcceptHash(final DisclaimerAcceptBean disclaimerBean)
    {
        return HashUtil.createMD5(
                StringUtil.removeLineFeed(disclaimerBean.getDisclaimerText()));
    }

    /**
     * @param disclaimerText
     *            The text
     * @return The 'hash' of the disclaimer text. Note: Linefeed will be removed.
     */
    public static String createDisclaimerHash(final String disclaimerText)
    {
        // Wraps the bare text in a new bean, so both entry points share one hashing path and give
        // equal results for equal text.
        final DisclaimerAcceptBean disclaimerAcceptBean = new DisclaimerAcceptBean();
        disclaimerAcceptBean.setDisclaimerText(disclaimerText);
        return createDisclaimerAcceptHash(disclaimerAcceptBean);
    }
}
