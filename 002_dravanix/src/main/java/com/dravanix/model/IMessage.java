package com.dravanix.model;

/**
 * Subject and body of a mail.
 */
public interface IMessage extends IAccessible {

    String getSubject();

    String getBody();

    void setBody(String body);
}
