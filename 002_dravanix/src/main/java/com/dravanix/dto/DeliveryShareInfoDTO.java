package com.dravanix.dto;

import com.dravanix.info.IDeliveryShareInfo;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A delivery share with the size and number of its files and its top level nodes.
 */
@Getter
@Setter
public class DeliveryShareInfoDTO extends BaseDTO implements IDeliveryShareInfo {

	private static final long serialVersionUID = -1650409346510733006L;

	private IShare share;

	private long totalSize;

	private long fileCount;

	private String createdDateStringRepresentation;

	private List<INode> children;

	private int deliveriesComplete;

	private int deliveriesCount;
}
