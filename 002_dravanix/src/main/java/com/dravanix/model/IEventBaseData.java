package com.dravanix.model;

/**
 * Who did something, from where and when.
 */
public interface IEventBaseData extends IEntity {

    String getUserAddress();

    String getRemoteAddress();

    String getSessionId();

    long getCreatedDate();
}
