/*
 * Holds one history entry for a secure form: the revision type, its time, who committed it, and
 * the list of property changes.
 */
package com.dravanix.server.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.data.history.RevisionMetadata;

@AllArgsConstructor
@Getter
public class SecuFormHistoryData {
    private final RevisionMetadata.RevisionType eventType;
    private final long date;
    // contains the user who committed this revision
    private final String editedBy;
    private final List<AuditPropertyChange> changes;
}
