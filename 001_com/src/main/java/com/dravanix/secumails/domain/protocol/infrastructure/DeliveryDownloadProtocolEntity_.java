/*
 * JPA static metamodel for DeliveryDownloadProtocolEntity. It supplies typed attribute handles and
 * attribute-name constants for criteria queries, such as the age-based delete in
 * DownloadProtocolDatabaseRepository. The JPA provider fills the volatile static fields once the
 * persistence unit starts. Until then they are null, so criteria code that uses them must not run
 * earlier.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(DeliveryDownloadProtocolEntity.class)
public abstract class DeliveryDownloadProtocolEntity_ {
    /**
     * These strings must equal the entity's field names exactly. Renaming a field means updating
     * both its constant and its attribute here.
     */
    public static final String DOWNLOAD_STARTED_DATE = "downloadStartedDate";
    public static final String DOWNLOAD_TICKET_UUID = "downloadTicketUuid";
    public static final String SENDER_USER_UUID = "senderUserUuid";
    public static final String SUBJECT = "subject";
    public static final String IP_ADDRESS = "ipAddress";
    public static final String DOWNLOAD_USER_UUID = "downloadUserUuid";
    public static final String ID = "id";
    public static final String UUID = "uuid";
    public static final String FILE_NAMES = "fileNames";

    /**
     * The attribute types mirror the entity fields. fileNames is a ListAttribute because it maps
     * an element collection.
     */
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, Instant> downloadStartedDate;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, UUID> downloadTicketUuid;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, UUID> senderUserUuid;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, String> subject;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, String> ipAddress;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, UUID> downloadUserUuid;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, Long> id;
    /**
     * class_ is the handle for the whole entity type.
     */
    public static volatile EntityType<DeliveryDownloadProtocolEntity> class_;
    public static volatile SingularAttribute<DeliveryDownloadProtocolEntity, UUID> uuid;
    public static volatile ListAttribute<DeliveryDownloadProtocolEntity, String> fileNames;
}
