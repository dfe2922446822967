package com.dravanix.webui.util;

import jakarta.servlet.http.HttpSession;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * This class is responsible for saving, retrieving and deleting a login message in the session.
 *
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LoginMessageUtil
{
    /**
     * All three methods use this key. Changing it leaves messages stored under the old key unread
     * in existing sessions.
     */
    private static final String SESSION_KEY_LOGIN_MESSAGE = "com.dravanix.server.webui.LOGIN_MESSAGE";

    /**
     * This method sets a message into the session.
     *
     * @param message
     *            message set to session.
     * @param session
     *            where message is set to.
     */
    public static void setMessage(String message, HttpSession session)
    {
        // The message text is written to the debug log. Unlike getMessage, a null session is not
        // checked here.
        log.debug("Setting message {} in session.", message);

        session.setAttribute(SESSION_KEY_LOGIN_MESSAGE, message);
    }

    /**
     * This method returns a message from session, if exists. The message stays in the session.
     *
     * @param session
     *            Where messages are stored. It should come from request.
     * @return message from session, if exists. Otherwise null.
     */
    public static String getMessage(HttpSession session)
    {
        // A null session also returns null, so callers cannot tell it apart from a missing
        // message.
        if (session != null)
        {
            Object loginMessage = session.getAttribute(SESSION_KEY_LOGIN_MESSAGE);
            if (loginMessage == null)
            {
                log.debug("{} not found in session.", SESSION_KEY_LOGIN_MESSAGE);
                return null;
            }
            log.debug("Found '{}' in session.", SESSION_KEY_LOGIN_MESSAGE);
            // Any non-String attribute is converted through its toString().
            return "" + loginMessage;
        }
        else
        {
            log.error("No session associated with current request");
            return null;
        }
    }

    /**
     * Delete saved login message, if exists.
     *
     * @param session
     *            Where messages are stored. It should come from request.
     */
    public static void deleteMessage(HttpSession session)
    {
        log.debug("Deleting message from session.");
        // Does nothing if no message is stored. A null session throws.
        session.removeAttribute(SESSION_KEY_LOGIN_MESSAGE);
    }
}
