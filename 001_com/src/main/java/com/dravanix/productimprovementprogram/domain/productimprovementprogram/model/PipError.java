/*
 * Common contract for program errors: each one exposes its failure code.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

public interface PipError {

    PipErrorCode getReason();

}
