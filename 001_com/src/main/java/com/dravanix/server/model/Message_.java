/*
 * Static JPA metamodel for messages: subject and body names plus attribute handles set at
 * persistence startup.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = Message.class)
public abstract class Message_ extends BaseEntity_ {
    public final static String	SUBJECT	= "subject";
    public final static String	BODY	= "body";
    public static volatile SingularAttribute<Message, String> subject;
    public static volatile SingularAttribute<Message, String> body;
    public static volatile EntityType<Message> class_;
}
