/*
 * Static JPA metamodel for InboxForwardingDatabaseEntity, used in type-safe criteria queries. The
 * JPA provider fills the volatile attribute fields at startup. The string constants match the
 * entity's field names for string-based queries.
 */
package com.dravanix.secumails.domain.inboxforwarding.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InboxForwardingDatabaseEntity.class)
public abstract class InboxForwardingDatabaseEntity_ {
    public static final String INBOX_OWNER_EMAIL = "inboxOwnerEmail";
    public static final String ID = "id";
    public static volatile SingularAttribute<InboxForwardingDatabaseEntity, String> inboxOwnerEmail;
    public static volatile SingularAttribute<InboxForwardingDatabaseEntity, Long> id;
    public static volatile EntityType<InboxForwardingDatabaseEntity> class_;
}
