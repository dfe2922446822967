/*
 * Grants access to a process ticket only to the user the ticket belongs to. The ticket UUID is
 * extracted from the argument as an IProcessTicket and loaded through the repository, which is
 * injected by setter.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("processTicketPermissionChecker")
public class ProcessTicketPermissionChecker extends BasePermissionChecker {

  private IProcessTicketRepository processTicketRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {
    String processTicketUuid = extractUuidFromArgument(argument, getArgumentType());

    // A missing UUID or an unknown ticket denies access.
    if (processTicketUuid == null) {
      return false;
    }

    IProcessTicket ticket = processTicketRepository.findByUuid(processTicketUuid);
    if (ticket == null) {
      return false;
    }

    // Ownership means the ticket's user UUID equals the logged-in user's UUID.
    return ticket.getUserUuid().equals(loggedInUser.getUuid());
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return IProcessTicket.class;
  }

  @Autowired
  public void setProcessTicketRepository(IProcessTicketRepository processTicketRepository) {
    this.processTicketRepository = processTicketRepository;
  }

}
