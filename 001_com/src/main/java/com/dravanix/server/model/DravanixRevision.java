/*
 * Holds one audited revision of an entity: how it changed, when, from which address, and the
 * entity state at that revision. The metadata constructor reads the type directly and takes the
 * timestamp and address from the revision delegate.
 */
package com.dravanix.server.model;

import com.dravanix.server.dao.hibernate.envers.CustomRevisionEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.data.history.RevisionMetadata;

@Getter
@AllArgsConstructor
public class DravanixRevision<N> {
    
    private final RevisionMetadata.RevisionType revisionType;
    private final long date;
    private final String address;
    
    private final N entity;
    
    public DravanixRevision(final RevisionMetadata<Long> revisionMetaData, final N entity) {
        this.revisionType = revisionMetaData.getRevisionType();
        
        // The cast requires the delegate to be a CustomRevisionEntity; any other delegate type
        // makes this constructor throw ClassCastException.
        var delegate = (CustomRevisionEntity) revisionMetaData.getDelegate();
        this.date = delegate.getTimestamp();
        this.address = delegate.getAddress();
        
        this.entity = entity;
    }
}
