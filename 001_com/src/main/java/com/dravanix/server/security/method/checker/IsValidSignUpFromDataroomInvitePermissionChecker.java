/*
 * Decides whether a sign-up request that carries a dataroom invite may proceed. The argument must
 * be a dataroom invite wrapper. It is read both as an address wrapper, whose address picks an
 * existing user, and as an invite wrapper, whose process ticket UUID and dataroom id are checked
 * against the stored ticket. Any null value or unknown record denies.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IProcessTicket;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXAddress;
import com.dravanix.model.rest.DRAVANIXDataroomInvite;
import com.dravanix.model.rest.wrapper.DRAVANIXAddressWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXDataroomInviteWrapper;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Log4j2
@Component
@RequiredArgsConstructor
public class IsValidSignUpFromDataroomInvitePermissionChecker extends BasePermissionChecker {

  private final IUserRepository userRepository;

  private final IProcessTicketRepository processTicketRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    // Only dataroom invite wrappers are accepted; any other type is logged at debug level and
    // denied.
    if (!DRAVANIXDataroomInviteWrapper.class.isAssignableFrom(argument.getClass())) {
      log.debug("Permissions can't be checked for argument type \"{}", argument.getClass()
          .getName());
      return false;
    }

    // Both casts target the same object, so the address command and the invite command come from
    // the same request.
    DRAVANIXAddressWrapper addressWrapper = (DRAVANIXAddressWrapper) argument;
    DRAVANIXDataroomInviteWrapper dataroomInviteWrapper = (DRAVANIXDataroomInviteWrapper) argument;

    DRAVANIXAddress command = addressWrapper.getCommand();
    DRAVANIXDataroomInvite dataroomInviteCommand = dataroomInviteWrapper.getCommand();
    if (command == null || dataroomInviteCommand == null) {
      return false;
    }
    String address = command.getAddress();
    if (address == null) {
      return false;
    }
    IUser user = userRepository.findByAddress(address);
    if (user == null) {
      return false;
    }
    String dataroomInviteProcessTicketId = dataroomInviteCommand.getDataroomInviteProcessTicketId();
    String dataroomId = dataroomInviteCommand.getDataroomId();
    // Both the ticket UUID and the dataroom id must be present before the ticket is fetched.
    if (dataroomInviteProcessTicketId == null || dataroomId == null) {
      return false;
    }
    IProcessTicket ticket = processTicketRepository.findByUuid(dataroomInviteProcessTicketId);
    if (ticket == null) {
      return false;
    }
    // The ticket keeps its dataroom under the DATAROOM attribute key. A missing key gives null,
    // which fails the equals below.
    String ticketDataroomId = (String) ticket.getProcessTicketAttributes().get("DATAROOM");
    String userUuid = ticket.getUserUuid();
    // The ticket must belong to the user found by address and must point at the requested
    // dataroom; a mismatch in either denies.
    return user.getUuid().equals(userUuid) && dataroomId.equals(ticketDataroomId);

  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return null;
  }

}
