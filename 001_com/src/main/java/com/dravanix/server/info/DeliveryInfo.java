/*
 * Wraps one delivery with its share details, a membership state and the delivery's download
 * tickets, and derives report values from them: sender and recipient addresses, file names,
 * readable size, ticket count, last download date, security level scope and share type name. Share
 * values are read through the share info on each call rather than stored here.
 */
package com.dravanix.server.info;

import com.dravanix.info.IDeliveryInfo;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.INode;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.util.FileUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class DeliveryInfo implements IDeliveryInfo {
	/**
	 * Stored when the constructor gets no membership state.
	 */
	private static final Integer NO_SHARE_MEMBERSHIP_EXISTING = -1;

	private final IShareInfo shareInfo;
	private final IDelivery delivery;
	private final List<IDownloadTicket> downloadTickets;
	private final int membershipState;

	public DeliveryInfo(IDelivery delivery, IShareInfo shareInfo, Integer membershipState, List<IDownloadTicket> downloadTickets) {
		this.shareInfo = shareInfo;
		this.delivery = delivery;
		this.membershipState = membershipState != null ? membershipState : NO_SHARE_MEMBERSHIP_EXISTING;
		// A null list stays null here and getDownloadTickets turns it into an empty list, so
		// callers never get null. A non-null list is wrapped so it can't be changed through this
		// object.
		this.downloadTickets = downloadTickets != null ? Collections.unmodifiableList(downloadTickets) : null;
	}

	@Override
	public IDelivery getDelivery() {
		return delivery;
	}

	@Override
	public List<IDownloadTicket> getDownloadTickets() {
		if (downloadTickets==null) {
			return Collections.emptyList();
		}
		return downloadTickets;
	}

	public List<INode> getFiles() {
		return shareInfo.getChildren();
	}

	public Long getLastDownloadTimestamp() {
		// Takes the newest commit time among the tickets, or 0 when there are none; tickets
		// committed at 1000 and 5000 ms give 5000.
		return getDownloadTickets().stream().map(ticket -> ticket.getCommitDate().getTime()).max(Comparator.naturalOrder()).orElse(0L);
	}

	public Integer getMembershipState() {
		return membershipState;
	}

	public long getShareCreatedDate() {
		return shareInfo.getShare().getCreatedDate();
	}

	public long getShareExpirationDate() {
		return shareInfo.getShare().getExpirationDate();
	}

	public IShareInfo getShareInfo() {
		return shareInfo;
	}

	@Override
	public long getTotalSize() {
		return shareInfo.getTotalSize();
	}

	public String getSenderAddress() {
		// "n.a." is returned when no sender is set; getRecipientAddress does the same for the
		// recipient.
		return (delivery.getSender() != null ? delivery.getSender().getAddress() : "n.a.");
	}

	public String getRecipientAddress() {
		return (delivery.getRecipient() != null ? delivery.getRecipient().getAddress() : "n.a.");
	}

	public Date getCreatedDate() {
		return new Date(delivery.getCreatedDate());
	}

	public String getFileNameOfNodes() {
		return ReportUtil.getFileNamesOfNodes(getFiles());
	}

	public String getFileSizeString() {
		return FileUtil.bytesToString(getTotalSize()).trim();
	}

	public int getAmountDownloadTickets() {
		return CollectionUtils.size(getDownloadTickets());
	}

	public Date getLastDownload() {
		Long lastDownloadTimestamp = getLastDownloadTimestamp();
		// The 0 meaning no download becomes null, so a report shows no date instead of the epoch.
		return (lastDownloadTimestamp == 0) ? null : new Date(lastDownloadTimestamp);
	}

	public int getSecurityLevel() {
		return ReportUtil.convertSecurityLevelToReportScope(getShareInfo().getShare().getSecurityLevel());
	}

	public String getDeliveryType() {
		return getShareInfo().getShare().getType().getSimpleName();
	}
}
