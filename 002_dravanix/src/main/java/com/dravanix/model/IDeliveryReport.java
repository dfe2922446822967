/*
 * Counters of one report period and scope; the addTo methods add the given count to the delivery,
 * file and file-size totals.
 */
package com.dravanix.model;

/**
 * Delivery figures of a period and a scope.
 */
public interface IDeliveryReport extends IReport {

    int getScope();

    long getSenderCount();

    long getRecipientCount();

    long getDownloadsCount();

    long getDeliveryCount();

    void addToDeliveryCount(long count);

    long getFileCount();

    void addToFileSum(long count);

    long getFileSizeSum();

    void addToFileSizeSum(long count);
}
