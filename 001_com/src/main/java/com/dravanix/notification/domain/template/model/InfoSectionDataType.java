/*
 * Lists the four kinds of info section as named constants.
 */
package com.dravanix.notification.domain.template.model;

public enum InfoSectionDataType {
    FILE_TRANSFER, DELIVERY, DATAROOM, DRAVANIX_PRODUCTS
}
