/*
 * Answers an anonymous lookup of a process ticket by its UUID. It loads the ticket from the
 * repository, then loads its owner by the user UUID stored on the ticket. It builds a flat string
 * map from fixed ticket and user fields plus the ticket's own attributes, and renames every key
 * with the case converter.
 */
package com.dravanix.server.rest.service;

import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.Assert;
import com.dravanix.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Log4j2
@RestController("processTicketApiService")
@RequestMapping("/api/2/processticket")
@AllArgsConstructor
public class ProcessTicketApiService {
    private final IProcessTicketRepository processTicketRepository;
    private final IUserRepository userRepository;

    /**
     * Retrieves information about a process ticket.
     *
     * @param ticketUuid of the process ticket
     * @return map with e.g. additional userinfo and process ticket attributes
     */
    @GetMapping("/{ticketUuid}")
    @PreAuthorize("hasAnyRole('ROLE_ANONYMOUS')")
    public Map<String, String> getProcessTicketWithAttributes(@PathVariable String ticketUuid) {
        // Both null checks below pass the same message, so a missing ticket and a ticket whose
        // user cannot be found are reported alike.
        IProcessTicket pt = processTicketRepository.findByUuid(ticketUuid);
        Assert.notNull(pt, "Process ticket invalid");
        IUser user = userRepository.findByUuid(pt.getUserUuid());
        Assert.notNull(user, "Process ticket invalid");
        Map<String, String> attributes = new HashMap<>();
        attributes.put("uuid", ticketUuid);
        attributes.put("username", user.getUsername());
        // Concatenation with "" turns the timestamp into its decimal text, or into "null" if the
        // getter returns a null object.
        attributes.put("expirationTimestamp", "" + pt.getExpirationTimestamp());
        attributes.put("userState", String.valueOf(user.getState()));

        // Ticket attributes are added last, so an attribute whose key equals a fixed key such as
        // "uuid" replaces that value. The stream below throws if two keys convert to the same name
        // or if any value is null, because Collectors.toMap rejects both.
        attributes.putAll(pt.getProcessTicketAttributes());

        // convert SCREAMING_SNAKE_CASE to camelCase
        return attributes.entrySet().stream()
                .collect(Collectors.toMap(k -> StringUtil.convertScreamingSnakeCaseToCamelCase(k.getKey()), Map.Entry::getValue));
    }

}
