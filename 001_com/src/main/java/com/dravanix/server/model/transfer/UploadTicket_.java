/*
 * JPA static metamodel for UploadTicket, extending the base transfer ticket metamodel; the
 * persistence provider assigns the volatile attribute fields when the persistence unit starts, and
 * criteria queries use them or the string constants to refer to the attributes in a type-checked
 * way.
 */
package com.dravanix.server.model.transfer;

import com.dravanix.server.model.Share;
import com.dravanix.server.model.User;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UploadTicket.class)
public abstract class UploadTicket_ extends BaseTransferTicket_ {

    /**
     * Each constant holds the attribute name of the matching metamodel field below, for places
     * that need a string path.
     */
    public static final String MAXIMUM_CONTENT_LENGTH = "maximumContentLength";
    public static final String SENDER = "sender";
    public static final String RECIPIENT = "recipient";
    public static final String CREATED_FOLDER_UUIDS = "createdFolderUuids";
    public static final String TARGET_FOLDER_UUID = "targetFolderUuid";
    public static volatile SingularAttribute<UploadTicket, Long> maximumContentLength;
    public static volatile SingularAttribute<UploadTicket, User> sender;
    public static volatile SingularAttribute<UploadTicket, Share> recipient;
    public static volatile EntityType<UploadTicket> class_;
    public static volatile ListAttribute<UploadTicket, String> createdFolderUuids;
    public static volatile SingularAttribute<UploadTicket, String> targetFolderUuid;

}
