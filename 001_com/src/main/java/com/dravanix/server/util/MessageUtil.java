package com.dravanix.server.util;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;
import com.dravanix.util.LocaleUtil;

import java.text.DateFormat;
import java.util.regex.Matcher;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public final class MessageUtil {

    /**
     * Placeholders are matched case-sensitively. "$_createdDate" is mixed case, while the others
     * are uppercase.
     */
    public static final String VAR_PREFIX = "$_";

    public static final String VAR_DELIVERY_CREATEDDATE = "$_createdDate";

    public static final String VAR_DELIVERY_DOWNLOAD_LINK = "$_DOWNLOAD_LINK";

    public static final String VAR_DELIVERY_SECURITYLEVEL = "$_SECURITY_LEVEL";

    public static final String VAR_RECIPIENT_NAME = "$_NAME";

    public static final String VAR_RECIPIENT_EMAIL = "$_EMAIL";

    /**
     * The delivery and its message must be non-null.
     */
    public static String replaceMessageVars(final IDelivery delivery, final String dravanixBaseUrl) {
        return MessageUtil.replaceMessageVars(delivery.getUuid(), delivery.getMessage().getBody(), delivery.getRecipient(), delivery.getCreatedDate(), delivery.getSecurityLevel(), dravanixBaseUrl);
    }

    /**
     * Replace all variables contained in the given {@code messageBody} with the given variable values. Null variable values for a variable will not replace it.
     *
     * @param deliveryUuid     uuid of a delivery - may be null
     * @param messageBody      message body, may be null
     * @param recipient        recipient, may be null
     * @param createdDate      created date
     * @param securityLevel    security level of delivery
     * @param dravanixBaseUrl     DRAVANIX base URL, may be null
     *
     * @return manipulated {@code messageBody} String
     */
    public static String replaceMessageVars(final String deliveryUuid, final String messageBody, final IRecipient recipient, final Long createdDate,
        final int securityLevel, final String dravanixBaseUrl) {
        // early return
        String replacedMessageBody = messageBody;
        // A null or empty body is returned unchanged.
        if (StringUtils.isEmpty(replacedMessageBody)) {
            return replacedMessageBody;
        }

        // recipient name
        IUser recipientUser = MessageUtil.toUser(recipient);
        // Name and date are only filled in when the recipient is a user. createdDate is read as
        // epoch milliseconds and must be non-null on this path.
        if (recipientUser != null) {
            // The leading backslash makes "$" literal in the pattern. The value is quoted, so
            // "$" or "\" in it are taken literally. A null value leaves
            // the placeholder untouched.
            replacedMessageBody = RegExUtils.replaceAll(replacedMessageBody, "\\" + MessageUtil.VAR_RECIPIENT_NAME,
                recipientUser.getDisplayLabel() == null ? null : Matcher.quoteReplacement(recipientUser.getDisplayLabel()));

            // delivery date
            String localizedDeliveryDate = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtil.getLocalByLanguage(recipientUser.getLanguage())).format(createdDate);
            replacedMessageBody = RegExUtils.replaceAll(replacedMessageBody, "\\" + MessageUtil.VAR_DELIVERY_CREATEDDATE, localizedDeliveryDate);
        }

        // recipient email
        if (recipient != null) {
            replacedMessageBody = RegExUtils.replaceAll(replacedMessageBody, "\\" + MessageUtil.VAR_RECIPIENT_EMAIL,
                recipient.getAddress() == null ? null : Matcher.quoteReplacement(recipient.getAddress()));
        }

        // delivery security level
        final int replacedSecurityLevel = MessageUtil.mapSecurityLevel(securityLevel);
        // For example, level 20 is written as "3".
        replacedMessageBody = RegExUtils.replaceAll(replacedMessageBody, "\\" + MessageUtil.VAR_DELIVERY_SECURITYLEVEL, Integer.toString(replacedSecurityLevel));

        // delivery download link
        replacedMessageBody = RegExUtils.replaceAll(replacedMessageBody, "\\" + MessageUtil.VAR_DELIVERY_DOWNLOAD_LINK, dravanixBaseUrl + "/download/" + deliveryUuid);


        // The download link is always substituted, because concatenation turns a null base URL or
        // uuid into the text "null".
        return replacedMessageBody;
    }

    /**
     * Maps 0, 10, 20 and 30 to 1 through 4. Any other value passes through unchanged, so 5 stays
     * 5.
     */
    private static int mapSecurityLevel(int replacedSecurityLevel) {
        if (replacedSecurityLevel == 0) {
            replacedSecurityLevel = 1;
        }
        else if (replacedSecurityLevel == 10) {
            replacedSecurityLevel = 2;
        }
        else if (replacedSecurityLevel == 20) {
            replacedSecurityLevel = 3;
        }
        else if (replacedSecurityLevel == 30) {
            replacedSecurityLevel = 4;
        }
        return replacedSecurityLevel;
    }

    /**
     * For a recipient that is not a user this returns null, which leaves the name and date
     * placeholders in the text.
     */
    private static IUser toUser(final IRecipient recipient) {
        if (recipient instanceof IUser) {
            return (IUser) recipient;
        }
        return null;
    }

}
