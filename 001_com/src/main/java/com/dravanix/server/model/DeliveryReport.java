package com.dravanix.server.model;

import com.dravanix.model.IDeliveryReport;

/**
 * This class is an implementation of the interface IDeliveryReport.
 * 
 */
public class DeliveryReport extends Report implements IDeliveryReport {

    public static final String MESSAGE_CODE_PREFIX = "report.deliveryMonthly.scope.";

    /**
     * Scope and the sender, recipient and download counts are fixed at construction. Only the
     * delivery, file and size totals can grow afterwards.
     */
    private final int scope;

    private final long senderCount;

    private final long recipientCount;

    private final long downloadsCount;

    private long deliveryCount;

    private long fileCount;

    private long fileSizeSum;

    /**
     * This is the constructor of the class DeliveryReport.
     * 
     * @param periodStart the period start
     * @param periodEnd the period end
     * @param scope the scope
     * @param senderCount the sender count
     * @param recipientCount the recipient count
     * @param downloadsCount the downloads count
     * @param deliveryCount the delivery count
     * @param fileCount the file count
     * @param fileSizeSum the file size sum
     */
    public DeliveryReport(long periodStart, long periodEnd, int scope, long senderCount, long recipientCount, long downloadsCount, long deliveryCount,
            long fileCount, long fileSizeSum) {
        // Period start and end are passed to Report unchanged.
        super(0, periodStart, periodEnd);
        this.scope = scope;
        this.senderCount = senderCount;
        this.recipientCount = recipientCount;
        this.downloadsCount = downloadsCount;
        this.deliveryCount = deliveryCount;
        this.fileCount = fileCount;
        this.fileSizeSum = fileSizeSum;
    }

    /**
     * This will count the number of deliveries.
     * 
     * @param count the count
     */
    @Override
    public void addToDeliveryCount(long count) {
        // Adds the count as given. A negative value lowers the total, and sums past Long.MAX_VALUE
        // wrap around.
        deliveryCount += count;
    }

    /**
     * This will increment the size of all delivered files
     * 
     * @param count the count (filesize)
     */
    @Override
    public void addToFileSizeSum(long count) {
        // Sizes are in bytes, and the same wrap-around rule applies.
        fileSizeSum += count;
    }

    /**
     * This will count the number of delivered files
     * 
     * @param count the count
     */
    @Override
    public void addToFileSum(long count) {
        // Despite its name, this adds to fileCount, not to fileSizeSum.
        fileCount += count;
    }

    /**
     * This will return the deliveryCount.
     * 
     * @return the delivery count
     */
    @Override
    public long getDeliveryCount() {
        return deliveryCount;
    }

    /**
     * Return the count of downloads
     * 
     * @return the downloads count
     */
    @Override
    public long getDownloadsCount() {
        return downloadsCount;
    }

    /**
     * This will return the number of files
     * 
     * @return the file count
     */
    @Override
    public long getFileCount() {
        return fileCount;
    }

    /**
     * This will return the size of all files
     * 
     * @return the file size in bytes
     */
    @Override
    public long getFileSizeSum() {
        return fileSizeSum;
    }

    /**
     * This will return the recipientCount.
     * 
     * @return the recipient count
     */
    @Override
    public long getRecipientCount() {
        return recipientCount;
    }

    /**
     * This will return the scope.
     * 
     * @return the scope
     */
    @Override
    public int getScope() {
        return scope;
    }

    /**
     * This will return the senderCount.
     * 
     * @return the sender count
     */
    @Override
    public long getSenderCount() {
        return senderCount;
    }

}
