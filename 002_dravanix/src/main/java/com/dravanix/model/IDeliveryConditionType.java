package com.dravanix.model;

/**
 * The type of a condition a delivery must fulfil before it can be downloaded.
 */
public interface IDeliveryConditionType {

    /**
     * Identifier of the condition type, e.g. "expirationDate".
     */
    String getConditionType();
}
