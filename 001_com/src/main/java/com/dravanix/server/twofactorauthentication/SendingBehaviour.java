/*
 * Strategy for delivering a two-factor code to a user's address.
 */
package com.dravanix.server.twofactorauthentication;

import com.dravanix.model.IUser;

public interface SendingBehaviour {
    void send(String toUserAddress, String subject, String tfaCode, IUser user);
}
