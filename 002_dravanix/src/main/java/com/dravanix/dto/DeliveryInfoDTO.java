package com.dravanix.dto;

import com.dravanix.info.IDeliveryInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.transfer.IDownloadTicket;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A delivery with its download tickets and the size of its files.
 */
@Getter
@Setter
public class DeliveryInfoDTO extends BaseDTO implements IDeliveryInfo {

	private static final long serialVersionUID = -5186240318330474213L;

	private IDelivery delivery;

	private List<IDownloadTicket> downloadTickets;

	private long totalSize;
}
