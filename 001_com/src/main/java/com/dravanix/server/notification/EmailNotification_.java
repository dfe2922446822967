/*
 * JPA static metamodel for EmailNotification, used to build type-checked criteria queries. The
 * string constants name each persistent attribute. The JPA provider fills the volatile attribute
 * fields when the persistence unit starts, so they are null before that. Attributes inherited from
 * BaseEntity come from BaseEntity_.
 */
package com.dravanix.server.notification;

import com.dravanix.server.model.BaseEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = com.dravanix.server.notification.EmailNotification.class)
public abstract class EmailNotification_ extends BaseEntity_ {

   /**
    * Plain attribute names, usable in string-based queries and before the metamodel has been
    * populated.
    */
   public static final String SUBJECT = "subject";
   public static final String ENVELOPE_ADDRESS = "envelopeAddress";
   public static final String SENT_TIMESTAMP = "sentTimestamp";
   public static final String CREATED_TIMESTAMP = "createdTimestamp";
   public static final String NOTIFICATION_TYPE = "notificationType";
   public static final String BCC_ADDRESSES = "bccAddresses";
   public static final String BODY = "body";
   public static final String TO_ADDRESS = "toAddress";
   public static final String RETRIES = "retries";
   public static final String NOT_YET_SENT_ADDRESSES = "notYetSentAddresses";
   public static final String FROM_NAME = "fromName";
   public static final String HEADER = "header";

   public static final String FROM_ADDRESS = "fromAddress";
   /**
    * Primitive fields appear with boxed types, such as long as Long and int as Integer. The
    * collections use SetAttribute and MapAttribute, so joins know their element and key types.
    */
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> subject;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> envelopeAddress;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, Long> sentTimestamp;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, Long> createdTimestamp;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> notificationType;
   public static volatile SetAttribute<com.dravanix.server.notification.EmailNotification, String> bccAddresses;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> body;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> toAddress;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, Integer> retries;
   public static volatile SetAttribute<com.dravanix.server.notification.EmailNotification, String> notYetSentAddresses;
   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> fromName;
   public static volatile MapAttribute<com.dravanix.server.notification.EmailNotification, String, String> header;

   public static volatile SingularAttribute<com.dravanix.server.notification.EmailNotification, String> fromAddress;
   /**
    * Describes the entity as a whole; the transient smtpSettings field has no attribute here.
    */
   public static volatile EntityType<com.dravanix.server.notification.EmailNotification> class_;

}
