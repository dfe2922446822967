/*
 * Holds a storage limit in bytes, where -1 (UNLIMITED) means no limit. The no-arg constructor
 * starts unlimited, and the string form is converted by FileUtil.parseToBytes.
 */
package com.dravanix.server.manager.quota;

import com.dravanix.util.FileUtil;

import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
public class Quota {

    public static final long UNLIMITED = -1;

    private long bytes = UNLIMITED;


    public Quota(String quota) {
        this.setQuotaAsString(quota);
    }

    public Quota(long bytes) {
        this.bytes = bytes;
    }

    public long getQuotaAsBytes() {
        return bytes;
    }

    public void setQuotaAsBytes(long bytes) {
        this.bytes = bytes;
    }

    public boolean isUnlimited() {
        return this.bytes == UNLIMITED;
    }

    public void setQuotaAsString(String quotaString) {
        this.bytes = FileUtil.parseToBytes(quotaString);
    }

    /**
     * False for an estimate of 0 or for an unlimited quota; otherwise true only above the limit,
     * so 100 fits a 100-byte quota and 101 does not.
     */
    public boolean willQuotaBeExeceed(long totalEstimatedSize) {
        return totalEstimatedSize != 0 && !this.isUnlimited() && totalEstimatedSize > this.bytes;
    }
}
