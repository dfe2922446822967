package com.dravanix.server.twofactorauthentication;

import com.dravanix.model.IUser;

import lombok.AllArgsConstructor;
import lombok.Setter;

/**
 * Strategy context that delegates sending to the current SendingBehaviour.
 *
 */
@AllArgsConstructor
public class Sender {

    /**
     * Current SendingBehaviour. It can be replaced via its setter.
     */
    @Setter private SendingBehaviour sendingBehaviour;

    /**
     * Send a TFA Code to a user dependent on the current SendingBehaviour.
     * @param toUserAddress
     *            Phone number or email address.
     * @param subject
     *            Subject of the SMS or Email.
     * @param tfaCode
     *            TFA Code for the second factor of the user.
     * @param user
     *            User.
     */
    public void send(String toUserAddress, String subject, String tfaCode, IUser user){
        // Delegates unchanged to the behaviour set at call time. Replacing it through the setter
        // switches the channel for later calls.
        sendingBehaviour.send(toUserAddress, subject, tfaCode, user);
    }
}
