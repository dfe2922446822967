/*
 * Represents a download ticket as a read-only data carrier that holds its state, creation data,
 * byte and segment counters, recipient and delivery id, and exposes them only through getters.
 * Every operation that would change the ticket or walk its files, segments or download position
 * throws UnsupportedOperationException with the shared message. Callers can therefore read totals
 * and status here, but transfer and index bookkeeping must go through another IDownloadTicket
 * implementation. Paired setters such as setState, setSecurityLevel and setDeliveryUuid also
 * throw, even though their getters return stored values.
 */
package com.dravanix.dto;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IEntity;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISegment;
import com.dravanix.model.ISender;
import com.dravanix.model.transfer.IDownloadTicket;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class DownloadTicketDTO extends BasePropertyAwareEntityDTO implements IDownloadTicket {

	private static final long serialVersionUID = -3963165847430977392L;
	/**
	 * Shared message for every unsupported method in this class, so all such failures carry the
	 * same text and can be matched by one string.
	 */
	private static final String NOT_SUPPORTED_EXCEPTION = "Method not supported on this DTO";

	/**
	 * No method in this class assigns these fields, so an unset int or long reads as 0 and an
	 * unset Date, Long, String or IRecipient reads as null.
	 */
	private int state;
	private String createdBy;
	private Long createdDate;
	/**
	 * Stored as an int, although getTotalSegments widens it to long, so its range is still that of
	 * int.
	 */
	private int totalSegments;
	private long bytesCommitted;
	private long authorizedContentLength;
	private int securityLevel;
	private Date commitDate;
	private long totalCommittedSegments;
	private long plannedContentLength;
	private IRecipient recipient;
	private String deliveryUuid;

	/**
	 * Although the method declares the checked TransferException, this and the other segment
	 * methods fail with the unchecked UnsupportedOperationException, so a caller's catch of
	 * TransferException will not intercept it.
	 */
	@Override
	public void addFile(IFileNode fileNode) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void addFiles(List<IFileNode> files) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	public void addTransferSegment(ISegment transferSegment) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void commitTransferSegment(ISegment transferSegment) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public long getAuthorizedContentLength() {
		return authorizedContentLength;
	}

	@Override
	public long getBytesCommitted() {
		return bytesCommitted;
	}

	/**
	 * There is no backing field, and the value is not derived here from bytesCommitted or
	 * authorizedContentLength.
	 */
	public long getBytesInTransfer() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getClientIdentifier() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setClientIdentifier(String clientIdentifier) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public Date getCommitDate() {
		return commitDate;
	}

	@Override
	public long getCommitThreshold() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * Returns a boxed Long, so it is null when no creation time was set, unlike the primitive
	 * counters, which return 0.
	 */
	@Override
	public Long getCreatedDate() {
		return createdDate;
	}

	@Override
	public int getCurrentCommittedDeliverableIndex() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setCurrentCommittedDeliverableIndex(int currentCommitedDeliverableIndex) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getCurrentCommittedSegmentIndex() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setCurrentCommittedSegmentIndex(int currentCommitedSegmentIndex) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getCurrentDownloadDeliverableIndex() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setCurrentDownloadDeliverableIndex(int currentDownloadDeliverableIndex) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getCurrentDownloadDeliverableUuid() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setCurrentDownloadDeliverableUuid(String currentDownloadDeliverableUuid) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getCurrentDownloadSegmentIndex() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setCurrentDownloadSegmentIndex(int currentDownloadSegmentIndex) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * The value can be read but not written, because setDeliveryUuid below throws, so it cannot be
	 * changed through the IDownloadTicket interface.
	 */
	@Override
	public String getDeliveryUuid() {
		return deliveryUuid;
	}
	
	@Override
	public void setDeliveryUuid(String deliveryUuid) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public List<String> getFileUuids() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public long getLastActionDate() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getOldState() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public void setOldState(int oldState) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public long getPlannedContentLength() {
		return plannedContentLength;
	}

	@Override
	public IRecipient getRecipient() {
		return recipient;
	}

	@Override
	public int getSecurityLevel() {
		return securityLevel;
	}
	
	@Override
	public void setSecurityLevel(int securityLevel) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	public Map<String, List<ISegment>> getSegmentsGroupedByDeliverable() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public ISender getSender() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * State and securityLevel follow the same pattern: the getter returns the field and the setter
	 * throws.
	 */
	@Override
	public int getState() {
		return state;
	}
	
	@Override
	public void setState(int state) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public long getTotalCommittedSegments() {
		return totalCommittedSegments;
	}

	@Override
	public long getTotalSegments() {
		return totalSegments;
	}

	public Map<String, String> getTransferHashCommitMap() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	public List<ISegment> getTransferSegments() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Unlike the other DTOs, which return their own class, this one throws here, so getType cannot
	 * be called on it.
	 */
	@Override
	public Class<? extends IEntity> getType() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	public boolean isCommitRequired() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

}
