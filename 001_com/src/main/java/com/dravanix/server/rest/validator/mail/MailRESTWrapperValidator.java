/*
 * Refuses a mail wrapper when any recipient address it checks is empty or unknown to the user
 * repository. validate unwraps the mail, collects the addresses into a set and tests each one. It
 * adds a single global error at the first failure.
 */
package com.dravanix.server.rest.validator.mail;

import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.wrapper.DRAVANIXMailWrapper;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.SmartValidator;

/**
 * Validates if the recipients of a new mail to send exist in the system.
 */
@Component
public class MailRESTWrapperValidator implements SmartValidator {

    private IUserRepository userRepository;
    protected static final String DEFAULT_MESSAGE_MAIL_INVALID_RECIPIENT = "Mail to register contains invalid "
            + "recipients.";

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Null-tolerant addAll: a null source collection is skipped instead of added.
     */
    protected <T> void addAll(final Collection<T> addTo, final Collection<T> addFrom) {

        if (addFrom != null) {

            addTo.addAll(addFrom);
        }
    }

    /**
     * The HashSet collapses repeated addresses, so each one is looked up only once. A mail with no
     * such recipients gives an empty set, which verifyRecipients accepts.
     */
    protected Set<String> gatherAllRecipientsFromMail(final DRAVANIXMail mail) {

        HashSet<String> allRecipients = new HashSet<>();
        // only the BCC recipients are checked
        addAll(allRecipients, mail.getBccRecipients());
        return allRecipients;

    }

    @Override
    public boolean supports(final Class<?> clazz) {
        return MailRESTWrapper.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(final Object target, final Errors errors, final Object... validationHints) {
        DRAVANIXMailWrapper mailWrapper = (DRAVANIXMailWrapper) target;
        DRAVANIXMail mail = mailWrapper.getMail();
        if (!verifyRecipients(mail)) {

            errors.reject("dravanix.error.validation.mail.invalid.recipient", DEFAULT_MESSAGE_MAIL_INVALID_RECIPIENT);
        }
    }

    @Override
    public void validate(final Object target, final Errors errors) {
        // The hints are never read, so this form behaves the same as the hinted one.
        this.validate(target, errors, (Object) null);
    }

    protected boolean verifyRecipient(final String emailAddressFromRecipient) {

        return StringUtils.isNotEmpty(emailAddressFromRecipient)
                && userRepository.existsByAddress(emailAddressFromRecipient.toLowerCase());
    }

    protected boolean verifyRecipients(final DRAVANIXMail mail) {

        for (String recipient : gatherAllRecipientsFromMail(mail)) {

            if (!verifyRecipient(recipient)) {
                return false;
            }
        }
        return true;
    }
}
