/*
 * Describes a mail forward as a recipient list plus a notification-suppression flag, with
 * Lombok-generated accessors.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXMailForward;

import java.util.List;

@lombok.Getter
@lombok.Setter
@lombok.ToString
@lombok.NoArgsConstructor
@lombok.EqualsAndHashCode
public class MailForwardREST implements DRAVANIXMailForward {

    /**
     * Null until setRecipients is called, since only the no-args constructor exists.
     */
    private List<String> recipients;
    private boolean suppressNotification;
}
