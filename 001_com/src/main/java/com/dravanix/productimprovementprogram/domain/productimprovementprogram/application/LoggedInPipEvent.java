/*
 * Login event holding the user's account type and two-factor modes, both read from a PipUser by
 * from.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class LoggedInPipEvent implements PipEvent {

  /**
   * Lombok's null checks throw NullPointerException if the PipUser returns a null account type or
   * mode list.
   */
  public static LoggedInPipEvent from(PipUser pipUser) {
    return new LoggedInPipEvent(pipUser.getAccountType(), pipUser.getTfaModes());
  }

  @NonNull
  PipUser.PipAccountType accountType;
  @NonNull
  List<PipUser.PipTfaMode> tfaModes;
}
