/*
 * Counts the current user's received and sent deliveries that have not been downloaded.
 */
package com.dravanix.secumails.domain.delivery.application;

public interface ICountNotDownloadedDeliveries {
    long countNotDownloadedReceivedDeliveriesOfCurrentLoggedInUser();

    long countNotDownloadedSentDeliveriesOfCurrentLoggedInUser();
}
