/*
 * Declares no members; it serves only as a common type for implementers.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

public interface PipEvent {

}
