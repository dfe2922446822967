/*
 * Sends a two-factor code through an SMTP-to-SMS setup by reading a subject and a recipient
 * template from configuration. Both must be non-empty, and at least one must contain the {phone}
 * placeholder. The placeholder in both templates is then replaced with the target number, and the
 * results are passed with the code and user to the TFA notification service.
 */
package com.dravanix.server.twofactorauthentication;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.TfaNotificationService;
import com.dravanix.server.manager.notification.exception.TfaRuntimeException;
import com.dravanix.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Log4j2
@Component
@AllArgsConstructor
public class NotificationSender implements SendingBehaviour {

    private final TfaNotificationService tfaNotificationService;
    private final IConfigManager configManager;

    private static final String PHONE_PLACEHOLDER = "{phone}";
    /**
     * The backslash escapes the opening brace so it is matched literally, and the surrounding .*
     * lets the pattern match any string that contains {phone}.
     */
    private static final Pattern PATTERN = Pattern.compile(".*\\" + PHONE_PLACEHOLDER + ".*");


    @Override public void send(String toUserAddress, String text, String code, IUser user) {

        log.info("Sending authentication code via smtp to user '{}'", toUserAddress);

        // subject from config by the key "dravanix.tfa.email.subject"
        final String subject = configManager.findValueString("dravanix.tfa.email.subject");
        Assert.notNullOrEmpty(subject, "Mandatory property 'dravanix.tfa.email.subject' not set up properly. "
            + "Please review settings for SMTP-to-SMS configuration.");

        // "to" from config by the key "dravanix.tfa.email.to"
        final String to = configManager.findValueString("dravanix.tfa.email.to");
        Assert.notNullOrEmpty(to, "Mandatory property 'dravanix.tfa.email.to' not set up properly. "
            + "Please review settings for SMTP-to-SMS configuration.");
        final Matcher subjectMatcher = PATTERN.matcher(subject);
        final Matcher toMatcher = PATTERN.matcher(to);
        // Sending is refused only when neither template holds the placeholder. If only the
        // recipient has it, sending goes ahead, even though the error text mentions just the
        // subject.
        if (!subjectMatcher.find(0) && !toMatcher.find(0)) {
            log.error("Cannot send Email 2FA Code Notification. Subject does not match necessary syntax {}.", subject);
            throw new TfaRuntimeException("2FA Code notification could not be sent because email subject '" + subject + "' does not match necessary pattern: " + PATTERN);
        }
        final String subjectWithPhone = subject.replace(PHONE_PLACEHOLDER, toUserAddress);
        // Every plus sign in the recipient is removed after substitution, so +4915112345678
        // becomes 4915112345678 in the address while the subject keeps the plus.
        final String toWithPhone = to.replace(PHONE_PLACEHOLDER, toUserAddress)
                                     .replace("+", "");
        tfaNotificationService.sendTFANotification(code, subjectWithPhone, toWithPhone, user);
    }

}
