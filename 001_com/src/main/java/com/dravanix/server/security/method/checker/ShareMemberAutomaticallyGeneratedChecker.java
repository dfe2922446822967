/*
 * Grants access when the share membership named by the argument was generated automatically, as
 * the share manager reports. The logged-in user plays no part in the decision.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IShareMembership;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.share.IShareManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("shareMemberAutomaticallyGeneratedChecker")
public class ShareMemberAutomaticallyGeneratedChecker extends BasePermissionChecker {

  @Autowired
  private IShareManager shareManager;

  @Override
  protected boolean check(IUser loggedInUser, Object argument) {

    // The membership UUID is extracted from the argument as an IShareMembership and passed to the
    // manager.
    String shareMembershipUuid = extractUuidFromArgument(argument, getArgumentType());

    return shareManager.isShareMemberAutomaticallyGenerated(shareMembershipUuid);

  }

  @Override
  protected Class<? extends IUUIDAware> getArgumentType() {
    return IShareMembership.class;
  }

  /**
   * This setter carries no autowiring annotation. Injection happens on the field, and calling the
   * setter replaces that manager.
   */
  public void setShareManager(IShareManager shareManager) {
    this.shareManager = shareManager;
  }

}
