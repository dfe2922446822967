/*
 * Decides whether a delivery needs a download disclaimer to be accepted. This applies only when
 * the delivery has a sender whose UUID differs from the logged-in user's, the feature is enabled,
 * the subject starts with a configured comma-separated prefix, and the delivery has no disclaimer
 * information stored yet.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.model.IDelivery;
import com.dravanix.model.ISender;
import com.dravanix.model.IUser;
import com.dravanix.util.Assert;

import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Setter
@Service
public class DownloadDisclaimerService {

    /**
     * Both fields are injected from properties and can also be set through the Lombok setter.
     */
    @Value("${dravanix.disclaimer.download.enabled}")
    private boolean disclaimerEnabled;

    @Value("${dravanix.disclaimer.download.subject.prefixes}")
    private String disclaimerPrefix;

    public boolean isDisclaimerAcceptanceRequiredForDelivery(IDelivery delivery, IUser loggedInUser) {
        Assert.notNull(loggedInUser, "The logged-in user must not be null");
        Assert.notNull(delivery, "The delivery must not be null");

        if (!isLoggedInUserTheSender(loggedInUser, delivery.getSender())) {
            return false;
        }

        if (isDisclaimerHandlingRequired(delivery.getMessage().getSubject())) {
            // Once a prefix matches, acceptance is required only while the stored disclaimer
            // information is null or empty.
            return StringUtils.isEmpty(delivery.getDisclaimerInformation());
        }

        return false;
    }

    private static boolean isLoggedInUserTheSender(IUser loggedInUser, ISender clientUser) {
        return clientUser != null && !StringUtils.equals(loggedInUser.getUuid(), clientUser.getUuid());
    }

    private boolean isDisclaimerHandlingRequired(String deliverySubject) {
        if (!disclaimerEnabled) {
            return false;
        }

        // A prefix setting of "A, B" splits into "A" and " B", and each part is trimmed before
        // matching, so a subject of "  B-17 " is trimmed to "B-17" and matches the second.
        final String[] prefixes = StringUtils.defaultIfEmpty(disclaimerPrefix, "").split(",");
        final String subject = StringUtils.defaultIfEmpty(deliverySubject, "").trim();

        for (String prefix : prefixes) {
            if (subject.startsWith(StringUtils.trim(prefix))) {
                return true;
            }
        }

        // without any prefixes every subject requires the disclaimer, otherwise a prefix has to match
        return ArrayUtils.isEmpty(prefixes);
    }
}
