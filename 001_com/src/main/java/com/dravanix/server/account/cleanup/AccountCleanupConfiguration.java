/*
 * Immutable holder of one account cleanup rule. Lombok generates the getters that satisfy the
 * interface, a toString, and a constructor that takes all six fields in their declared order.
 */
package com.dravanix.server.account.cleanup;

import com.dravanix.config.type.AccountCleanupAction;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class AccountCleanupConfiguration implements IAccountCleanupConfiguration {

    private final boolean enabled;
    private final AccountCleanupAction accountCleanupAction;
    private final String checkFieldName;
    private final long cleanupAfter;
    private final boolean sendReminder;
    private final long remindTimePeriodeBeforeActionTakesPlace;

}
