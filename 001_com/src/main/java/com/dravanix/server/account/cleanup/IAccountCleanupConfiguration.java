package com.dravanix.server.account.cleanup;

import com.dravanix.config.type.AccountCleanupAction;

/**
 * Contains data about how to find and cleanup accounts which did not logged in in a given time periode.
 */
public interface IAccountCleanupConfiguration {

    /**
     * @return action to do for accounts which will not loggin in again
     */
    AccountCleanupAction getAccountCleanupAction();

    /**
     * @return field to check. e.g. "lastLogin"
     */
    String getCheckFieldName();

    /**
     * @return delete or lock accounts after passed time periode in milliseconds
     */
    long getCleanupAfter();

    /**
     * @return time periode to remind users before the actual cleanup. In milliseconds.
     * Or -1 for no reminding before time.
     */
    long getRemindTimePeriodeBeforeActionTakesPlace();

    /**
     * @return true if this configuration is enabled
     */
    boolean isEnabled();

    /**
     * @return true if there should be reminded no matter if email was send successfully.
     * If false only remind if we will lock / delete the account
     * </br>
     * If false and sending of the email fails, account will be locked / deleted as normal.
     */
    boolean isSendReminder();

}
