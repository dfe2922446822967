/*
 * Dozer custom converter that turns a SecuForm recipient into its E2E-enabled flag by asking the
 * injected ISecuFormManager, which Spring must set before convert runs.
 */
package com.dravanix.server.dto.dozer;

import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.github.dozermapper.core.CustomConverter;
import com.github.dozermapper.core.MappingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Dozer converter which converts a SecuForm-recipient into a boolean (E2E)
 */
@Component
public class CustomE2eRecipientConverter implements CustomConverter {
    private ISecuFormManager secuFormManager;


    @Override
    public Object convert(Object targetValue, Object sourceValue, Class<?> targetClass, Class<?> sourceClass) {
        if (sourceValue instanceof ISecuFormRecipient sfRecipient) {
            // targetValue is ignored, so the result depends only on the recipient.
            return secuFormManager.isRecipientE2eEnabled(sfRecipient);
        } else if (sourceValue != null) {
            // Any non-null value that is not an ISecuFormRecipient fails the whole mapping.
            throw new MappingException("CustomE2eRecipientConverter was provided with incorrect input. Arguments passed in were: " + targetClass + " and " + sourceClass);
        }

        // A null source maps to null, not to false.
        return null;
    }

    /******************** Getter and setter ********************/


    @Autowired
    public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
        this.secuFormManager = secuFormManager;
    }
}
