/*
 * Serializable value holding a report type and a period given by start and end longs. It is not an
 * entity; the Lombok constructor takes type, periodStart and periodEnd in that order.
 */
package com.dravanix.server.model;

import com.dravanix.model.IReport;

import java.io.Serializable;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Report implements IReport, Serializable {

    private static final long serialVersionUID = 2412814245868760229L;
    private int type;
    private long periodStart;
    private long periodEnd;

    public long getPeriodEnd() {
        return periodEnd;
    }

    public long getPeriodStart() {
        return periodStart;
    }

    public int getType() {
        return type;
    }

}
