package com.dravanix.server.util;

import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SessionUtil {

    /**
     * Constructs a String representation of the session as a key=value list.
     *
     * @param session The session from which to read
     * @param multiline To create muliple lines
     * @return A String representation of the session
     */
    public static String toString(HttpSession session, boolean multiline) {
        StringBuilder output = new StringBuilder();
        Enumeration<String> attributeNames = session.getAttributeNames();

        String newLine = multiline ? System.lineSeparator() : "";

        output.append('{');
        output.append(newLine);

        // Unlike abbreviateSessionId, this writes the full session id and every attribute value
        // via toString.
        output.append("sessionId=").append(session.getId()).append(": ");
        output.append(newLine);

        while (attributeNames.hasMoreElements()) {
            String attribute = attributeNames.nextElement();
            Object value = session.getAttribute(attribute);
            output.append("   ").append(attribute).append(" = ").append(value);
            output.append(',');
            output.append(newLine);
        }

        output.append('}');
        return output.toString();
    }

    public static String abbreviateSessionId(String sessionId) {
        // Keeps the first and last three characters around nine asterisks, 15 characters in total.
        // Ids of 15 characters or fewer, and null, come back unchanged.
        return StringUtils.abbreviateMiddle(sessionId, "*********", 15);
    }

}
