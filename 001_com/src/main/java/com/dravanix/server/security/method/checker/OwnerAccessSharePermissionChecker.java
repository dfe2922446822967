/*
 * Grants access when the logged-in user owns the share named by the argument. The argument is
 * optional for this checker, because requireArgument returns false.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.IShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Log4j2
@Component(value = "ownerAccessSharePermissionChecker")
public class OwnerAccessSharePermissionChecker extends BasePermissionChecker {

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    String shareUuid;
    // A mail wrapper is unwrapped and its mail read as any UUID-aware object. Any other argument
    // is read as an IShare.
    if ((argument != null) && MailRESTWrapper.class.isAssignableFrom(argument.getClass())) {
      MailRESTWrapper wrapper = (MailRESTWrapper) argument;
      shareUuid = extractUuidFromArgument(wrapper.getMail(), IUUIDAware.class);
    } else {
      shareUuid = extractUuidFromArgument(argument, getArgumentType());
    }

    boolean granted;
    // When no share UUID is found, for instance because no argument was given, access is granted.
    if (shareUuid != null) {
      granted = shareRepository.isOwnerOfShareByShareUuidAndUserUuid(shareUuid, loggedInUser.getUuid());
    } else {
      granted = true;
    }

    log.debug("Grant access for '{}' and share [{}]: {}", loggedInUser, shareUuid, granted);
    return granted;
  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return IShare.class;
  }

  @Override
  protected boolean requireArgument() {
    return false;
  }

}
