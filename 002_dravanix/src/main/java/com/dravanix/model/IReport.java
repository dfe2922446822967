package com.dravanix.model;

/**
 * A report over a period of time.
 */
public interface IReport {
}
