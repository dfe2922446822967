/*
 * Checks a mail forward request: the recipient list must be present and each address in it must
 * pass the shared email check. Errors go straight on the "recipients" field of the given object,
 * without nesting.
 */
package com.dravanix.server.rest.validator.command;

import com.dravanix.model.rest.DRAVANIXMailForward;
import com.dravanix.util.ValidationUtil;

import java.util.List;

import lombok.NoArgsConstructor;

import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
@NoArgsConstructor
public class MailForwardRESTValidator implements Validator {

    @Override
    public boolean supports(@NonNull Class<?> clazz) {
        return DRAVANIXMailForward.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(@NonNull Object target, @NonNull Errors errors) {

        // The object is the command itself; the wrapper validator pushes the "command" path before
        // calling in.
        DRAVANIXMailForward mailForward = (DRAVANIXMailForward) target;

        final List<String> recipients = mailForward.getRecipients();

        // Null gets one error; an empty list passes.
        if (recipients == null) {
            errors.rejectValue("recipients", "One or more recipients must be specified");
        } else {
            // Each invalid address adds its own error, all under the "recipients" field rather
            // than an indexed path.
            for (String email : recipients) {
                // Duplicate invalid addresses add duplicate errors.
                if (!ValidationUtil.isEmailValid(email))
                    errors.rejectValue("recipients", email + " is invalid");
            }
        }
    }
}
