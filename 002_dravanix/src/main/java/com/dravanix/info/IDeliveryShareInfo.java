package com.dravanix.info;

/**
 * Read-only view of a delivery share.
 */
public interface IDeliveryShareInfo extends IShareInfo {
}
