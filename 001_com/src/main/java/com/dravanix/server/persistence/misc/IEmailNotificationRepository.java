/*
 * Spring Data JPA repository for EmailNotification: one query lists notifications still to be
 * sent, and the other counts recent rows for a recipient in the EMAILNOTIFICATION_AUD audit table.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.notification.IEmailNotification;
import com.dravanix.server.notification.EmailNotification;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IEmailNotificationRepository extends JpaRepository<EmailNotification, Long> {
    /**
     * Returns rows whose sentTimestamp is still -1 and whose retries are below maxRetries. With
     * maxRetries 3, a row retried twice is returned and a row retried three times is not.
     */
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    @Query("from EmailNotification where retries < :maxRetries and sentTimestamp = -1")
    List<IEmailNotification> findAllForRetry(@Param("maxRetries") int maxRetries);

    /**
     * The inner query keeps at most maxNotificationsToConsider of the newest matching audit rows,
     * so the count is capped: 12 matching rows with a limit of 5 yields 5.
     */
    @Query(value =
        "SELECT count(ID) FROM (SELECT ID FROM EMAILNOTIFICATION_AUD " +
            "WHERE TOADDRESS = :toAddress " +
            "AND REVTYPE = 2 " +
            "AND CREATEDTIMESTAMP >= :sentOrDismissedSinceTimestampInMillis " +
            "ORDER BY CREATEDTIMESTAMP DESC " +
            "LIMIT :maxNotificationsToConsider) AS RECENT",
        nativeQuery = true)
    int countEmailsSentOrDismissedToAddressSince(
        @Param("toAddress") String toAddress,
        @Param("sentOrDismissedSinceTimestampInMillis") long sentOrDismissedSinceTimestampInMillis,
        @Param("maxNotificationsToConsider") long maxNotificationsToConsider);
}
