package com.dravanix.e2ee.domain.secupass.model;

/**
 * Machine-readable code naming the kind of SecuPass failure.
 */
public interface SecuPassErrorCode {

    String getErrorCode();
}
