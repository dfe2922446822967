/*
 * Native MySQL queries that produce the paged download-protocol report. Three string constants are
 * joined into the query text: the select-and-join part, an optional filter on user addresses, and
 * the grouping. This gives one row per protocol, which Spring Data fills into the
 * `DownloadProtocolReportEntity` projection. The results are `Slice`s, so the caller can page
 * forward without needing a total row count.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import org.intellij.lang.annotations.Language;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DownloadProtocolEntityRepository extends JpaRepository<DeliveryDownloadProtocolEntity, Long> {

    /**
     * Sender and downloader addresses come from the live `USER` table. If that join finds nothing,
     * the address falls back to the `USER_AUD` audit row with `REVTYPE = 2`, the Envers deletion
     * record, so protocols of deleted users still show an address. `GROUP_CONCAT` merges all of a
     * protocol's file names into one comma-and-space separated string.
     */
    @Language("MYSQL")
    String DOWNLOAD_PROTOCOL_DATA_SELECT =
      """
            SELECT if(sender.ADDRESS is not Null, sender.ADDRESS, deletedUserSender.ADDRESS) AS SENDER,
               if(downloader.ADDRESS is not Null, downloader.ADDRESS,
                  deletedUserDownloader.ADDRESS)                                         as DOWNLOADER,
               protocol.DOWNLOADSTARTEDDATE                                              AS DOWNLOADSTARTEDDATE,
               protocol.SUBJECT                                                          AS SUBJECT,
               GROUP_CONCAT(FILENAME SEPARATOR ', ')                                     AS FILENAMES,
               protocol.IPADDRESS                                                        AS IPADDRESS
      FROM DELIVERYDOWNLOADPROTOCOL protocol
                 LEFT JOIN
             USER sender ON BIN_TO_UUID(protocol.SENDERUSERUUID) = sender.UUID
                 LEFT JOIN
             USER downloader ON BIN_TO_UUID(protocol.DOWNLOADUSERUUID) = downloader.UUID
                 LEFT JOIN
             DELIVERYDOWNLOADPROTOCOL_FILENAMES fileNames on (
                 fileNames.DELIVERYDOWNLOADPROTOCOLID = protocol.ID
                 )
                 LEFT JOIN
             USER_AUD deletedUserSender
             on (deletedUserSender.UUID = BIN_TO_UUID(protocol.SENDERUSERUUID) AND
                 deletedUserSender.REVTYPE = 2)
                 LEFT JOIN
             USER_AUD deletedUserDownloader
             on (deletedUserDownloader.UUID = BIN_TO_UUID(protocol.DOWNLOADUSERUUID) AND
                 deletedUserDownloader.REVTYPE = 2)
      """;

    /**
     * `:userEmails` is a single comma-separated string such as "a,b". `FIND_IN_SET` matches only
     * whole elements and gives NULL for a NULL address, so a row qualifies if any of the four
     * address columns equals one listed element. Leading and trailing spaces keep the joined query
     * text valid.
     */
    @Language("MYSQL")
    String DOWNLOAD_PROTOCOL_DATA_WHERE =
      " where FIND_IN_SET(sender.ADDRESS, :userEmails) OR FIND_IN_SET(downloader.ADDRESS, :userEmails) OR FIND_IN_SET(deletedUserSender.ADDRESS, :userEmails) OR FIND_IN_SET(deletedUserDownloader.ADDRESS, :userEmails) ";


    /**
     * Grouping by `protocol.ID` collapses the file-name join rows back to one row per protocol.
     * The other select columns are listed so that the non-aggregated columns are grouped too.
     */
    @Language("MYSQL")
    String DOWNLOAD_PROTOCOL_GROUP =
      """
      GROUP BY protocol.ID,
               SENDER,
               DOWNLOADER,
               protocol.DOWNLOADSTARTEDDATE,
               protocol.SUBJECT,
               protocol.IPADDRESS
      """;

    /**
     * Unfiltered variant: returns every protocol, page by page.
     */
    @Query(value =
        DOWNLOAD_PROTOCOL_DATA_SELECT +
        DOWNLOAD_PROTOCOL_GROUP
        ,nativeQuery = true)
    Slice<DownloadProtocolReportEntity> getReportData(Pageable pageable);

    /**
     * Filtered variant: the WHERE fragment is inserted between the joins and the GROUP BY.
     */
    @Query(value =
        DOWNLOAD_PROTOCOL_DATA_SELECT +
        DOWNLOAD_PROTOCOL_DATA_WHERE +
        DOWNLOAD_PROTOCOL_GROUP
        , nativeQuery = true)
    Slice<DownloadProtocolReportEntity> getReportData(@Param("userEmails") String userEmails, Pageable pageable);
}
