/*
 * Immutable bundle of the five parts of an info section: a title, a body, a learn-more text, an
 * image link and a target link. Instances come only from from, which forwards to the private
 * constructor.
 */
package com.dravanix.notification.domain.template.model;

import lombok.NonNull;
import lombok.Value;

@Value
public class InfoSectionData {

            @NonNull TextField infoTitle;
            @NonNull TextField infoBody;
            @NonNull TextField infoBodyLearnMore;
            @NonNull HttpReference infoImageReference;
            @NonNull HttpReference infoReference;

    /**
     * Each parameter carries Lombok's null check, so every field is non-null once an instance
     * exists; a null throws NullPointerException before any assignment.
     */
    private InfoSectionData(@NonNull final TextField infoTitle, @NonNull final TextField infoBody,
                            @NonNull final TextField infoBodyLearnMore, @NonNull final HttpReference infoImageReference,
                            @NonNull final HttpReference infoReference) {
        this.infoTitle = infoTitle;
        this.infoBody = infoBody;
        this.infoBodyLearnMore = infoBodyLearnMore;
        this.infoImageReference = infoImageReference;
        this.infoReference = infoReference;
    }

    public static InfoSectionData from(final TextField infoTitle, final TextField infoBody,
                                       final TextField infoBodyLearnMore, final HttpReference infoImageReference,
                                       final HttpReference infoReference) {
        return new InfoSectionData(infoTitle, infoBody, infoBodyLearnMore, infoImageReference, infoReference);
    }
}
