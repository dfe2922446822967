/*
 * Report row for one delivery that holds precomputed aggregates instead of live share and ticket
 * objects: total file size, ticket count, latest ticket date and a file-name string. The file
 * names are set separately through setFilenames and stay null until then. The getters offer the
 * same report values by name as DeliveryInfo, but compute them from these stored fields.
 */
package com.dravanix.server.info;

import com.dravanix.model.IDelivery;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.util.FileUtil;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public class DeliveryInfoReportEntity {
	@Getter
	private IDelivery delivery;
	private DeliveryShare deliveryShare;
	private long downloadTicketCount;
	private long totalFileSize;
	@Setter
	private String filenames;
	private Date downloadTicketDate;

	public DeliveryInfoReportEntity(long totalFileSize, IDelivery delivery, DeliveryShare deliveryShare, long downloadTicketCount, Date downloadTicketDate) {
		this.totalFileSize = totalFileSize;
		this.delivery = delivery;
		this.deliveryShare = deliveryShare;
		this.downloadTicketCount = downloadTicketCount;
		this.downloadTicketDate = downloadTicketDate;
	}

	public Long getLastDownloadTimestamp() {
		// 0 stands for "no download yet"
		if(downloadTicketDate==null) {
			return 0L;
		}
		return downloadTicketDate.getTime();
	}

	public long getShareId() {
		return deliveryShare.getShareId();
	}

	public long getShareCreatedDate() {
		return deliveryShare.getCreatedDate();
	}

	public long getShareExpirationDate() {
		return deliveryShare.getExpirationDate();
	}


	public long getTotalSize() {
		return totalFileSize;
	}

	

	public String getSenderAddress() {
		return (delivery.getSender() != null ? delivery.getSender().getAddress() : "n.a.");
	}

	public String getRecipientAddress() {
		return (delivery.getRecipient() != null ? delivery.getRecipient().getAddress() : "n.a.");
	}

	
	public Date getCreatedDate() {
		return new Date(delivery.getCreatedDate());
	}

	public String getFileNameOfNodes() {
		return filenames;
	}

	public String getFileSizeString() {
		return FileUtil.bytesToString(getTotalSize()).trim();
	}

	public int getAmountDownloadTickets() {
		// The stored long count is narrowed to int, which keeps only its low 32 bits.
		return (int) downloadTicketCount;
	}

	public Date getLastDownload() {
		Long lastDownloadTimestamp = getLastDownloadTimestamp();
		// A null ticket date becomes 0 in getLastDownloadTimestamp and is turned back into null
		// here.
		return (lastDownloadTimestamp == 0) ? null : new Date(lastDownloadTimestamp);
	}

	public int getSecurityLevel() {
		// The share's raw security level is mapped to the report's scope value by ReportUtil.
		return ReportUtil.convertSecurityLevelToReportScope(deliveryShare.getSecurityLevel());
	}

	public String getDeliveryType() {
		return deliveryShare.getType().getSimpleName();
	}
}
