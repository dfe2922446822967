/*
 * Permits an operation for an address only when that address belongs to an automatically generated
 * user, as read from the address wrapper argument. A non-wrapper argument, a missing command or
 * address, or an unknown address all deny.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXAddress;
import com.dravanix.model.rest.wrapper.DRAVANIXAddressWrapper;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Log4j2
@Component
@RequiredArgsConstructor
public class SignUpRequiredPermissionChecker extends BasePermissionChecker {

  private final IUserRepository userRepository;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    // The type test comes first, so the cast below cannot fail.
    if (!DRAVANIXAddressWrapper.class.isAssignableFrom(argument.getClass())) {
      log.debug("Permissions can't be checked for argument type \"{}", argument.getClass()
          .getName());
      return false;
    }

    DRAVANIXAddress command = ((DRAVANIXAddressWrapper) argument).getCommand();
    if (command == null) {
      return false;
    }
    String address = command.getAddress();
    if (address == null) {
      return false;
    }
    IUser user = userRepository.findByAddress(address);
    // An existing user who is fully registered is denied; only an automatically generated account
    // passes.
    if (user != null) {
      return user.isAutomaticallyGenerated();
    }
    return false;
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return null;
  }

}
