/*
 * Pairs a start and end timestamp as one immutable value.
 */
package com.dravanix.server.manager.report.generic;

public record TimePeriod(long startTimestamp, long endTimestamp) {
}
