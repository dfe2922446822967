/*
 * Builds the data behind one user's usage report: storage quota figures and delivery counts over
 * the request's time window. The report constructor reads the quota figures when the request
 * carries a user. It then calls updateData, which reads them again and counts received, submit-box
 * and sent deliveries through the repository. The second constructor takes storage figures
 * directly and loads no counts. Each storage value is kept both as a long and as a BigDecimal
 * copy. The percentage getters divide the BigDecimal copies, and the "and percentage" getters
 * combine a byte string with those percentages.
 */
package com.dravanix.server.manager.report.usage;

import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.util.FileUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;

@Log4j2
public class UsageReportData extends CachedReportObject implements Serializable {
    /**
     * Both collaborators are transient, so serialization does not write them. A deserialized
     * instance has them null and needs the setters called before update or updateData can run.
     */
    @Getter
    @Setter
    private transient IQuotaManager quotaManager;
    @Getter
    @Setter
    private transient IDeliveryRepository deliveryRepository;
    @Getter
    @Setter
    private String username;
    @Getter
    @Setter
    private String userEmail;
    @Getter
    @Setter
    private long freeStorage;
    @Getter
    @Setter
    private long currentStorageUsage;
    /**
     * Not fetched but derived as free plus used storage: 300 free and 700 used bytes give 1000
     * assigned.
     */
    @Getter
    @Setter
    private long assignedStorage;
    @Getter
    @Setter
    private BigInteger receivedDeliveryCount;
    @Getter
    @Setter
    private BigInteger receivedSubmitboxCount;
    @Getter
    @Setter
    private BigInteger sentDeliveryCount;
    /**
     * BigDecimal copies are reassigned together with their long fields wherever those change, so
     * the percentage division always works on current values.
     */
    @Getter
    @Setter
    private BigDecimal bdFreeStorage;
    @Getter
    @Setter
    private BigDecimal bdCurrentStorageUsage;
    @Getter
    @Setter
    private BigDecimal bdAssignedStorage;

    private static final long serialVersionUID = 1401300172181023690L;


    /**
     * The user check guards only this first quota read; updateData at the end reads the quota
     * again and also loads the three delivery counts.
     */
    public UsageReportData(final ReportRequestTransferObject reportRequestTransferObject, final IQuotaManager quotaManager, final IDeliveryRepository deliveryRepository){
        super(reportRequestTransferObject);
        this.quotaManager = quotaManager;
        this.deliveryRepository = deliveryRepository;
        if (reportRequestTransferObject.getUser() != null) {
            freeStorage = quotaManager.getBytesAvailableForUser(reportRequestTransferObject.getUser().getUuid());
            currentStorageUsage = quotaManager.getCurrentSpaceUsedByUser(reportRequestTransferObject.getUser().getUuid());
            bdFreeStorage = BigDecimal.valueOf(freeStorage);
            bdCurrentStorageUsage = BigDecimal.valueOf(currentStorageUsage);
            assignedStorage = freeStorage + currentStorageUsage;
            bdAssignedStorage = BigDecimal.valueOf(assignedStorage);
        }
        updateData();
    }

    /**
     * Sets only the storage figures. The three delivery counts stay null and neither collaborator
     * is set, so instances from here serve the storage getters.
     */
    public UsageReportData(final String username, final String userEmail, final long freeStorage, final long currentStorageUsage){
        this.username = username;
        this.userEmail = userEmail;
        this.freeStorage = freeStorage;
        this.currentStorageUsage = currentStorageUsage;
        assignedStorage = freeStorage + currentStorageUsage;
        bdFreeStorage = BigDecimal.valueOf(freeStorage);
        bdCurrentStorageUsage = BigDecimal.valueOf(currentStorageUsage);
        bdAssignedStorage = BigDecimal.valueOf(assignedStorage);
    }

    public String getAvailableStorageAndPercentage() {
        // Assigned minus used is the free byte count, shown next to its share of the assigned
        // storage.
        return FileUtil.bytesToString(assignedStorage - currentStorageUsage) + " / " + getAvailableStorageInPercent();
    }

    public String getAvailableStorageInPercent(){
        // Zero assigned storage yields "n.a." instead of letting BigDecimal.divide throw an
        // ArithmeticException.
        if(bdAssignedStorage.signum()==0) return "n.a.";
        // The quotient is rounded to two decimals before scaling by 100, so the result is always a
        // whole percent. For example, 300 of 1000 gives 0.30 and "30.00 %", while 1 of 3 gives
        // 0.33 and "33.00 %".
        final BigDecimal usedPercent = bdFreeStorage.divide(bdAssignedStorage, 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(2,RoundingMode.HALF_UP);
        return usedPercent + " %";
    }

    public String getUsedStorageAndPercentage() {
        return FileUtil.bytesToString(currentStorageUsage) + " / " + getUsedStorageInPercent();
    }

    public String getUsedStorageInPercent(){
        if(bdAssignedStorage.signum()==0) return "n.a.";
        // Same rounding as the available share: 700 used of 1000 assigned gives 0.70, then "70.00
        // %".
        final BigDecimal usedPercent = bdCurrentStorageUsage.divide(bdAssignedStorage, 2, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).setScale(2,RoundingMode.HALF_UP);
        return usedPercent + " %";
    }

    @Override
    public boolean isDataAvailable() {
       // Availability depends only on whether the current request carries a user, not on any
       // loaded figure.
       return reportRequestTransferObject.getUser()!=null;
    }

    @Override
    public void sort() {
        // The report has a fixed set of rows, so callers must not ask it to sort.
        throw new UnsupportedOperationException("Sorting is not supported in Usage Report");
    }

    @Override
    public void update(final ReportRequestTransferObject newReportRequestTransferObject) {
        // The request is replaced first so that updateData reads the new user and the new start
        // and end dates.
        setReportRequestTransferObject(newReportRequestTransferObject);
        updateData();
    }

    @Override
    protected void updateData() {
        final StopWatch watch = StopWatch.createStarted();
        // Each call fetches fresh quota values and overwrites those from the constructor,
        // recomputing assigned storage and all three BigDecimal copies.
        freeStorage = quotaManager.getBytesAvailableForUser(reportRequestTransferObject.getUser().getUuid());
        currentStorageUsage = quotaManager.getCurrentSpaceUsedByUser(reportRequestTransferObject.getUser().getUuid());
        assignedStorage = freeStorage + currentStorageUsage;
        bdFreeStorage = BigDecimal.valueOf(freeStorage);
        bdCurrentStorageUsage = BigDecimal.valueOf(currentStorageUsage);
        bdAssignedStorage = BigDecimal.valueOf(assignedStorage);

        receivedDeliveryCount = BigInteger.ZERO;
        receivedSubmitboxCount = BigInteger.ZERO;
        sentDeliveryCount = BigInteger.ZERO;
        // All three counts use the request's start and end dates. The user is matched as recipient
        // for delivery shares and submit shares, and as sender for sent items.
        receivedDeliveryCount= deliveryRepository.countByRecipientUuidAndInGivenTimeframeAndDeliveryShare(reportRequestTransferObject.getUser().getUuid(),reportRequestTransferObject.getStartDate(),reportRequestTransferObject.getEndDate());
        receivedSubmitboxCount= deliveryRepository.countByRecipientUuidAndInGivenTimeframeAndSubmitShare(reportRequestTransferObject.getUser().getUuid(),reportRequestTransferObject.getStartDate(),reportRequestTransferObject.getEndDate());
        sentDeliveryCount = deliveryRepository.countBySenderUuidAndInGivenTimeframe(reportRequestTransferObject.getUser().getUuid(),reportRequestTransferObject.getStartDate(),reportRequestTransferObject.getEndDate());
        watch.stop();
        // Logs the elapsed time for loading the quota figures and delivery counts.
        log.info("Time to retrieve report data {} in {} ms for 1 items",this.getClass().getSimpleName(),watch.getTime());
    }

}
