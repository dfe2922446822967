/*
 * Checks that a recipient wrapper names at least one target; a recipient with neither a user nor a
 * group gets a field error on recipient.
 */
package com.dravanix.server.rest.validator.secuform;

import com.dravanix.dto.rest.wrapper.RecipientRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuFormRecipient;

import lombok.NonNull;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Verifies that a recipient object of a {@link RecipientRESTWrapper} names a user or a group.
 *
 * @see Validator
 */
@Component
public class SecuFormRecipientValidator implements Validator {

    @Override
    public boolean supports(final @NonNull Class<?> clazz) {
        return RecipientRESTWrapper.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(@NonNull final Object target, @NonNull final Errors errors) {

        // The wrapped recipient is dereferenced directly, so the wrapper must hold one.
        DRAVANIXSecuFormRecipient recipient = ((RecipientRESTWrapper) target).getRecipient();

        // Either a user or a group alone is enough, and having both set also passes; only both
        // null is refused.
        if (recipient.getUser() == null && recipient.getGroup() == null) {
            errors.rejectValue("recipient", "noRecipientGivenError");
        }
    }
}
