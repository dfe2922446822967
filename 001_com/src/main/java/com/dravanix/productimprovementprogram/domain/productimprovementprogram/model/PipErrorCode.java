/*
 * Common contract for failure enums, giving each constant's dotted string key.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

public interface PipErrorCode {

    String getErrorCode();

}
