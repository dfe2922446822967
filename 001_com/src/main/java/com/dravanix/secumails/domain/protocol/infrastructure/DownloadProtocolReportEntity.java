/*
 * Projection of one grouped report row, filled from the repository's native report query.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import java.time.Instant;

public interface DownloadProtocolReportEntity {
    public String getSender();
    public String getDownloader();
    public Instant getDownloadStartedDate();
    public String getSubject();
    public String getFilenames();
    public String getIpAddress();
}
