/*
 * JPA static metamodel for BaseTransferTicket, used to build type-checked criteria queries against
 * its persistent fields. The string constants name each attribute. The persistence provider fills
 * the volatile attribute fields when the persistence unit starts, so they are null before then.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.server.model.BasePropertyAwareEntity_;

import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(value = BaseTransferTicket.class)
public abstract class BaseTransferTicket_ extends BasePropertyAwareEntity_ {
    /**
     * Each string must match the field name in BaseTransferTicket exactly, or queries built from
     * it will not resolve.
     */
    public static final String SECURITY_LEVEL = "securityLevel";
    public static final String FILE_UUIDS = "fileUuids";
    public static final String AUTHORIZED_CONTENT_LENGTH = "authorizedContentLength";
    public static final String CREATED_DATE = "createdDate";
    public static final String CREATED_BY = "createdBy";
    public static final String LAST_ACTION_DATE = "lastActionDate";
    public static final String STATE = "state";
    public static final String BYTES_COMMITTED = "bytesCommitted";
    public static final String COMMIT_THRESHOLD = "commitThreshold";
    public static final String COMMIT_DATE = "commitDate";
    /**
     * The wrapper types match the entity's primitive fields, for example Integer for the int
     * securityLevel and Long for the long counters.
     */
    public static volatile SingularAttribute<BaseTransferTicket, Integer> securityLevel;
    public static volatile ListAttribute<BaseTransferTicket, String> fileUuids;
    public static volatile SingularAttribute<BaseTransferTicket, Long> authorizedContentLength;
    public static volatile SingularAttribute<BaseTransferTicket, Long> createdDate;
    public static volatile SingularAttribute<BaseTransferTicket, String> createdBy;
    public static volatile SingularAttribute<BaseTransferTicket, Long> lastActionDate;
    public static volatile SingularAttribute<BaseTransferTicket, Integer> state;
    public static volatile SingularAttribute<BaseTransferTicket, Long> bytesCommitted;
    public static volatile MappedSuperclassType<BaseTransferTicket> class_;
    public static volatile SingularAttribute<BaseTransferTicket, Long> commitThreshold;
    public static volatile SingularAttribute<BaseTransferTicket, Date> commitDate;
}
