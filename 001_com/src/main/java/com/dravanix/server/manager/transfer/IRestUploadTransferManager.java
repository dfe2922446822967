package com.dravanix.server.manager.transfer;

import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.storage.exception.StorageWriteException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Upload order by the contracts below: create the file, create each segment with the index from
 * registration, write its data, commit the segment, then commit the file. Segments are committed
 * either by uuid with index, transfer hash and length, or as a segment instance that must already
 * be in the database. uploadSegmentToFile takes the file size as an int, so that argument cannot
 * exceed 2,147,483,647 bytes, while createFileInFolder takes a long. Through
 * IRestUploadTransferService, findFileNode must check the caller's access.
 */
public interface IRestUploadTransferManager extends IRestUploadTransferService {

	/**
	 * Commits the given {@link IFileNode file} to the internal storage layer. If some
	 * updated data is there, it will be updated appropriately.
	 *
	 * @param file the file to commit
	 */
	 void commitFileUpload(IFileNode file) throws TransferException;

	/**
	 * Commits the given {@link IFileNode file} to the internal storage layer. If some
	 * updated data is there, it will be updated appropriately.
	 *
	 * @param deliverableUuid the file uuid to commit
	 */
	 void commitFileUpload(String deliverableUuid) throws TransferException;

	/**
	 * Commits the already uploaded segment identified by its uuid.
	 *
	 * @param segmentUuid  the uuid of the segment to commit
	 * @param index        the index of the segment
	 * @param transferHash the transfer hash of the segment
	 * @param length       the length of the segment in bytes
	 */
	void commitUploadedSegment(String segmentUuid, final int index, final String transferHash, final long length) throws TransferException;

	/**
	 * Creates a file in the given folder and sets the given information for the {@link IFileNode file}
	 * when creating this resource.
	 *
	 * @param folderUuid The uuid of the folder to which the file is uploaded. Could be
	 *                   {@code null} in case of 'global' upload.
	 * @param filename   The name of the file. May not be {@code null}.
	 * @param filesize   The filesize in Bytes. Must be &ge; 0.
	 */
	 IFileNode createFileInFolder(String folderUuid, String filename, long filesize, long fileTimestamp) throws RegistrationException, TransferException;

	/**
	 * Uploads a segment of a file from the given stream.
	 *
	 * @param is the stream to read the segment data from
	 */
	 void uploadSegmentToFile(InputStream is, long requestOffset, long currentSize, String segmentsRequired, int fileSize) throws IOException, TransferException;

	/**
	 * @param fragmentUuid the uuid of the fragment to prepare the upload for
	 */
	 void prepareUpload(String fragmentUuid);

	/**
	 * Creates a new segment.
	 * <p/>
	 * To make use of the previously calculated segmentation (and needed segments for completion)
	 * the client has to create the number of segments given by the registration process prior
	 * to calling the createSegment() method.
	 * <p/>
	 * The sequence number has to be correctly set. Otherwise an exception is thrown by the createSegment()
	 * method. At this time, the segment has been created in the storage layer. The caller has to call
	 * {@link #write(ISegment, InputStream)} on the created segment.
	 *
	 * @param uuid                The uuid of the segment to create.
	 * @param segmentIndex        The sequence number of the segment.
	 * @param expectedSegmentSize The expected size of the segment in bytes.
	 * @return The created segment
	 */
	ISegment createSegment(String uuid, int segmentIndex, long expectedSegmentSize) throws IOException;

	/**
	 * Writes the given delivery content from the given stream into the given segment.
	 *
	 * @param segment                The segment to write - must already exist. The transient segment with filled uuid is
	 *                               sufficient.  The segment may be partly uploaded in this context.
	 * @param deliveryContent        The stream to read the data from.
	 * @throws StorageWriteException if the data could not be read to the storage layer.
	 */
	void write(ISegment segment, InputStream deliveryContent)  throws StorageWriteException;

	/**
	 * Commit the already uploaded segment to the ISegmentTransferCache. We require the segment
	 * to be in the database, so we need a transient or persistent link to the segment.
	 *
	 * @param segment The segment instance to commit.
	 */
	 void commitUploadedSegment(ISegment segment) throws TransferException;

}
