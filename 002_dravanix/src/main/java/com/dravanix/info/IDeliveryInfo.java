package com.dravanix.info;

import com.dravanix.model.IDelivery;
import com.dravanix.model.transfer.IDownloadTicket;

import java.util.List;

/**
 * Read-only view of a delivery with its download tickets.
 */
public interface IDeliveryInfo {

    IDelivery getDelivery();

    List<IDownloadTicket> getDownloadTickets();

    long getTotalSize();
}
