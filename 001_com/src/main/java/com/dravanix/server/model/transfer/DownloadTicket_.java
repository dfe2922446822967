/*
 * JPA static metamodel for DownloadTicket, adding its own attributes to those of
 * BaseTransferTicket_ for criteria queries. sender is typed as Share and recipient as User,
 * because the entity maps its interface fields to those targets. The persistence provider fills
 * the attribute fields at startup.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.server.model.Share;
import com.dravanix.server.model.User;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = DownloadTicket.class)
public abstract class DownloadTicket_ extends BaseTransferTicket_ {
    public static final String CALLING_AGENT = "callingAgent";
    public static final String SENDER = "sender";
    public static final String CURRENT_DOWNLOAD_DELIVERABLE_INDEX = "currentDownloadDeliverableIndex";
    public static final String TOTAL_SEGMENTS = "totalSegments";
    /**
     * The constant and attribute names use the field spelling "Commited", not the "Committed"
     * spelling of the entity's accessors; the constants must match the fields for queries to
     * resolve.
     */
    public static final String CURRENT_COMMITED_DELIVERABLE_INDEX = "currentCommitedDeliverableIndex";
    public static final String CURRENT_DOWNLOAD_SEGMENT_INDEX = "currentDownloadSegmentIndex";
    public static final String RECIPIENT = "recipient";
    public static final String DELIVERY_UUID = "deliveryUuid";
    public static final String CURRENT_COMMITED_SEGMENT_INDEX = "currentCommitedSegmentIndex";
    public static final String CURRENT_DOWNLOAD_DELIVERABLE_UUID = "currentDownloadDeliverableUuid";
    public static final String TOTAL_COMMITTED_SEGMENTS = "totalCommittedSegments";
    public static volatile SingularAttribute<DownloadTicket, String> callingAgent;
    public static volatile SingularAttribute<DownloadTicket, Share> sender;
    public static volatile SingularAttribute<DownloadTicket, Integer> currentDownloadDeliverableIndex;
    public static volatile SingularAttribute<DownloadTicket, Long> totalSegments;
    public static volatile SingularAttribute<DownloadTicket, Integer> currentCommitedDeliverableIndex;
    public static volatile SingularAttribute<DownloadTicket, Integer> currentDownloadSegmentIndex;
    public static volatile SingularAttribute<DownloadTicket, User> recipient;
    public static volatile SingularAttribute<DownloadTicket, String> deliveryUuid;
    public static volatile SingularAttribute<DownloadTicket, Integer> currentCommitedSegmentIndex;
    public static volatile EntityType<DownloadTicket> class_;
    public static volatile SingularAttribute<DownloadTicket, String> currentDownloadDeliverableUuid;
    public static volatile SingularAttribute<DownloadTicket, Long> totalCommittedSegments;
}
