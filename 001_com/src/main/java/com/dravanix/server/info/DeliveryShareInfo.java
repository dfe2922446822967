/*
 * Adds two delivery counters, complete and total, to ShareInfo. The shorter constructor leaves
 * both at 0. The longer one sets them after the base constructor has filled the share fields.
 */
package com.dravanix.server.info;

import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.List;

public class DeliveryShareInfo extends ShareInfo implements IDeliveryShareInfo {

	private int deliveriesComplete;
	private int deliveriesCount;

	public DeliveryShareInfo(IShare share, String createdDateStringRepresentation, long totalSize, long fileCount, List<INode> children) {
		super(share, createdDateStringRepresentation, totalSize, fileCount, children);
	}
	/**
	 * Both counts are stored as given; nothing relates complete to total.
	 */
	public DeliveryShareInfo(IShare share, String createdDateStringRepresentation, long totalSize, long fileCount, List<INode> children, int deliveriesComplete, int deliveriesCount) {
		super(share, createdDateStringRepresentation, totalSize, fileCount, children);
		this.deliveriesComplete=deliveriesComplete;
		this.deliveriesCount=deliveriesCount;
	}

	public int getDeliveriesComplete() {
		return deliveriesComplete;
	}

	public int getDeliveriesCount() {
		return deliveriesCount;
	}

}
