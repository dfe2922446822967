package com.dravanix.model;

import java.util.List;
import java.util.Map;

/**
 * Ticket of a multi-page process (sign-up, password reset) of a user.
 */
public interface IProcessTicket extends IEntity, IExpirableTicket {

    String getUserUuid();

    List<String> getPageList();

    boolean isPasswordResetProcess();

    Map<String, String> getProcessTicketAttributes();
}
